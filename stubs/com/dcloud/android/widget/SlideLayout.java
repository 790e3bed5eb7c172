// Stand-in for the runtime's slide layout (a plain FrameLayout).
package com.dcloud.android.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class SlideLayout extends FrameLayout {
    public SlideLayout(Context ctx) {
        super(ctx);
    }
}
