/*
 * Result callback delivering its successful result parsed as a JSONObject.
 */
package com.galvera.Galvera.communication;

import org.json.JSONObject;

public interface JsonObjectListener extends ResultListener<JSONObject> {

}
