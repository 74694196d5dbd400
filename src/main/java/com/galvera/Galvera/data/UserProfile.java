/*
 * Wraps a user JSON object, exposing "username" as name and "avatar_url" as avatarUrl. A null
 * object is replaced by an empty one, so both fields are then null.
 */
package com.galvera.Galvera.data;

import org.json.JSONObject;

/**
 * A user record as the server or web app sends it; the whole object is kept so it can be stored
 * again.
 */
public class UserProfile {
    public String name;
    public String avatarUrl;
    private final JSONObject data;

    public UserProfile(JSONObject json) {
        this.data = json != null ? json : new JSONObject();
        this.name = data.optString("username", null);
        this.avatarUrl = data.optString("avatar_url", null);
    }

    public JSONObject toJson() {
        return data;
    }
}
