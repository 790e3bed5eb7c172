// Stand-in for the runtime's logger: writes to android.util.Log.
package io.dcloud.common.adapter.util;

import android.util.Log;

public class Logger {
    static final String TAG = "Logger";

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void w(String tag, Throwable e) {
        Log.w(tag, e);
    }
}
