// Stand-in for the runtime's device information holder.
package io.dcloud.common.adapter.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DeviceInfo {
    public static int sStatusBarHeight = 0;
    public static int sDeviceSdkVer = Build.VERSION.SDK_INT;
    public static String sDeviceRootDir = Environment.getExternalStorageDirectory().getPath();

    /** Shows the soft keyboard for v once it is attached. */
    public static void showIME(final EditText v) {
        v.post(() -> {
            v.requestFocus();
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        });
    }

    /** dp to px by the screen density. */
    public static int getDeivceSuitablePixel(Activity a, int dp) {
        return (int) (dp * a.getResources().getDisplayMetrics().density + 0.5f);
    }
}
