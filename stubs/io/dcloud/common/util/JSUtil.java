// Stand-in for the runtime's JS helper: builds a page callback script and runs it in the page's web view.
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 9;

    public static void execCallback(IWebview webview, String callbackId, String msg, int status, boolean isJson, boolean keepCallback) {
        String message = isJson ? msg : wrapJsVar(msg, true);
        webview.executeScript("window.plus&&plus.bridge.callbackFromNative(" + JSONObject.quote(callbackId)
                + ",{status:" + status + ",message:" + message + ",keepCallback:" + keepCallback + "});");
    }

    public static void execCallback(IWebview webview, String callbackId, JSONObject msg, int status, boolean keepCallback) {
        execCallback(webview, callbackId, msg.toString(), status, true, keepCallback);
    }

    public static String wrapJsVar(String value, boolean isString) {
        return isString ? JSONObject.quote(value) : value;
    }

    public static String wrapJsVar(JSONArray value) {
        return value.toString();
    }
}
