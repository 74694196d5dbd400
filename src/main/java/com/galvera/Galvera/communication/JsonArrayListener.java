/*
 * Result callback delivering its successful result parsed as a JSONArray.
 */
package com.galvera.Galvera.communication;

import org.json.JSONArray;

public interface JsonArrayListener extends ResultListener<JSONArray> {

}
