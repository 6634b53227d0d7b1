/*
 * Declares one method for objects that turn themselves into a JSON object.
 */
package com.solbelix.genew.model;

import org.json.JSONException;
import org.json.JSONObject;

public interface JSONModel {
    JSONObject encodeJSONObject() throws JSONException;
}
