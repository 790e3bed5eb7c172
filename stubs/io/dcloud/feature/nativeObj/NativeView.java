// Stand-in for the runtime's native view: a view laid out from its page styles over the page's web view.
package io.dcloud.feature.nativeObj;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.ui.AdaWebview;
import io.dcloud.common.util.PdrUtil;

import org.json.JSONObject;

public abstract class NativeView extends FrameLayout {
    public String mUUID;
    protected IWebview mWebView;
    protected String mFrameId;
    protected JSONObject mStyles;
    protected int mAppScreenHeight;
    protected int mInnerLeft;
    protected int mInnerTop;
    protected int mInnerWidth;
    protected int mInnerHeight;

    public NativeView(Context context, IWebview webview, String viewId, String frameId, JSONObject styles) {
        super(context);
        mWebView = webview;
        mUUID = viewId;
        mFrameId = frameId;
        init();
        setStyle(styles, false);
    }

    protected void init() {
        mAppScreenHeight = mWebView.obtainApp().getInt(2);
    }

    /** Attaches this view once to the page's web view. */
    protected void attachCanvasView() {
        if (getParent() == null && mWebView instanceof AdaWebview) {
            ((AdaWebview) mWebView).getDCWebView().getWebView().addView(this, getLayoutParams());
        }
    }

    public void setStyle(JSONObject styles, boolean refresh) {
        mStyles = styles;
        IApp app = mWebView.obtainApp();
        float scale = mWebView.getScale();
        mInnerLeft = PdrUtil.convertToScreenInt(styles.optString("left"), app.getInt(0), 0, scale);
        mInnerTop = PdrUtil.convertToScreenInt(styles.optString("top"), app.getInt(2), 0, scale);
        mInnerWidth = PdrUtil.convertToScreenInt(styles.optString("width"), app.getInt(0), app.getInt(0), scale);
        mInnerHeight = PdrUtil.convertToScreenInt(styles.optString("height"), app.getInt(2), app.getInt(2), scale);
        if (styles.has("backgroundColor")) {
            setStyleBackgroundColor(Color.parseColor(styles.optString("backgroundColor")));
        }
        measureFitViewParent(refresh);
    }

    public void setStyleBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    protected void measureFitViewParent(boolean relayout) {
        LayoutParams params = new LayoutParams(mInnerWidth, Math.min(mInnerHeight, mAppScreenHeight - mInnerTop));
        params.leftMargin = mInnerLeft;
        params.topMargin = mInnerTop;
        setLayoutParams(params);
        if (relayout) {
            requestLayout();
        }
    }

    /** Keeps the view inside a parent of the given height by moving it up. */
    protected void measureChildViewToTop(int parentHeight) {
        if (mInnerTop + mInnerHeight > parentHeight) {
            mInnerTop = Math.max(0, parentHeight - mInnerHeight);
            measureFitViewParent(true);
        }
    }

    protected void configurationCange() {
        setStyle(mStyles, true);
    }

    public void clearNativeViewData() {
        removeAllViews();
    }
}
