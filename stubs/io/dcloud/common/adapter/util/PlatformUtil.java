// Stand-in for the runtime's platform helper.
package io.dcloud.common.adapter.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class PlatformUtil {
    /** whole: every row is checked, else only the middle row. */
    public static boolean isWhiteBitmap(Bitmap b, boolean lenient, boolean whole) {
        int h = b.getHeight();
        return isWhite(b, whole ? 0 : h / 2, whole ? h : h / 2 + 1, lenient);
    }

    public static boolean isLineWhiteBitmap(Bitmap b, boolean lenient) {
        return isWhite(b, 0, b.getHeight(), lenient);
    }

    /** White: every pixel of the rows is white, or when lenient at least 95% of them. */
    private static boolean isWhite(Bitmap b, int top, int bottom, boolean lenient) {
        int w = b.getWidth();
        int[] px = new int[w * (bottom - top)];
        b.getPixels(px, 0, w, 0, top, w, bottom - top);
        int white = 0;
        for (int p : px) {
            if ((p & 0xFFFFFF) == 0xFFFFFF) {
                white++;
            }
        }
        return lenient ? white * 100 >= px.length * 95 : white == px.length;
    }

    /** The "_data" column for a content URI, null when there is none. */
    public static String getFilePathFromContentUri(Uri uri, ContentResolver r) {
        String path = null;
        Cursor c = r.query(uri, new String[]{"_data"}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                path = c.getString(c.getColumnIndexOrThrow("_data"));
            }
            c.close();
        }
        return path;
    }

    /** Icon and label of an apk file, null when it cannot be read. */
    public static APKInfo getApkFileInfo(Context ctx, String path) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(path, 0);
        if (pi == null || pi.applicationInfo == null) {
            return null;
        }
        ApplicationInfo ai = pi.applicationInfo;
        ai.sourceDir = path;
        ai.publicSourceDir = path;
        APKInfo info = new APKInfo();
        info.mIcon = ai.loadIcon(pm);
        info.mAppName = String.valueOf(ai.loadLabel(pm));
        return info;
    }

    /** Calls the public method name(types) on target; failures are thrown to the caller. */
    public static Object invokeMethod(Object target, String name, Class[] types, Object... args) throws Exception {
        return target.getClass().getMethod(name, types).invoke(target, args);
    }

    public static class APKInfo {
        public Drawable mIcon;
        public String mAppName;
    }
}
