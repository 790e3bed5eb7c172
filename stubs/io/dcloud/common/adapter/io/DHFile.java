// Stand-in for the runtime's file helper.
package io.dcloud.common.adapter.io;

import android.os.Environment;

import java.io.File;

public class DHFile {
    /** True when the marker file that turns on web view debugging is in external storage. */
    public static boolean hasFile() {
        return new File(Environment.getExternalStorageDirectory(), ".webview_debug").exists();
    }
}
