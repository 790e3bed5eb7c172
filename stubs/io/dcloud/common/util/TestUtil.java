// Stand-in for the runtime's statistics helper (only logs).
package io.dcloud.common.util;

import android.util.Log;

public class TestUtil {
    public static class PointTime {
        /** Logs an error report; type is "r", "fs", "df" or "f". */
        public static void pre(String adpid, String code, String msg, String type) {
            Log.i("PointTime", "adpid=" + adpid + " code=" + code + " msg=" + msg + " type=" + type);
        }
    }
}
