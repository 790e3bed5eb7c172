// Stand-in for the runtime's activity adapter helper.
package io.src.dcloud.adapter;

import android.app.Activity;

import io.dcloud.WebAppActivity;

public class DCloudAdapterUtil {
    /** The activity when it is the runtime's WebAppActivity, else null. */
    public static Object getIActivityHandler(Activity a) {
        return a instanceof WebAppActivity ? a : null;
    }
}
