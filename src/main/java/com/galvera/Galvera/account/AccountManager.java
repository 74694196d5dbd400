/*
 * Static holder of the signed-in account and the install identifier, persisted together as one
 * JSON object with identifier and account keys. Every accessor first calls load(), which reads the
 * file lazily and only once a data directory exists; persist() writes changes back. Login and
 * add-connection open screens through IntentLauncher and finish in the nested
 * ActivityResultListener classes, which update the state and notify the caller and then the
 * registered listeners. Shared fields are guarded by the class lock, while the listener lists are
 * copy-on-write so callbacks may add or remove listeners during notification.
 */
package com.galvera.Galvera.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultListener;
import com.galvera.Galvera.communication.ApiClient;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.core.FileUtils;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.view.IntentLauncher;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the logged-in account (stored in the data directory as account.json, read on first use)
 * and runs the login and add-connection screens.
 */
public final class AccountManager {
    /**
     * Null both before anything is stored and after logout; isLoggedIn goes by this alone.
     */
    private static Account account = null;
    private static String identifier = null;
    /**
     * Set only once a data directory path exists, so load() keeps trying until FileUtils reports
     * one; after that the file is never read again.
     */
    private static boolean loaded = false;
    private static boolean authorizedSent = false;
    /**
     * Copy-on-write lets login and logout iterate without the class lock and lets a listener
     * remove itself mid-iteration; each loop walks the snapshot taken when it began.
     */
    private static final CopyOnWriteArrayList<AccountStoreListener> storeListeners = new CopyOnWriteArrayList<AccountStoreListener>();
    private static final CopyOnWriteArrayList<LogoutListener> logoutListeners = new CopyOnWriteArrayList<LogoutListener>();

    private static String storePath() {
        // Null when FileUtils has no data directory yet; load and persist then do nothing.
        String dir = FileUtils.getDataDirectory();
        return dir == null ? null : dir + "/account.json";
    }

    private static synchronized void load() {
        // The path is looked up only when not yet loaded, and loaded is set before reading so an
        // unreadable or corrupt file is not tried again.
        String path = loaded ? null : storePath();
        if (path == null) {
            return;
        }
        loaded = true;
        String text = FileUtils.readFile(path, true);
        // A null result keeps the defaults: no account, and an identifier created on demand.
        if (text != null) {
            try {
                JSONObject json = new JSONObject(text);
                identifier = json.optString("identifier", null);
                JSONObject acc = json.optJSONObject("account");
                account = acc != null ? Account.fromJson(acc) : null;
            } catch (JSONException e) {
                GalveraLog.warning("Could not read stored account: " + e.getMessage());
            }
        }
    }

    public static synchronized void persist() {
        // Calling load first matters: without it, a persist before any read would overwrite the
        // stored account and identifier with defaults.
        load();
        String path = storePath();
        if (path == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // getIdentifier creates an identifier if none exists, so the file always gets one.
            json.put("identifier", getIdentifier());
            // Omitted when logged out; load then reads the account as null.
            if (account != null) {
                json.put("account", account.toJson());
            }
        } catch (JSONException e) {
            // not likely
        }
        FileUtils.writeFile(path, json.toString());
    }

    public static synchronized Account getAccount() {
        load();
        return account;
    }

    public static boolean isLoggedIn() {
        return getAccount() != null;
    }

    /**
     * The anonymous id of this install; kept across logins until resetIdentifier.
     */
    public static synchronized String getIdentifier() {
        load();
        // Generated lazily but not written here; it reaches disk with the next persist (login,
        // logout or reset), so until then a restart may create a different one.
        if (identifier == null) {
            identifier = UUID.randomUUID().toString();
        }
        return identifier;
    }

    public static synchronized void resetIdentifier() {
        load();
        identifier = UUID.randomUUID().toString();
        // persist is called with the lock already held; synchronized methods are reentrant, so
        // this does not block.
        persist();
    }

    /**
     * Records that the web app was sent the logged-in account (authorized_user).
     */
    public static synchronized void markAuthorizedSent() {
        authorizedSent = true;
    }

    public static void requestLogin(AccountStoreListener listener) {
        // Always shows the login screen, the same as authorize(true, listener).
        startLogin(listener);
    }

    /**
     * Shows the login screen only when create is set; otherwise answers "not authorized".
     */
    public static void authorize(boolean create, AccountStoreListener listener) {
        if (create) {
            startLogin(listener);
        } else {
            listener.onError(new Exception("not authorized"));
        }
    }

    private static void startLogin(AccountStoreListener listener) {
        Intent intent = IntentLauncher.createIntent(IntentLauncher.IntentType.AUTH);
        if (intent == null) {
            listener.onError(new Exception("no activity to show the login from"));
            return;
        }
        // Client id, secret and redirect URI come from Config and travel as extras; LoginResult
        // reads the answer back from the result extras.
        intent.putExtra("client_id", Config.getString("kGalveraClientIdKey"));
        intent.putExtra("client_secret", Config.getString("kGalveraClientSecretKey"));
        intent.putExtra("redirect_uri", Config.getString("kGalveraRedirectURIKey"));
        IntentLauncher.startActivityForResult(intent, new LoginResult(listener));
    }

    /**
     * Reached from LoginResult. The account is stored and written under the lock, but callbacks
     * run after the lock is released. The direct listener goes first and its return value is
     * ignored; registered store listeners follow, and each one that returns true is removed.
     */
    static void login(Account acc, AccountStoreListener listener) {
        synchronized (AccountManager.class) {
            load();
            // Replaces any previous account outright; logout listeners are not told about the old
            // one.
            account = acc;
            persist();
        }
        if (listener != null) {
            listener.onLogin(acc);
        }
        for (AccountStoreListener l : storeListeners) {
            if (l.onLogin(acc)) {
                storeListeners.remove(l);
            }
        }
    }

    public static void logout() {
        // Captured under the lock so that listeners receive the account that was actually removed.
        Account old;
        synchronized (AccountManager.class) {
            load();
            old = account;
            // Nothing to do when already logged out: no write and no logout callbacks.
            if (old == null) {
                return;
            }
            account = null;
            // Cleared so that the next login counts as not yet sent to the web app.
            authorizedSent = false;
            persist();
        }
        for (LogoutListener l : logoutListeners) {
            if (l.onLogout(old)) {
                logoutListeners.remove(l);
            }
        }
    }

    /**
     * Opens the connect page for the service; it ends by redirecting to the redirect URI, with an
     * "error" parameter on failure.
     */
    public static void addConnection(String service, ConnectionResultListener listener) {
        // A login is needed; without one the listener gets "not logged in" and no screen opens.
        Account acc = getAccount();
        Intent intent = acc != null ? IntentLauncher.createIntent(IntentLauncher.IntentType.ADD_CONNECTION) : null;
        if (intent == null) {
            listener.onError(new Exception(acc == null ? "not logged in" : "no activity to show the page from"));
            return;
        }
        String redirect = Config.getString("kGalveraRedirectURIKey");
        HashMap<String, String> query = new HashMap<String, String>();
        query.put("access_token", acc.accessToken);
        query.put("redirect_uri", redirect);
        // With base web URL B and service twitter, the page is B/connect/twitter plus an encoded
        // query carrying the token and the redirect URI; HashMap iteration decides the order of
        // the two parameters.
        intent.putExtra("url", ApiClient.buildUrl(Config.getString("kGalveraBaseWebUrlKey") + "/connect/" + service, query));
        // end_prefix carries the redirect URI, the same prefix that ConnectionResult then requires
        // of end_url.
        intent.putExtra("end_prefix", redirect);
        intent.putExtra("show_toolbar", false);
        intent.putExtra("closeButtonText", "Cancel");
        IntentLauncher.startActivityForResult(intent, new ConnectionResult(acc, listener));
    }

    public static void addListener(AccountStoreListener listener) {
        // addIfAbsent keeps a listener from being registered, and so called, twice.
        storeListeners.addIfAbsent(listener);
    }

    public static void addListener(LogoutListener listener) {
        logoutListeners.addIfAbsent(listener);
    }

    public static void removeListener(AccountStoreListener listener) {
        storeListeners.remove(listener);
    }

    public static void removeListener(LogoutListener listener) {
        logoutListeners.remove(listener);
    }

    /**
     * AuthActivity ends with RESULT_OK and an access_token, with 1 and an error, or cancelled.
     */
    static final class LoginResult implements ActivityResultListener {
        final AccountStoreListener listener;

        LoginResult(AccountStoreListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onActivityResult(int resultCode, Intent data, Bundle extras) {
            // The token is read from the extras Bundle, not from data.
            String token = extras != null ? extras.getString("access_token") : null;
            // Both RESULT_OK and a token are needed; an OK without a token is reported like a
            // cancel unless an error extra is present.
            if (resultCode == Activity.RESULT_OK && token != null) {
                login(new Account(token), listener);
            } else {
                String error = extras != null ? extras.getString("error") : null;
                // No error extra means the screen was left without an answer, which is reported as
                // "user cancelled".
                listener.onError(new Exception(error != null ? error : "user cancelled"));
            }
        }
    }

    /**
     * The browser ends with 50005 and end_url; only a redirect to the redirect URI is a result.
     */
    static final class ConnectionResult implements ActivityResultListener {
        final Account account;
        final ConnectionResultListener listener;

        ConnectionResult(Account account, ConnectionResultListener listener) {
            this.account = account;
            this.listener = listener;
        }

        @Override
        public final void onActivityResult(int resultCode, Intent data, Bundle extras) {
            String url = extras != null ? extras.getString("end_url") : null;
            String redirect = Config.getString("kGalveraRedirectURIKey");
            // Any other result code, a missing end_url or a URL outside the redirect URI counts as
            // a cancel.
            if (resultCode != 50005 || url == null || !url.startsWith(redirect)) {
                listener.onError(new Exception("user cancelled"));
                return;
            }
            // The error query parameter of the redirect decides failure; for example a redirect
            // ending in ?error=denied reports "denied".
            String error = Uri.parse(url).getQueryParameter("error");
            if (error != null) {
                listener.onError(new Exception(error));
            } else {
                // the cached list no longer holds the new connection
                account.connections = null;
                listener.onSuccess();
            }
        }
    }
}
