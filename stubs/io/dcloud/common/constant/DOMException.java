// Stand-in for the runtime's error payload builder.
package io.dcloud.common.constant;

import org.json.JSONException;
import org.json.JSONObject;

public class DOMException {
    /** {"code":code,"message":msg}; a String code stays a string. */
    public static String toJSON(String code, String msg) {
        return json(code, msg);
    }

    public static String toJSON(int code, String msg) {
        return json(code, msg);
    }

    private static String json(Object code, String msg) {
        try {
            return new JSONObject().put("code", code).put("message", msg).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
