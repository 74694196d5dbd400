/*
 * Exposes methods to a WebView's JavaScript through @JavascriptInterface. trigger parses the
 * event's data as JSON and calls the matching handler on GalveraWebAppEventImplementation by
 * reflection. The constructor registers that implementation with several listener registries, and
 * destroy must be called to unregister it.
 */
package com.galvera.Galvera.communication;

import android.webkit.JavascriptInterface;

import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.account.AccountStoreListener;
import com.galvera.Galvera.account.LogoutListener;
import com.galvera.Galvera.core.session.SessionManager;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.view.NativeOverlayView;

import java.lang.reflect.Method;

import org.json.JSONTokener;

public class GalveraWebAppBridge {
    private GalveraWebAppEventImplementation eventImplementation;
    private NativeOverlayView overlayView;

    /**
     * With a null view nothing is registered, and trigger then always returns false.
     */
    public GalveraWebAppBridge(NativeOverlayView nativeOverlayView) {
        this.eventImplementation = null;
        this.overlayView = null;
        this.overlayView = nativeOverlayView;
        if (this.overlayView != null) {
            this.eventImplementation = new GalveraWebAppEventImplementation(this.overlayView);
            SessionManager.addListener(this.eventImplementation);
            UploadSessions.registerListener(this.eventImplementation);
            AccountManager.addListener((AccountStoreListener) this.eventImplementation);
            AccountManager.addListener((LogoutListener) this.eventImplementation);
            ABTests.addListener(this.eventImplementation);
        }
    }

    /**
     * Repeat calls return early because eventImplementation is nulled after the first.
     */
    public void destroy() {
        if (this.eventImplementation == null) {
            return;
        }
        SessionManager.removeListener(this.eventImplementation);
        UploadSessions.unregisterListener(this.eventImplementation);
        AccountManager.removeListener((AccountStoreListener) this.eventImplementation);
        AccountManager.removeListener((LogoutListener) this.eventImplementation);
        ABTests.removeListener(this.eventImplementation);
        this.eventImplementation.destroy();
        this.eventImplementation = null;
    }

    @JavascriptInterface
    public void setDisableMenuSwipe(boolean disabled) {
        if (this.overlayView != null) {
            this.overlayView.setDisableMenuSwipe(disabled);
        }
    }

    /**
     * Returns true only if a handler was found and ran without throwing. Exceptions thrown inside
     * a handler arrive wrapped by Method.invoke and are reported as false.
     */
    @JavascriptInterface
    public boolean trigger(String event, String data) {
        if (event == null) {
            return false;
        }
        if (event.equals("ap_convert")) {
            return false;
        }
        Object obj = null;
        if (data != null) {
            try {
                // nextValue yields a JSONObject, JSONArray, String, Boolean, a number type or
                // JSONObject.NULL. The text "null" therefore gives a non-null object, not the
                // zero-argument path.
                obj = new JSONTokener(data).nextValue();
            } catch (NullPointerException e) {
                GalveraLog.info("Problems creating parameter object from data: " + data + ", " + e.getMessage());
                return false;
            } catch (Exception e) {
                GalveraLog.info("Problems creating parameter object from data: " + data + ", " + e.getMessage());
                return false;
            }
        }
        Method method = null;
        // Handlers are looked up by name: "EXT_" followed by the event name
        try {
            if (obj == null) {
                // getDeclaredMethod matches the parameter class exactly and ignores inherited
                // methods. Example: data "5" parses to Integer, so the handler must take Integer,
                // not int; "{}" needs a JSONObject parameter.
                method = GalveraWebAppEventImplementation.class.getDeclaredMethod("EXT_" + event, new Class[0]);
            } else {
                method = GalveraWebAppEventImplementation.class.getDeclaredMethod("EXT_" + event, new Class[]{obj.getClass()});
            }
        } catch (Exception e) {
            GalveraLog.warning("Could not find implementation for: " + event + ", "
                    + (obj != null ? obj.getClass().toString() : null));
            return false;
        }
        if (method == null || this.eventImplementation == null) {
            return false;
        }
        try {
            method.invoke(this.eventImplementation, obj == null ? new Object[0] : new Object[]{obj});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            GalveraLog.error("Error invoking implementation method for webapp event: " + event + ", " + e.getMessage());
            return false;
        }
    }
}
