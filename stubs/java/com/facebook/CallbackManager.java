// Stand-in for the Facebook Android SDK (com.facebook.CallbackManager). Test/example class path only.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                // The stand-in LoginManager answers directly, so no result arrives here.
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Arguments are ignored; the SDK's manager hands results to its registered
                    // callbacks.
                    return false;
                }
            };
        }
    }
}
