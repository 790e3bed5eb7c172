// Stand-in for the runtime's title bar helper.
package io.dcloud.common.util;

import android.graphics.Color;

import io.dcloud.common.DHInterface.ITitleNView;
import io.dcloud.common.adapter.ui.AdaFrameView;

import org.json.JSONObject;

public class TitleNViewUtil {
    /** The frame's title bar (null when it has none). */
    public static Object getTitleNView(Object windowMgr, Object webview, AdaFrameView frame, String id) {
        return frame.mTitleNView;
    }

    public static String getTitleNViewId(AdaFrameView frame) {
        return "titleNView" + frame.hashCode();
    }

    /** "#rrggbb" (or any colour Color.parseColor reads) to "#aarrggbb"; unreadable text is returned as is. */
    public static String changeColorAlpha(String color, float alpha) {
        try {
            int c = Color.parseColor(color);
            return String.format("#%08X", (Math.round(alpha * 255) << 24) | (c & 0xFFFFFF));
        } catch (IllegalArgumentException e) {
            return color;
        }
    }

    /** Sets the title text and colour; the other styles are not drawn here. */
    public static void drawTitle(AdaFrameView frame, ITitleNView v, String title, String color, String size, String overflow, String align,
                                 String icon, String iconRadius, String subTitle, String subColor, String subSize, String subOverflow, String iconWidth) {
        v.setTitle(title);
        v.setTitleColor(Color.parseColor(color));
    }

    /** Background alpha follows the scroll: scrollY / coverage, kept within 0..1. */
    public static void updateTitleNViewStatus(ITitleNView v, Object webview, int scrollY, JSONObject titleNView, int coverage) {
        float alpha = coverage <= 0 ? (scrollY > 0 ? 1 : 0) : (float) scrollY / coverage;
        v.setBackgroundAlpha(Math.max(0, Math.min(1, alpha)));
    }
}
