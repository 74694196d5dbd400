/*
 * Every SDK type and method is reached by reflection: sdk() resolves a class under com.facebook
 * and call() invokes one of its methods. isAvailable and checkPermission decide whether the native
 * path may be used, while login and requestPermissions post a login to the main thread. That login
 * registers a dynamic proxy as the SDK's FacebookCallback, and its LoginHandler turns SDK results
 * into AuthListener calls. The callbackManager stored for the latest login must receive activity
 * results through onActivityResult, otherwise the SDK never answers.
 */
package com.galvera.Galvera.communication.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galvera.Galvera.communication.GalveraActivityTracker;
import com.galvera.Galvera.communication.social.AuthListener.SocialNetwork;
import com.galvera.Galvera.device.GalveraLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Set;

/**
 * Native Facebook login through the optional Facebook Android SDK. The SDK is not a dependency:
 * it is looked up at run time, and without it callers use the web login.
 */
public final class FacebookHelper {
    /**
     * Replaced by each native login, so only the most recent login's results are routed; null
     * until the first one.
     */
    private static Object callbackManager = null;

    private static Class<?> sdk(String name) throws ClassNotFoundException {
        // "login.LoginManager" resolves to com.facebook.login.LoginManager; nested classes need
        // the '$' form, as in "CallbackManager$Factory".
        return Class.forName("com.facebook." + name);
    }

    private static Object call(String cls, Object target, String method, Class<?>[] types, Object... args) throws Exception {
        try {
            // getMethod matches the exact parameter types and finds public methods only; target is
            // null for static methods.
            return sdk(cls).getMethod(method, types).invoke(target, args);
        } catch (InvocationTargetException e) {
            // Unwraps the SDK's own exception so callers see it instead of
            // InvocationTargetException; a cause that is an Error stays wrapped.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    public static boolean isAvailable() {
        try {
            // Only the presence of LoginManager is checked; Throwable is caught because a missing
            // class may surface as an Error such as NoClassDefFoundError.
            sdk("login.LoginManager");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Answers on the main thread whether the SDK can log in for this app (initialized, app id set).
     */
    public static void checkPermission(final AvailabilityCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean ready = false;
                Activity activity = GalveraActivityTracker.getCurrentActivity();
                try {
                    // Initialization is attempted only when the SDK reports itself uninitialized
                    // and an activity exists, and it uses that activity's application context.
                    if (!(Boolean) call("FacebookSdk", null, "isInitialized", new Class<?>[0]) && activity != null) {
                        call("FacebookSdk", null, "sdkInitialize", new Class<?>[] { Context.class }, activity.getApplicationContext());
                    }
                    // Ready means the SDK knows an application id; any reflective failure,
                    // including an absent SDK, leaves ready false, and the callback still runs.
                    ready = call("FacebookSdk", null, "getApplicationId", new Class<?>[0]) != null;
                } catch (Throwable t) {
                    GalveraLog.warning("Facebook sdk not usable: " + t);
                }
                callback.onResult(ready);
            }
        });
    }

    public static void login(AuthListener listener) {
        // Default scopes for a plain login; passing a null token always leads to the login dialog.
        logIn(null, new String[] { "public_profile", "email" }, listener);
    }

    /**
     * Reports the current token at once if it is accessToken and already has the permissions,
     * otherwise asks the user for them.
     */
    public static void requestPermissions(String accessToken, String[] permissions, AuthListener listener) {
        logIn(accessToken, permissions, listener);
    }

    private static void logIn(final String accessToken, final String[] permissions, final AuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Object current = call("AccessToken", null, "getCurrentAccessToken", new Class<?>[0]);
                    // The shortcut needs three things: a token was passed, the SDK's current token
                    // has the same value, and that token already holds every requested permission.
                    if (accessToken != null && current != null
                            && accessToken.equals(call("AccessToken", current, "getToken", new Class<?>[0]))
                            && ((Set<?>) call("AccessToken", current, "getPermissions", new Class<?>[0])).containsAll(Arrays.asList(permissions))) {
                        report(current, listener);
                        return;
                    }
                    Activity activity = GalveraActivityTracker.getCurrentActivity();
                    if (activity == null) {
                        throw new Exception("no activity to log in from");
                    }
                    // A new CallbackManager for each login; onActivityResult forwards to the one
                    // stored last.
                    callbackManager = call("CallbackManager$Factory", null, "create", new Class<?>[0]);
                    Object loginManager = call("login.LoginManager", null, "getInstance", new Class<?>[0]);
                    Class<?> callbackType = sdk("FacebookCallback");
                    // The SDK's FacebookCallback interface is implemented at run time with a
                    // Proxy, because it cannot be named at compile time.
                    Object callback = Proxy.newProxyInstance(callbackType.getClassLoader(), new Class<?>[] { callbackType }, new LoginHandler(listener));
                    call("login.LoginManager", loginManager, "registerCallback", new Class<?>[] { sdk("CallbackManager"), callbackType }, callbackManager, callback);
                    // read and publish permissions cannot be asked for in one request
                    boolean publish = false;
                    for (String permission : permissions) {
                        // One entry starting with publish or manage switches the whole request;
                        // {email, publish_actions} takes the publish path, and {public_profile,
                        // email} takes the read path.
                        publish |= permission.startsWith("publish") || permission.startsWith("manage");
                    }
                    call("login.LoginManager", loginManager, publish ? "logInWithPublishPermissions" : "logInWithReadPermissions",
                            new Class<?>[] { Activity.class, Collection.class }, activity, Arrays.asList(permissions));
                } catch (Exception e) {
                    // SDK exceptions and the missing-activity case reach the listener as errors,
                    // on the main thread.
                    listener.onError(SocialNetwork.FACEBOOK, e);
                } catch (Throwable t) {
                    // Errors such as a missing SDK class are wrapped in an Exception to fit the
                    // listener's signature.
                    listener.onError(SocialNetwork.FACEBOOK, new Exception(t));
                }
            }
        });
    }

    /**
     * The expiry Date becomes milliseconds since the epoch, and the permission set is joined with
     * commas in the set's iteration order, so {email, public_profile} may give
     * "email,public_profile".
     */
    static void report(Object token, AuthListener listener) throws Exception {
        String value = (String) call("AccessToken", token, "getToken", new Class<?>[0]);
        Date expires = (Date) call("AccessToken", token, "getExpires", new Class<?>[0]);
        Set<?> scopes = (Set<?>) call("AccessToken", token, "getPermissions", new Class<?>[0]);
        listener.onSuccess(SocialNetwork.FACEBOOK, value, expires.getTime(), TextUtils.join(",", scopes));
    }

    /**
     * The SDK's login activity answers through the activity that started it; that activity must
     * pass its results here.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // No native login has started yet, so the result is reported as not handled here.
        if (callbackManager == null) {
            return false;
        }
        try {
            return (Boolean) call("CallbackManager", callbackManager, "onActivityResult",
                    new Class<?>[] { int.class, int.class, Intent.class }, requestCode, resultCode, data);
        } catch (Exception e) {
            // A reflective failure is reported as not handled rather than thrown.
            return false;
        }
    }

    /**
     * Implements the SDK's FacebookCallback&lt;LoginResult&gt;.
     */
    static final class LoginHandler implements InvocationHandler {
        final AuthListener listener;

        LoginHandler(AuthListener listener) {
            this.listener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Dispatch goes by method name only: the SDK's onSuccess, onCancel and onError map to
            // listener calls, and equals, hashCode and toString are answered by identity so that
            // the proxy behaves as an ordinary object.
            String name = method.getName();
            if (name.equals("onSuccess")) {
                // The new login's token is reported in the same way as an existing token in the
                // shortcut path.
                report(call("login.LoginResult", args[0], "getAccessToken", new Class<?>[0]), listener);
            } else if (name.equals("onCancel")) {
                listener.onError(SocialNetwork.FACEBOOK, new Exception("user cancelled"));
            } else if (name.equals("onError")) {
                // The SDK's error argument is cast to Exception and passed on unchanged.
                listener.onError(SocialNetwork.FACEBOOK, (Exception) args[0]);
            } else if (name.equals("equals")) {
                return proxy == args[0];
            } else if (name.equals("hashCode")) {
                return System.identityHashCode(proxy);
            } else if (name.equals("toString")) {
                return "FacebookCallback";
            }
            // The SDK's void callbacks and any other method get null.
            return null;
        }
    }
}
