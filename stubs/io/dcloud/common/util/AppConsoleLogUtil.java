// Stand-in for the runtime's app console log.
package io.dcloud.common.util;

import android.util.Log;

public class AppConsoleLogUtil {
    static final String TAG = "console";

    /** level: a console message level name (ERROR, WARNING, DEBUG, LOG, TIP). */
    public static void DCLog(String msg, String level) {
        if ("ERROR".equals(level)) {
            Log.e(TAG, msg);
        } else if ("WARNING".equals(level)) {
            Log.w(TAG, msg);
        } else if ("DEBUG".equals(level)) {
            Log.d(TAG, msg);
        } else {
            Log.i(TAG, msg);
        }
    }
}
