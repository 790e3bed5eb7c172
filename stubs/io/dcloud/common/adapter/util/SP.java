// Stand-in for the runtime's SharedPreferences helper.
package io.dcloud.common.adapter.util;

import android.content.Context;

public class SP {
    private static Context sContext;

    /** Called once by the runtime at start. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setsBundleData(String spName, String key, String value) {
        setsBundleData(sContext, spName, key, value);
    }

    public static void setsBundleData(Context context, String spName, String key, String value) {
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getsBundleData(String spName, String key) {
        return sContext.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, null);
    }
}
