// Stand-in for the runtime's general helper.
package io.dcloud.common.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

public class PdrUtil {
    /** null, or a String that is empty or "null" (as JSON nulls read back). */
    public static boolean isEmpty(Object o) {
        return o == null || (o instanceof String && (((String) o).length() == 0 || "null".equals(o)));
    }

    public static boolean isEquals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /** "NNpx" as given, "NN%" of realValue, a plain number times scale; empty or unparsable gives defaultValue. */
    public static int convertToScreenInt(String value, int realValue, int defaultValue, float scale) {
        if (isEmpty(value)) {
            return defaultValue;
        }
        try {
            if (value.endsWith("px")) {
                return (int) Float.parseFloat(value.substring(0, value.length() - 2));
            }
            if (value.endsWith("%")) {
                return (int) (realValue * Float.parseFloat(value.substring(0, value.length() - 1)) / 100);
            }
            return (int) (Float.parseFloat(value) * scale);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String getDownloadFilename(String contentDisposition, String mimetype, String url) {
        return URLUtil.guessFileName(url, contentDisposition, mimetype);
    }

    /** Mime type from the extension after the last dot, null when unknown. */
    public static String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
    }
}
