// Stand-in for the runtime's global settings holder.
package io.dcloud.common.util;

import android.content.Context;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.feature.internal.sdk.SDK;

public class BaseInfo {
    public static int s_Webview_Count = 0;
    public static String sChannel;
    public static boolean ISAMU = false;
    public static boolean ISDEBUG = false;
    public static boolean USE_ACTIVITY_HANDLE_KEYEVENT = false;
    public static boolean AuxiliaryInput = false;
    public static SDK.IntegratedMode sRuntimeMode = null;
    /** Package of the base app that hosts stream apps, null when there is none. */
    public static String sBasePackage;

    /** The app's config property "uniapp" is true. */
    public static boolean isUniAppAppid(IApp app) {
        return Boolean.parseBoolean(app.obtainConfigProperty("uniapp"));
    }

    /** The app's config property "weexUniJs" is true. */
    public static boolean isWeexUniJs(IApp app) {
        return Boolean.parseBoolean(app.obtainConfigProperty("weexUniJs"));
    }

    public static boolean isBase(Context ctx) {
        return ctx.getPackageName().equals(sBasePackage);
    }
}
