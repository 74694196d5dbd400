// Stand-in for the Facebook Android SDK (com.facebook.FacebookSdk), which cannot be had here.
// Only the members FacebookHelper calls. Test/example class path only, never in the library jar.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context context = null;

    public static boolean isInitialized() {
        return context != null;
    }

    public static void sdkInitialize(Context applicationContext) {
        // A null context is taken silently and leaves the stub uninitialized; the SDK rejects
        // null.
        context = applicationContext;
    }

    // The real SDK reads it from the app manifest; the stand-in answers once initialized.
    public static String getApplicationId() {
        return context != null ? "stand-in-app" : null;
    }
}
