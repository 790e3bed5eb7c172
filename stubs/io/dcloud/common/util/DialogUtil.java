// Stand-in for the runtime's dialog helper.
package io.dcloud.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DialogUtil {
    /** An alert with ok and cancel buttons; ok calls okListener.onClick(null). p6..p8 and i are not used. */
    public static void showAlertDialog(Activity a, String msg, String okText, String cancelText, final View.OnClickListener okListener,
                                       Object p6, Object p7, Object p8, boolean cancelable, int i, int gravity, int width) {
        AlertDialog d = new AlertDialog.Builder(a).setMessage(msg).setCancelable(cancelable)
                .setPositiveButton(okText, (dialog, which) -> {
                    if (okListener != null) {
                        okListener.onClick(null);
                    }
                })
                .setNegativeButton(cancelText, null)
                .create();
        d.show();
        Window w = d.getWindow();
        if (w != null) {
            w.setGravity(gravity);
            w.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
