/*
 * Callback for social network authentication, where SocialNetwork names the network that answered.
 * FacebookHelper always passes FACEBOOK, and EnsurePermissionsCallback relays either outcome to
 * the web app.
 */
package com.galvera.Galvera.communication.social;

/**
 * Outcome of a social network login or permission request.
 */
public interface AuthListener {

    /**
     * Networks the web UI can name; the lower-case name is also the server path of its web login.
     */
    public enum SocialNetwork {
        FACEBOOK,
        TWITTER,
        GOOGLE,
        UNKNOWN;

        /**
         * Matches the web app's name ignoring case; anything else is UNKNOWN.
         */
        public static SocialNetwork fromValue(String value) {
            // values() includes UNKNOWN, so "unknown" also maps to it; a null value matches
            // nothing and gives UNKNOWN.
            for (SocialNetwork network : values()) {
                if (network.name().equalsIgnoreCase(value)) {
                    return network;
                }
            }
            return UNKNOWN;
        }
    }

    public void onError(SocialNetwork network, Exception e);

    /**
     * @param expiresAt token expiry in ms since the epoch
     * @param scopes granted permissions, comma-separated
     */
    public void onSuccess(SocialNetwork network, String accessToken, long expiresAt, String scopes);
}
