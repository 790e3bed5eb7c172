// Stand-in for the runtime's string constants.
package io.dcloud.common.constant;

import android.content.res.Resources;

public class StringConst {
    /** Text of a framework (android.R) string id. */
    public static String getString(int resId) {
        return Resources.getSystem().getString(resId);
    }
}
