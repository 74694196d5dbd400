/*
 * Holds the logged-in user's data and converts it to and from JSON for AccountManager's store
 * file. toJson writes access_token and, when set, profile, and fromJson reads them back, so
 * connections never survive a round trip and come back null.
 */
package com.galvera.Galvera.account;

import com.galvera.Galvera.data.UserProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user: OAuth token, profile and the cached connection list (not persisted).
 */
public class Account {
    public String accessToken;
    public UserProfile profile = null;
    public JSONArray connections = null;

    public Account(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Reads what toJson wrote; null when there is no token.
     */
    static Account fromJson(JSONObject json) {
        String token = json.optString("access_token", null);
        // Without a token there is no account, even if a profile was stored, and AccountManager
        // then treats the user as logged out.
        if (token == null) {
            return null;
        }
        Account account = new Account(token);
        JSONObject profile = json.optJSONObject("profile");
        // A missing or non-object profile leaves profile null.
        if (profile != null) {
            account.profile = new UserProfile(profile);
        }
        return account;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", accessToken);
            if (profile != null) {
                json.put("profile", profile.toJson());
            }
        } catch (JSONException e) {
            // not likely
        }
        return json;
    }
}
