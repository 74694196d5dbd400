/*
 * Handles named requests from a web page shown in a NativeOverlayView and sends the answers back
 * to it as named JSON events. Each public EXT_ method reads optional fields from its payload and
 * then calls an account, session, device, navigation or intent helper. Results go out through
 * sendEvent, either right away or later from a callback object that is built around this instance.
 * The same object also implements the account, logout, session, A/B test and upload listener
 * interfaces, so those notifications reach the page through the same sendEvent path. The view
 * reference and the parsed side-menu, top-bar and action-list data are shared fields, and destroy
 * clears them; after that no event reaches the page.
 */
package com.galvera.Galvera.communication;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.GalveraUtils;
import com.galvera.Galvera.R;
import com.galvera.Galvera.account.Account;
import com.galvera.Galvera.account.AccountConnectionsCallback;
import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.account.AccountStoreListener;
import com.galvera.Galvera.account.LogoutListener;
import com.galvera.Galvera.communication.mail.MailChooserCallback;
import com.galvera.Galvera.communication.mail.MailIntents;
import com.galvera.Galvera.communication.mail.MailSendCallback;
import com.galvera.Galvera.communication.social.FacebookHelper;
import com.galvera.Galvera.communication.social.AuthListener.SocialNetwork;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.model.ActionListData;
import com.galvera.Galvera.utils.AnalyticsEvent;
import com.galvera.Galvera.core.FileUtils;
import com.galvera.Galvera.core.session.ClipType;
import com.galvera.Galvera.core.session.Session;
import com.galvera.Galvera.core.session.SessionEventListener;
import com.galvera.Galvera.core.session.SessionManager;
import com.galvera.Galvera.data.GameData;
import com.galvera.Galvera.core.ImageSettings;
import com.galvera.Galvera.data.MailData;
import com.galvera.Galvera.data.SidemenuItem;
import com.galvera.Galvera.model.TopBarData;
import com.galvera.Galvera.data.UserProfile;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.view.ActivityNavigator;
import com.galvera.Galvera.view.ControlsShowRunnable;
import com.galvera.Galvera.view.FullscreenActivity;
import com.galvera.Galvera.view.IntentLauncher;
import com.galvera.Galvera.view.NativeOverlayView;
import com.galvera.Galvera.view.StoreOpenTask;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance answers page requests and also relays listener callbacks, and every reply leaves
 * through sendEvent toward the view it was built with.
 */
public class GalveraWebAppEventImplementation implements AccountStoreListener, LogoutListener, SessionEventListener, ABTestListener, UploadObserver {
    /**
     * Rebuilt from scratch on each EXT_sidemenu_data call, before a MenuItemsNotifier holding this
     * object is posted to the main looper; destroy sets it to null.
     */
    ArrayList<SidemenuItem> sidemenuItems = null;
    /**
     * Replaced by each EXT_topbar_data call; destroy clears it inside a block synchronized on its
     * current value.
     */
    TopBarData topbarData = null;
    /**
     * Holds the last parsed action list, even one that failed the validity check in
     * EXT_show_action_list.
     */
    ActionListData actionList = null;
    /**
     * Target of every reply and of direct UI calls; it is null after destroy, and from then on
     * sendEvent sends nothing.
     */
    NativeOverlayView webView = null;

    /**
     * A null view makes every reply a no-op from the start.
     */
    public GalveraWebAppEventImplementation(NativeOverlayView view) {
        this.webView = view;
    }

    /* support methods */

    final void sendEvent(String eventType, JSONObject data) {

        // This check lets handlers and callbacks run after destroy without throwing; their events
        // are dropped.
        if (this.webView != null) {
            this.webView.sendEvent(eventType, data);
        }
    }

    /* public methods */

    public void EXT_ab_convert(final JSONObject data) {
        try {
            // A missing "test" key throws JSONException, which is only printed, so no conversion
            // is recorded and nothing is replied.
            ABTests.recordConversion(data.getString("test"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void EXT_ab_status(final JSONObject data) {
        try {
            JSONObject json = new JSONObject();
            // The reply carries both the load flag and the current alternatives, converted by
            // GalveraUtils.toJsonValue, in a single ab_status event.
            json.put("loading", ABTests.isLoaded());
            json.put("tests", GalveraUtils.toJsonValue(ABTests.getAlternatives()));
            sendEvent("ab_status", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void EXT_ab_test(final JSONObject data) {
        try {
            String test = data.getString("test");
            String selection = ABTests.selectVariant(test);
            JSONObject json = new JSONObject();
            json.put("selection", selection);
            json.put("test", test);
            // The event name embeds the test name: a request for test "color" is answered on
            // "ab_test_color", so answers for different tests stay apart.
            sendEvent("ab_test_" + test, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void EXT_add_connection(final JSONObject data) {
        // service stays null when the key is missing or unreadable; the request still goes ahead
        // with a null service.
        String service = null;
        try {
            service = data.getString("service");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject responseData = new JSONObject();
        try {
            // With a null service, put removes the key, so the prepared reply then has no service
            // entry.
            responseData.put("service", service);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The callback gets this handler and the prepared reply object, and answers once the
        // connection attempt finishes.
        AccountManager.addConnection(service, new AddConnectionCallback(this, responseData));
    }

    public void EXT_authorize_user(final String data) {
        // The payload is ignored; the login result comes back through UserAuthorizedCallback, not
        // from this method.
        AccountManager.requestLogin(new UserAuthorizedCallback(this));
    }

    public void EXT_authorized_user(final String data) {
        // The string overload has no fields to read, so it forwards null, which behaves as
        // create=false and fetch=false.
        EXT_authorized_user((JSONObject) null);
    }

    public void EXT_authorized_user(final JSONObject data) {
        boolean create = false;
        boolean fetch = false;

        if (data != null) {
            try {
                // has() is checked first so missing keys default to false; a non-boolean value
                // throws, and the catch leaves the flags that were not yet read at false.
                create = data.has("create") && data.getBoolean("create");
                fetch = data.has("fetch") && data.getBoolean("fetch");
            } catch (Exception e) {
                // no data or unreadable data
            }
        }

        // A logged-in account always wins: it is sent at once and marked as sent, whatever the
        // flags say.
        if (AccountManager.isLoggedIn()) {
            sendEvent("authorized_user", AccountManager.getAccount().toJson());
            AccountManager.markAuthorizedSent();
            return;
        }

        // Only fetch=true starts authorization, passing create through; otherwise an empty object
        // tells the page there is no user.
        if (fetch) {
            AccountManager.authorize(create, new AuthorizedUserCallback(this));
        } else {
            sendEvent("authorized_user", new JSONObject());
        }
    }

    public void EXT_can_open_url(final JSONObject data) {
        String url = null;
        boolean canOpen = false;
        JSONObject json = null;

        // With no "url" key, or an unreadable one, url stays null and no reply is sent at all.
        if (data != null && data.has("url")) {
            try {
                url = data.getString("url");
            } catch (Exception e) {
                GalveraLog.warning("Could not fetch url");
            }
        }

        if (url == null) {
            return;
        }

        // This only checks whether any activity resolves ACTION_VIEW for the url; nothing is
        // launched here.
        List<ResolveInfo> list = IntentLauncher.queryActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        canOpen = list != null && list.size() > 0;
        json = new JSONObject();
        try {
            json.put("url", url);
            json.put("can_open", canOpen);
        } catch (Exception e) {
            GalveraLog.warning("Could not create response data");
            // If building the reply fails, the method returns without replying.
            return;
        }

        this.sendEvent("can_open_url", json);
    }

    public void EXT_can_send_mail() {
        // The fixed values only shape the mail intent; the reply depends only on whether some
        // activity resolves that intent.
        MailData data = new MailData("foo@foo.com", "none", "none");
        Activity activity = GalveraActivityTracker.getCurrentActivity();
        boolean canSend = false;

        Intent intent = MailIntents.createIntent(data);

        // With no current activity, pm is null and can_send_mail is reported false without running
        // the query.
        PackageManager pm = activity != null ? activity.getPackageManager() : null;

        if (pm != null) {
            List<ResolveInfo> list = IntentLauncher.queryActivities(intent);

            canSend = list != null && list.size() > 0;
        }

        JSONObject json = null;

        try {
            json = new JSONObject();
            json.put("can_send_mail", canSend);
        } catch (Exception e) {
            GalveraLog.warning("Could not create response data");
        }

        // json is null only if building it threw, so in practice a reply is always sent.
        if (json != null) {
            sendEvent("can_send_mail", json);
        }
    }

    public void EXT_can_send_mail(final JSONObject data) {
        // Both payload overloads ignore their argument and share the no-argument check.
        this.EXT_can_send_mail();
    }

    public void EXT_can_send_mail(final String data) {
        this.EXT_can_send_mail();
    }

    public void EXT_close_webview(final JSONObject data) {
        // The payload is ignored; no reply is sent.
        Galvera.hideGalvera();
    }

    public void EXT_connection_status(final String data) {
        String connectionType = DeviceInfo.getConnectionType();
        JSONObject responseData = null;
        try {
            responseData = new JSONObject();
            // The status is the string returned by DeviceInfo.getConnectionType, passed on as is.
            responseData.put("status", connectionType);

        } catch (Exception e) {
            GalveraLog.warning("Error while creating response: " + e.getMessage());
        }

        if (responseData != null) {
            sendEvent("connection_status", responseData);
        }
    }

    public void EXT_copy_to_clipboard(final JSONObject data) {
        // The clipboard service is reached through the view's context, so after destroy the
        // request is ignored.
        if (this.webView == null || this.webView.getContext() == null) {
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) this.webView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        // The empty default means a missing text key ends at the length check below instead of a
        // null dereference.
        String text = "";
        try {
            text = data.getString("text");
        } catch (JSONException e) {
            // ignore
        }

        // Empty text never overwrites the clipboard.
        if (text.length() == 0) {
            return;
        }

        // Below API level 11 the older setText call is used, because ClipData only exists from
        // level 11 on.
        if (Build.VERSION.SDK_INT < 11) {
            clipboard.setText(text);
        } else {
            ClipData clip = ClipData.newPlainText("text", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    public void EXT_deauthorize_user(final String data) {
        // The string overload forwards null, since logout reads no fields.
        this.EXT_deauthorize_user((JSONObject) null);
    }

    public void EXT_deauthorize_user(final JSONObject data) {
        // No reply is sent from here; any notice to the page comes through onLogout.
        AccountManager.logout();
    }

    public void EXT_get_supported_shares(final String data) {
        this.EXT_get_supported_shares((JSONObject) null);
    }

    public void EXT_get_supported_shares(final JSONObject data) {
        // The answer is fixed: mail and sms are always reported true, whatever apps are installed.
        JSONObject json = new JSONObject();
        try {
            json.put("mail", true);
            json.put("sms", true);
        } catch (Exception e) {
            // int/bool, unlikely
        }

        sendEvent("get_supported_shares", json);
    }

    public void EXT_is_bundle_installed(final JSONObject data) {
        String bundle = null;
        boolean installed = false;
        JSONObject json = null;

        if (data != null && data.has("bundle")) {
            try {
                bundle = data.getString("bundle");
            } catch (Exception e) {
                GalveraLog.warning("Could not get bundle from data");
                return;
            }
        }

        // With no bundle, installed stays false and no lookup is made.
        if (bundle != null) {
            installed = DeviceInfo.isPackageInstalled(bundle);
        }

        json = new JSONObject();
        try {
            // The bundle name is placed under the "url" key; when none was given, put with null
            // drops the key and the page gets only is_installed false.
            json.put("url", bundle);
            json.put("is_installed", installed);
        } catch (Exception e) {
            GalveraLog.warning("Could not create response data");
            return;
        }

        sendEvent("is_bundle_installed", json);
    }

    public void EXT_list_connections(final String data) {
        // The string overload passes an empty object, so reload keeps its default of true.
        this.EXT_list_connections(new JSONObject());
    }

    public void EXT_list_connections(final JSONObject data) {
        // reload defaults to true, and a non-boolean value is ignored, so the connection list is
        // still reloaded.
        boolean reload = true;

        if (data.has("reload")) {
            try {
                reload = data.getBoolean("reload");
            } catch (JSONException e) {
                // ignore
            }
        }

        Account acc = AccountManager.getAccount();

        // Without an account, the reply still goes out on connection_list, but it carries an error
        // in place of a list.
        if (acc == null) {
            JSONObject json = new JSONObject();
            try {
                json.put("error", "not logged in");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            sendEvent("connection_list", json);
            return;
        }

        ConnectionListCallback callback = new ConnectionListCallback(this);

        // A held list is reused only when reload is false; otherwise GET /me/connections is sent,
        // and AccountConnectionsCallback ties the result to this account and the list callback.
        if (reload || acc.connections == null) {
            ApiClient.request(ApiClient.HttpMethod.GET, "/me/connections", (HttpEntity) null, new AccountConnectionsCallback(acc, callback));
        } else {
            // The cached path calls the callback synchronously, on the caller's thread.
            callback.onSuccess(acc.connections);
        }
    }

    public void EXT_list_sessions(Object object) {
        if (object != null) {
            object.toString();
        }
    }

    public void EXT_list_sessions(final String data) {
        // Every session from SessionManager is serialized, in the order getAll returns them, into
        // one session_list reply.
        ArrayList<Session> sessions = SessionManager.getAll();
        JSONArray sessionData = new JSONArray();

        for(Session s : sessions) {
            sessionData.put(s.toJson());
        }

        JSONObject json = new JSONObject();
        try {
            json.put("sessions", sessionData);
        } catch (JSONException e) {
            // not likely
        }

        sendEvent("session_list", json);
    }

    public void EXT_log(final JSONObject data) {
        try {
            new StringBuilder().append("JSLOG: ").append(data.getString("text"));
        } catch (JSONException e) {
            // A missing or non-string text field is logged as an invalid log event.
            GalveraLog.warning("Invalid log event received!");
        }
    }

    public void EXT_lookup_session(final JSONObject data) {

        String sessionId = null;

        try {
            // No id means no reply; a known id always gets a reply on session:<id>, holding either
            // the session JSON or an id plus a "not found" error.
            if (data != null && data.has("id")) {
                sessionId = data.getString("id");

                Session session = SessionManager.find(sessionId);
                if (session != null) {
                    sendEvent("session:" + sessionId, session.toJson());
                } else {
                    JSONObject json = new JSONObject();
                    json.put("id", sessionId);
                    json.put("error", "not found");
                    sendEvent("session:" + sessionId, json);
                }
            }
        } catch (JSONException e) {
            // not found
        }
    }

    public void EXT_open_browser(final JSONObject data) {

        // Used when no view or resources are available; the string resource overrides it, and
        // close_label in the payload overrides both.
        String closeLabel = "Cancel";

        if (this.webView != null && this.webView.getContext() != null) {
            Resources res = this.webView.getContext().getResources();

            if (res != null) {
                closeLabel = res.getString(R.string.galvera_cancel_text);
            }
        }

        String url = null;
        int id = -1;
        JSONObject json = null;
        boolean modal = false;
        boolean showToolbar = true;
        String endPrefix = null;

        try {
            // A missing url is only logged; the browser is opened further down only when url was
            // read.
            url = data.getString("url");
        } catch (Exception e) {
            GalveraLog.info("Url missing from data, not opening browser!");
        }

        try {
            // modal defaults to false and show_toolbar to true; if one of these reads throws, the
            // fields read before it keep their values and the rest keep their defaults.
            modal = data.has("modal") && data.getBoolean("modal");
            showToolbar = !data.has("show_toolbar") || data.getBoolean("show_toolbar");

            if (data.has("close_label")) {
                closeLabel = data.getString("close_label");
            }

            if (data.has("end_prefix")) {
                endPrefix = data.getString("end_prefix");
            }
        } catch (Exception e) {
            GalveraLog.warning("Problems reading data: " + e.getMessage());
        }

        if (url != null) {
            try {
                // id stays -1 when it is absent or not an int, and it is put into the reply object
                // that is handed to BrowserClosedListener.
                id = data.getInt("id");
            } catch (JSONException e) {
                // id couldn't be parsed or it was not defined
            }

            json = new JSONObject();
            try {
                json.put("id", id);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (data.has("ensure_login")) {
                try {
                    boolean ensure = data.getBoolean("ensure_login");
                } catch(Exception e) {
                    GalveraLog.info("Should have fetched ensure_login -value, but couldn't");
                }
            }

            // The browser always opens as a new activity; endPrefix may be null.
            ActivityNavigator.openBrowser(url, id, closeLabel, ActivityNavigator.OpenType.NEW_ACTIVITY, showToolbar, modal, endPrefix, new BrowserClosedListener(this, json));
        }
    }

    public void EXT_open_editor_with_session(final JSONObject data) {

        String sessionId = null;

        // Without an id, or with an unreadable one, the editor is not opened and nothing is
        // replied.
        if (data != null && data.has("id")) {
            try {
                sessionId = data.getString("id");
            } catch (Exception e) {
                GalveraLog.warning("Could not fetch sessionId from data");
            }

            if (sessionId != null) {
                ActivityNavigator.openVideoEditor(sessionId, ActivityNavigator.OpenType.NEW_ACTIVITY, new OldOrNewActivityListener(this));
            }
        }
    }

    public void EXT_open_galvera(final JSONObject data) {
        // The configured default path is used unless the payload supplies one; an unreadable path
        // keeps the default.
        String path = Config.getString("kGalveraDefaultPathKey");

        if (data != null && data.has("path")) {
            try {
                path = data.getString("path");
            } catch (Exception e) {
                GalveraLog.warning("Path not found in open data");
            }
        }

        ActivityNavigator.OpenType type = ActivityNavigator.OpenType.OLD_OR_NEW_ACTIVITY;
        // If the social activity is already showing, it is reused as the current activity;
        // otherwise OLD_OR_NEW_ACTIVITY is requested.
        if (IntentLauncher.isSocialActivityShowing()) {
            type = ActivityNavigator.OpenType.CURRENT_ACTIVITY;
        }

        ActivityNavigator.openSocial(path, type, new ViewResultListener(this));
    }

    public void EXT_open_store(final JSONObject data) {

        if (data != null) {
            data.toString();
            // GameData is parsed from the whole payload; the checks below treat negative numbers
            // and a null or invalid profile or owner as missing fields.
            GameData gameData = new GameData(data);

            if (gameData.id < 0) {
                GalveraLog.warning("id IS MISSING FROM GAMEDATA, data won't evaluate as valid GameData!");
            }

            if (gameData.profileId < 0) {
                GalveraLog.warning("profile_id IS MISSING FROM GAMEDATA, data won't evaluate as valid GameData!");
            }

            if (gameData.userId < 0) {
                GalveraLog.warning("user_id IS MISSING FROM GAMEDATA, data won't evaluate as valid GameData!");
            }

            if (gameData.contentRating < 0) {
                GalveraLog.warning("content_rating IS MISSING FROM GAMEDATA, data won't evaluate as valid GameData!");
            }

            if (gameData.videoCount < 0) {
                GalveraLog.warning("video_count IS MISSING FROM GAMEDATA, data won't evaluate as valid GameData!");
            }

            if (gameData.profile == null || !gameData.profile.isValid()) {
                GalveraLog.warning("profile IS NULL or IS NOT VALID, data won't evaluate as valid GameData!");
            }

            if (gameData.owner == null || !gameData.owner.isValid()) {
                GalveraLog.warning("owner IS NULL or IS NOT VALID, data won't evaluate as valid GameData!");
            }

            // The warnings above only log; this second pass decides. For example video_count 0
            // passes, but a negative one, marking it missing, blocks opening.
            boolean dataIsValid = true;

            dataIsValid &= gameData.id >= 0;
            dataIsValid &= gameData.profileId >= 0;
            dataIsValid &= gameData.userId >= 0;
            dataIsValid &= gameData.contentRating >= 0;
            dataIsValid &= gameData.videoCount >= 0;

            dataIsValid &= gameData.profile != null && gameData.profile.isValid();
            dataIsValid &= gameData.owner != null && gameData.owner.isValid();

            if (dataIsValid) {
                StoreOpenTask task = new StoreOpenTask(gameData);
                Handler h = new Handler(Looper.getMainLooper());
                // StoreOpenTask is posted to the main looper, so this handler may be called from
                // any thread.
                h.post(task);
            }
        }
    }

    public void EXT_open_url(final JSONObject data) {
        String url = null;

        // A missing key leaves url null and the method returns at the next check; only an
        // unreadable value is logged.
        if (data != null && data.has("url")) {
            try {
                url = data.getString("url");
            } catch (Exception e) {
                GalveraLog.warning("Could not get url from data");
                return;
            }
        }

        if (url == null) {
            return;
        }

        // This is the same resolution test as EXT_can_open_url, but here the intent is started; an
        // unresolvable url is ignored and nothing is replied.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> list = IntentLauncher.queryActivities(intent);

        if (list != null && list.size() > 0) {
            IntentLauncher.startActivity(intent);
        }
    }

    public void EXT_play_video(final JSONObject data) {

        // The raw payload goes to the player unchanged, and VideoUpdatedListener is built around
        // this handler.
        ActivityNavigator.openVideoPlayer(data, ActivityNavigator.OpenType.NEW_ACTIVITY, new VideoUpdatedListener(this));
    }

    public void EXT_pong(final String data) {
        // Both pong overloads end here and ignore their payload; the view is reset only while it
        // is still attached.
        if (this.webView != null) {
            this.webView.reset();
        }
    }

    public void EXT_pong(final JSONObject data) {
        this.EXT_pong((String) null);
    }

    public void EXT_prefetch(final String data) {
        // A WebAppEventHolder is built around this handler, then the prefetch disk cache is
        // cleared; no reply is sent.
        new WebAppEventHolder(this);
        PrefetchCache.clearDiskCache();
    }

    public void EXT_reset_identifier(final String data) {
        this.EXT_reset_identifier((JSONObject) null);
    }

    public void EXT_reset_identifier(final JSONObject data) {
        // The payload is ignored and no reply is sent.
        AccountManager.resetIdentifier();
    }

    public void EXT_responds_to(final JSONObject data) {
        JSONObject json = null;
        JSONArray selectors = null;

        // Nothing is sent unless "selectors" is present and is a non-empty array.
        if (data != null && data.has("selectors")) {
            json = new JSONObject();

            try {
                selectors = data.getJSONArray("selectors");
            } catch (Exception e) {
                GalveraLog.warning("Could not find required property in JSON");
            }

            boolean isMethod = false;
            if (selectors != null && selectors.length() > 0) {

                // getMethods lists public methods including every overload, so a name match on any
                // overload counts: selector "pong" answers true because EXT_pong exists.
                Class<?> clazz = GalveraWebAppEventImplementation.class;
                Method[] methods = clazz.getMethods();

                for (int i = 0; i < selectors.length(); i++) {
                    String selector = null;
                    // Reset for each selector so that a match from the previous one does not carry
                    // over.
                    isMethod = false;

                    try {
                        selector = selectors.getString(i);
                    } catch (Exception e) {
                        GalveraLog.warning("Could not fetch selector name from array");
                    }

                    if (selector != null) {

                        for (Method method : methods) {

                            if (method.getName().equals("EXT_" + selector)) {
                                isMethod = true;
                                break;
                            }
                        }

                        try {
                            // A repeated selector simply writes the same answer to the same key
                            // again.
                            json.put(selector, isMethod);
                        } catch (Exception e) {
                            GalveraLog.warning("Problems adding selector to response");
                            continue;
                        }
                    }
                }

                json.toString();
                sendEvent("responds_to", json);
            }
        }
    }

    public void EXT_select_image(final JSONObject data) {
        // Defaults are scale 0.25 and quality 100; quality is an integer here, while
        // EXT_take_photo reads it as a fraction.
        double scale = 0.25d;
        int quality = 100;

        if (data.has("scale")) {
            try {
                scale = data.getDouble("scale");
            } catch (JSONException e) {
                // unlikely
            }
        }

        if (data.has("quality")) {
            try {
                quality = data.getInt("quality");
            } catch (JSONException e) {
                // unlikely
            }
        }

        ImageSettings settings = new ImageSettings(scale, quality);
        ImageSelectionSender sender = new ImageSelectionSender(this);

        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        IntentLauncher.startActivityForResult(i, new GalleryImageResult(settings, sender));
    }

    public void EXT_send_analytics_event(final JSONObject data) {

        String path = null;
        JSONArray events = null;

        if (data != null) {
            data.toString();

            // Both path and events are required; otherwise the method returns silently.
            if (data.has("path") && data.has("events")) {

                try {
                    path = data.getString("path");
                    events = data.getJSONArray("events");
                } catch (Exception e) {
                    GalveraLog.warning("Error fetching basic data for event: " + e.getMessage());
                    return;
                }

                if (path != null && events != null && events.length() > 0) {

                    ArrayList<AnalyticsEvent> eventData = new ArrayList<AnalyticsEvent>();
                    JSONObject fromJson = null;

                    // Entries that are not objects are logged and skipped, so a partly broken
                    // array still yields the valid events.
                    for (int i = 0; i < events.length(); i++) {
                        fromJson = null;

                        try {
                            fromJson = events.getJSONObject(i);
                        } catch (Exception e) {
                            GalveraLog.warning("Error while getting event data: " + e.getMessage());
                        }

                        if (fromJson != null) {
                            eventData.add(new AnalyticsEvent(fromJson));

                        } else {
                            GalveraLog.warning("Event data is NULL");
                        }
                    }

                    // The flush for this path runs only when at least one event was parsed.
                    if (path != null && eventData.size() > 0) {
                        AnalyticsSession.flushAnalytics(path);
                    }
                }
            }
        }
    }

    public void EXT_send_mail(final JSONObject data) {
        String to = null;
        String subject = null;
        String body = null;
        String cc = null;
        String bcc = null;

        MailData sendData = null;

        // Every field is optional; missing ones reach MailData as null, and a null payload throws
        // into the catch below.
        try {
            if (data.has("recipients")) {
                to = data.getString("recipients");
            }

            if (data.has("subject")) {
                subject = data.getString("subject");
            }

            if (data.has("body")) {
                body = data.getString("body");
            }

            if (data.has("cc_recipients")) {
                cc = data.getString("cc_recipients");
            }

            if (data.has("bcc_recipients")) {
                bcc = data.getString("bcc_recipients");
            }

            sendData = new MailData(to, subject, body, cc, bcc);

            Context context = null;
            if (this.webView != null) {
                context = this.webView.getContext();
            }

            SendMailCallback callback = new SendMailCallback(this);

            // Without a view context, a plain chooser over the mail intent is shown and its result
            // goes to MailChooserCallback.
            if (context == null) {
                Intent chooserIntent = Intent.createChooser(MailIntents.createIntent(sendData), "Choose an Email client :");
                IntentLauncher.startActivityForResult(chooserIntent, new MailChooserCallback(callback));
            } else {

                Uri selectorUri = Uri.parse("mailto:");
                Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
                selectorIntent.setData(selectorUri);

                Intent chooserIntent = Intent.createChooser(MailIntents.createIntent(sendData), "Choose an Email client :");

                // Finds every app that accepts plain-text ACTION_SEND, so that some of them can be
                // added to the chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                PackageManager pm = context.getPackageManager();
                List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
                List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

                for(int i = 0; i < resInfo.size(); i++) {
                    ResolveInfo ri = resInfo.get(i);
                    String packageName = ri.activityInfo.packageName;

                    // Only packages whose names contain one of two fixed substrings are added;
                    // each gets an explicit component with subject and body as extras, but no
                    // recipients.
                    if (packageName.contains("whatsapp") || packageName.contains("tencent.mm")) {

                        Intent customIntent = new Intent(Intent.ACTION_SEND);
                        customIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));

                        if (sendData.subject != null) {
                            customIntent.putExtra(Intent.EXTRA_SUBJECT, sendData.subject);
                        }

                        if (sendData.body != null) {
                            customIntent.putExtra(Intent.EXTRA_TEXT, sendData.body);
                        }

                        customIntent.setType("text/plain");

                        intentList.add(new LabeledIntent(customIntent, packageName, ri.loadLabel(pm), ri.icon));
                    }
                }

                // EXTRA_INITIAL_INTENTS shows those entries in the chooser next to the targets
                // that resolve the mail intent.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));

                IntentLauncher.startActivityForResult(chooserIntent, new MailSendCallback(callback));
            }
        } catch (Exception e) {
            // Any failure, including a null payload, is only logged; no reply is sent.
            GalveraLog.warning("Could not send email!");
        }
    }

    public void EXT_session_thumbnail_url(final JSONObject data) {

        String sessionId = null;

        try {
            if (data != null && data.has("id")) {
                sessionId = data.getString("id");

                Session session = SessionManager.find(sessionId);
                String thumbnailUrl = null;
                if (session != null) {

                    // A thumbnail file that already exists on disk is preferred.
                    if (session.getFiles(ClipType.THUMBNAIL).size() > 0) {
                        String path = session.getFiles(ClipType.THUMBNAIL).get(0);

                        if (path != null && FileUtils.exists(path)) {
                            thumbnailUrl = path;
                        }
                    }

                    // no usable thumbnail yet, try to create one from the first screen clip
                    if (thumbnailUrl == null && session.getFiles(ClipType.SCREEN).size() > 0) {
                        String path = session.getFiles(ClipType.SCREEN).get(0);

                        if (path != null && FileUtils.exists(path)) {
                            // The target path comes from the session; generation must both report
                            // success and leave a file behind.
                            String thumbnailPath = session.getFile(ClipType.THUMBNAIL);
                            if (thumbnailPath != null) {
                                if (GalveraUtils.createVideoThumbnail(path, thumbnailPath) && FileUtils.exists(thumbnailPath)) {
                                    thumbnailUrl = thumbnailPath;
                                } else {
                                    // If generation fails, the first entry is removed from the
                                    // session's thumbnail list.
                                    session.getFiles(ClipType.THUMBNAIL).remove(0);
                                }
                            }
                        }
                    }

                    if (thumbnailUrl != null) {
                        // The file bytes are inlined as a base64 data URI, so the reply carries
                        // the image itself and not a file path.
                        byte[] image = FileUtils.readBytes(thumbnailUrl);
                        String base64 = GalveraUtils.base64Encode(image);
                        JSONObject json = new JSONObject();
                        json.put("id", sessionId);
                        json.put("thumbnail_url", "data:image/jpg;base64, " + base64);
                        sendEvent("session_thumbnail:" + sessionId, json);
                    }
                }
                // This covers an unknown session and a session with no usable thumbnail; both go
                // to a separate session_thumbnail_error:<id> event.
                if (thumbnailUrl == null) {
                    JSONObject json = new JSONObject();
                    json.put("id", sessionId);
                    json.put("error", "not found");
                    sendEvent("session_thumbnail_error:" + sessionId, json);
                }
            }
        } catch (JSONException e) {
            // not found
        }
    }

    public void EXT_set_fullscreen(final JSONObject data) {
        // Defaults to fullscreen; the setting is applied only when the current activity is a
        // FullscreenActivity.
        boolean isFullscreen = true;

        if (data != null && data.has("fullscreen")) {
            try {
                isFullscreen = data.getBoolean("fullscreen");
            } catch (Exception e) {
                GalveraLog.warning("Could not fetch fullscreen property from data");
            }
        }

        Activity activity = GalveraActivityTracker.getCurrentActivity();
        if (activity != null && activity instanceof FullscreenActivity) {
            if (this.webView != null) {
                this.webView.setFullscreen(isFullscreen);
            }
        }
    }

    public void EXT_show_action_list(final JSONObject data) {
        if (data != null) {
            data.toString();

            // The stored list is replaced even if it fails the check below.
            this.actionList = new ActionListData(data);

            // The notifier is posted only when id is non-negative and both items and title are
            // present.
            if (this.actionList.id >= 0 && this.actionList.items != null && this.actionList.title != null) {
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new ActionListNotifier(this));
            }
        }
    }

    public void EXT_show_native_overlay(final JSONObject data) {
        boolean isVisible = true;

        // Without a visible key nothing happens; false hides the controls at once on the calling
        // thread, while showing is posted to the main handler.
        if (data != null && data.has("visible")) {
            try {
                isVisible = data.getBoolean("visible");
            } catch (Exception e) {
                GalveraLog.error("Native overlay data is broken");
                return;
            }

            if (!isVisible) {
                this.webView.hideControls();

            } else {
                Config.getMainHandler().post(new ControlsShowRunnable(this.webView));
            }
        }
    }

    public void EXT_show_native_topbar(final JSONObject data) {
        // visible is required; animation_duration is optional.
        if (data == null || !data.has("visible")) {
            return;
        }

        boolean isVisible = true;
        double duration = 0d;

        try {
            isVisible = data.getBoolean("visible");
        } catch (Exception e) {
            return;
        }

        try {
            duration = data.getDouble("animation_duration");
        } catch (Exception e) {
            // animation duration not defined, using default
        }

        // A positive duration animates the top bar; zero, negative or missing toggles content
        // visibility at once.
        if (duration > 0) {
            if (isVisible == false) {
                this.webView.hideTopbarAnimated(duration);

            } else {
                this.webView.showTopbarAnimated(duration);
            }

        } else {
            if (isVisible == false) {
                this.webView.hideContent();

            } else {
                this.webView.showContent();
            }
        }
    }

    public void EXT_sidemenu_data(final JSONArray array) {
        if (array != null) {
            array.toString();

            // The list is replaced wholesale, so entries from an earlier call never survive.
            this.sidemenuItems = new ArrayList<SidemenuItem>();

            JSONObject json = null;
            for (int i = 0; i < array.length(); i++) {
                json = null;

                try {
                    // Entries that are not objects fail the cast and are logged and skipped.
                    json = (JSONObject) array.get(i);
                } catch (Exception e) {
                    GalveraLog.warning("Something went wrong while getting next index: " + e.getMessage());
                }

                if (json != null) {
                    SidemenuItem item = new SidemenuItem(json);

                    // An item is kept only when it has both a title and a url.
                    if (item.title != null && item.url != null) {
                        this.sidemenuItems.add(item);
                    }
                }
            }

            // The notifier is posted even if every item was dropped, so an empty menu is delivered
            // too.
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new MenuItemsNotifier(this));
        }
    }

    public void EXT_sidemenu_toggle(final JSONObject data) {
        if (this.webView != null) {
            // The payload is ignored; each call flips the menu state.
            this.webView.toggleMenu();
        }
    }

    public void EXT_social_network_ensure_permissions(final JSONObject data) {
        String type = null;
        String token = null;
        String[] permissions = null;

        try {
            // Parsing stops at the first missing field, so the fields after it stay null.
            type = data.getString("type");
            token = data.getString("access_token");
            JSONArray jPermissions = data.getJSONArray("permissions");
            permissions = new String[jPermissions.length()];

            for (int i = 0; i < jPermissions.length(); i++) {
                permissions[i] = jPermissions.getString(i);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        SocialNetwork network = SocialNetwork.fromValue(type);

        // Only Facebook is supported; other networks get an error on
        // social_network_ensure_permissions:<lowercase network name>.
        if (network != SocialNetwork.FACEBOOK) {
            JSONObject json = new JSONObject();
            try {
                json.put("error", "ensuring permissions not supported for " + network.toString());

            } catch (JSONException e1) {
                // not likely
            }
            sendEvent("social_network_ensure_permissions:" + network.name().toLowerCase(), json);
            return;
        }

        if (FacebookHelper.isAvailable() == false) {
            JSONObject json = new JSONObject();
            try {
                // sdk false tells the page that the library is missing, which differs from the
                // unsupported-network error above.
                json.put("sdk", false);
                json.put("error", "Facebook sdk not installed");

            } catch (JSONException e1) {
                // not likely
            }
            sendEvent("social_network_ensure_permissions:" + network.name().toLowerCase(), json);
            return;
        }

        // EnsurePermissionsCallback receives the original payload and the network, and reports the
        // result.
        FacebookHelper.requestPermissions(token, permissions, new EnsurePermissionsCallback(this, data, network));
    }

    public void EXT_social_network_login(final JSONObject data) {
        String type = null;

        try {
            type = data.getString("type");

        } catch (JSONException e) {
            // no type defined
        }

        // No type means no reply and no login.
        if (type == null) {
            return;
        }

        SocialNetwork network = SocialNetwork.fromValue(type);
        JSONObject json = new JSONObject();

        try {
            json.put("type", type);

            SocialLoginCallback callback = new SocialLoginCallback(this, json);

            // Facebook with its SDK available goes through a permission check first; every other
            // case, including Facebook without the SDK, opens the OAuth web flow.
            if (network == SocialNetwork.FACEBOOK && FacebookHelper.isAvailable()) {
                FacebookHelper.checkPermission(new SocialLoginPermissionCallback(this, callback, network));

            } else {
                this.openOauthFlow(network);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void EXT_start_bundle(final JSONObject data) {
        String bundle = null;

        if (data != null && data.has("bundle")) {
            try {
                bundle = data.getString("bundle");
            } catch (Exception e) {
                GalveraLog.warning("Could not get bundle from data");
                return;
            }
        }

        boolean canStart = false;

        if (bundle != null) {
            canStart = DeviceInfo.isPackageInstalled(bundle);
        }

        // Only installed packages are launched, and nothing is reported either way.
        if (canStart == true) {
            IntentLauncher.launchPackage(bundle);
        }
    }

    public void EXT_take_photo(final JSONObject data) {
        double scale = 0.25d;
        // quality is a fraction here; it is scaled by 100 and truncated below, so 0.5 becomes 50
        // and 0.999 becomes 99.
        double quality = 0.5d;

        if (data.has("scale")) {
            try {
                scale = data.getDouble("scale");
            } catch (JSONException e) {
                // unlikely
            }
        }

        if (data.has("quality")) {
            try {
                quality = data.getDouble("quality");
            } catch (JSONException e) {
                // unlikely
            }
        }

        ImageSettings settings = new ImageSettings(scale, (int) (quality * 100));
        ImageSelectionReceiver receiver = new ImageSelectionReceiver(this);

        // A shared counter gives each capture its own file name: a count of 3 yields tmp_pic_3.jpg
        // and moves the counter to 4.
        String fileName = "tmp_pic_" + (ImageUtils.imageCount++) + ".jpg";

        Uri uri = Uri.fromFile(new File(FileUtils.getImageDirectory() + "/" + fileName));
        uri.toString();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT asks the camera app to write the full image to that file, and
        // CapturedImageResult gets the same name to find it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        CapturedImageResult result = new CapturedImageResult(fileName, receiver, settings);
        IntentLauncher.startActivityForResult(intent, result);

        return;
    }

    public void EXT_topbar_data(final JSONObject data) {

        if (data != null) {
            data.toString();

            this.topbarData = new TopBarData(data);

            // A newly built TopBarData is never null, so the notifier is always posted for a
            // non-null payload.
            if (this.topbarData != null) {
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new TopbarNotifier(this));
            }
        }
    }

    public void EXT_update_session(final JSONObject data) {
        String sessionId = null;
        boolean persist = false;

        try {
            // id, persist and data.client_metadata are read together; if any of them is missing,
            // the JSONException ends the call with no reply, even for a known session.
            if (data != null && data.has("id")) {
                sessionId = data.getString("id");
                persist = data.getBoolean("persist");
                JSONObject o = data.getJSONObject("data").getJSONObject("client_metadata");

                Session session = SessionManager.find(sessionId);
                if (session != null) {

                    session.persist = persist;

                    // The existing metadata and then the new client metadata are merged, in that
                    // order, into a fresh object with mergeJson(false, ...).
                    JSONObject[] metadataParts = new JSONObject[] { session.metadata , o };

                    o = new JSONObject();
                    for (int i = 0; i < metadataParts.length; i++) {
                        o = GalveraUtils.mergeJson(false, metadataParts[i], o);
                    }

                    session.metadata = o;
                    // The session is saved before the reply, so the page sees the stored state.
                    session.save();
                    sendEvent("session:" + sessionId, session.toJson());
                } else {
                    JSONObject json = new JSONObject();
                    json.put("id", sessionId);
                    json.put("error", "not found");
                    sendEvent("session:" + sessionId, json);
                }
            }
        } catch (JSONException e) {
            // no session id defined in data
        }
    }

    public void EXT_update_user_info(final JSONObject data) {
        // Ignored when not logged in; otherwise the profile is replaced wholly from the payload
        // and persisted.
        if (AccountManager.isLoggedIn()) {
            Account acc = AccountManager.getAccount();
            acc.profile = new UserProfile(data);
            AccountManager.persist();
        }
    }

    public void EXT_upload_session(final JSONObject data) {
        new StringBuilder().append("upload_session: ").append(data.toString());

        if (data != null) {
            try {
                if (data.has("id")) {
                    String sessionId = data.getString("id");
                    Session s = SessionManager.find(sessionId);

                    // Sessions that are uploading are left alone, and only an upload still in its
                    // initial status is started, so repeated calls do not restart it.
                    if (s != null && s.state != Session.ClipState.UPLOADING) {
                        if (s.uploadSession.status == UploadSession.UploadStatus.INTIAL) {
                            s.uploadSession.startSession();
                        }
                    }
                }
            } catch (JSONException e) {
                // no id defined
            }
        }
    }

    public void EXT_wifi_status(String data) {
        // The status is a boolean here, while connection_status sends a string.
        boolean status = DeviceInfo.isWifiConnected();
        JSONObject json = null;

        try {
            json = new JSONObject();
            json.put("status", status);

        } catch (Exception e) {
            GalveraLog.warning("Error while creating response: " + e.getMessage());
        }

        if (json != null) {
            sendEvent("wifi_status", json);
        }
    }

    /* AccountStoreListener */

    @Override
    public boolean onLogin(final Account acc) {
        // The new account is forwarded on account_store_did_change, and the method returns false.
        this.sendEvent("account_store_did_change", acc.toJson());
        return false;
    }

    /* LogoutListener */

    @Override
    public boolean onLogout(final Account acc) {
        // Logout uses the same event name as login but sends an error object, so the page handles
        // both on one event.
        JSONObject json = new JSONObject();
        try {
            json.put("error", "not authorized");

        } catch (JSONException e) {
            // not likely
        }

        this.sendEvent("account_store_did_change", json);
        return false;
    }

    /* SessionEventListener */

    @Override
    public boolean onError(Exception e) {
        // Session errors are not forwarded to the page; the method returns false.
        return false;
    }

    @Override
    public void onOpen(final Session session) { }

    @Override
    public void onClose(final Session session) { }

    @Override
    public void onUpdate(final Session session) {
        // Of the session callbacks, only updates are forwarded, on the same session:<id> event
        // that lookups use.
        this.sendEvent("session:" + session.id, session.toJson());
    }

    @Override
    public void onRecordingStarted(final Session session) { }

    @Override
    public void onRecordingStopped(final Session session) { }

    @Override
    public void onClean(final Session session) { }

    /* ABTestListener */

    public void onTestsLoaded() {
        // An empty payload only signals that loading finished; the page can then ask for
        // ab_status.
        this.sendEvent("ab_tests_loaded", new JSONObject());
    }

    /* UploadObserver */

    @Override
    public void onUploadSessionReceived(UploadSession uploadSession) {
        try {
            // Only the video part of the upload data is forwarded, keyed by asset id; any failure
            // along the way is swallowed.
            sendEvent("session_video_info:" + uploadSession.asset.id, uploadSession.uploadSessionData.toJson().getJSONObject("video"));
        } catch(Exception e) {
            // task failed
        }
    }

    /**
     * These upload stages send nothing to the page.
     */
    @Override public void onUploadStarted(UploadSession uploadSession) { }
    public void onItemUploadStarted(UploadItem item) { }
    @Override public void onItemUploadProgress(UploadItem item) { }
    @Override public void onItemUploadCompleted(UploadItem item) { }
    @Override public void onItemUploadFailed(UploadItem item, Exception error) { }
    @Override public void onUploadProgress(UploadSession uploadSession) { }
    @Override public void onUploadCompleted(UploadSession uploadSession) { }

    @Override
    public void onUploadFailed(UploadSession uploadSession, Exception error) {
        JSONObject json = new JSONObject();

        try {
            // A null error message makes put drop the key, so the page then gets an empty object
            // on session_upload_error:<asset id>.
            json.put("error", error.getMessage());

        } catch (JSONException e1) {
            // not likely
        }

        sendEvent("session_upload_error:" + uploadSession.asset.id, json);
    }

    public void destroy() {
        // After this, sendEvent drops every event and the notifier data is gone.
        this.webView = null;

        this.actionList = null;
        this.sidemenuItems = null;

        if (this.topbarData != null) {
            // The top bar is cleared under a lock on its current value.
            synchronized (this.topbarData) {
                this.topbarData = null;
            }
        }
    }

    public void openOauthFlow(SocialNetwork network) {
        // The URL joins the configured base with the lowercase network name, so FACEBOOK gives
        // path "facebook"; it opens in a new activity, and SocialLoginResultListener handles the
        // result.
        String config = Config.getString("kGalveraSocnetURLKey");
        String path = network.name().toLowerCase();
        String url = ApiClient.buildUrl(config, path);
        SocialLoginResultListener listener = new SocialLoginResultListener(this, network);
        ActivityNavigator.openBrowser(url, ActivityNavigator.OpenType.NEW_ACTIVITY, false, true, listener);
    }
}
