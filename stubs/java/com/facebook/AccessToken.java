// Stand-in for the Facebook Android SDK (com.facebook.AccessToken). Only the members FacebookHelper
// calls, plus what the stand-in LoginManager needs. Test/example class path only.
package com.facebook;

import java.util.Date;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current = null;
    private final String token;
    private final Date expires;
    private final Set<String> permissions;

    /**
     * The SDK's constructor also needs application and user ids; this stub takes only three
     * values.
     */
    public AccessToken(String token, Date expires, Set<String> permissions) {
        this.token = token;
        this.expires = expires;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
