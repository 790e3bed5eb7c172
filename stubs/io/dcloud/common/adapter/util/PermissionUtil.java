// Stand-in for the runtime's permission helper.
package io.dcloud.common.adapter.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import io.dcloud.common.DHInterface.IApp;

public class PermissionUtil {
    public static boolean isEMUIRom(Activity a) {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static int checkSelfPermission(Activity a, String permission, String appName) {
        return a.checkSelfPermission(permission);
    }

    /** "LOCATION" means fine location; any other type is taken as the permission name. */
    public static void usePermission(Activity a, String type, StreamPermissionRequest req) {
        String perm = "LOCATION".equals(type) ? Manifest.permission.ACCESS_FINE_LOCATION : type;
        if (a.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED) {
            req.onGranted(perm);
        } else {
            a.requestPermissions(new String[]{perm}, 1);
            req.onDenied(perm);
        }
    }

    public static abstract class StreamPermissionRequest {
        protected IApp mApp;

        public StreamPermissionRequest(IApp app) {
            mApp = app;
        }

        public abstract void onGranted(String perStr);

        public abstract void onDenied(String perStr);
    }
}
