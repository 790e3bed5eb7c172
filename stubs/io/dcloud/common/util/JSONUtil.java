// Stand-in for the runtime's JSON helper.
package io.dcloud.common.util;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONUtil {
    /** The parsed array, or null for null or bad JSON. */
    public static JSONArray createJSONArray(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
