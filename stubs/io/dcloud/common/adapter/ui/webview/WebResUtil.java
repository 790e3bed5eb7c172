// Stand-in for the runtime's web resource helper (ad data store).
package io.dcloud.common.adapter.ui.webview;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class WebResUtil {
    /** "save" stores the properties in the preferences "ad_data_" + appId. */
    public static void opAdData(Context ctx, String appId, String op, HashMap<String, String> props) {
        if ("save".equals(op)) {
            SharedPreferences.Editor e = ctx.getSharedPreferences("ad_data_" + appId, Context.MODE_PRIVATE).edit();
            for (Map.Entry<String, String> p : props.entrySet()) {
                e.putString(p.getKey(), p.getValue());
            }
            e.apply();
        }
    }
}
