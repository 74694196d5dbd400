// Stand-in for the Facebook Android SDK (com.facebook.login.LoginManager). Only the members
// FacebookHelper calls. Instead of showing the Facebook login, it grants the asked permissions at
// once: it makes a new current token (valid 60 days) and reports it on the main thread.
// Test/example class path only, never in the library jar.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static int tokens = 0;
    private FacebookCallback<LoginResult> callback = null;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callback manager is ignored; the SDK routes results through it from
        // onActivityResult.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    private void logIn(Collection<String> permissions) {
        final FacebookCallback<LoginResult> cb = callback;
        // Without a registered callback nothing happens, whereas the SDK still starts its login
        // screen.
        if (cb == null) {
            return;
        }
        if (!FacebookSdk.isInitialized()) {
            post(new Runnable() {
                public void run() {
                    cb.onError(new FacebookException("The SDK has not been initialized"));
                }
            });
            return;
        }
        Set<String> granted = new HashSet<String>(permissions);
        AccessToken old = AccessToken.getCurrentAccessToken();
        if (old != null) {
            granted.addAll(old.getPermissions());
        }
        final AccessToken token = new AccessToken("stand-in-fb-token-" + (++tokens),
                new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000), granted);
        AccessToken.setCurrentAccessToken(token);
        post(new Runnable() {
            public void run() {
                cb.onSuccess(new LoginResult(token));
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
