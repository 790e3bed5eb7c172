// Stand-in for the runtime's frame view: the window around one page web view.
package io.dcloud.common.adapter.ui;

import android.view.View;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ITitleNView;
import io.dcloud.common.adapter.util.Logger;

import org.json.JSONObject;

public class AdaFrameView {
    /** The frame's title bar, null when it has none. */
    public ITitleNView mTitleNView;
    public CircleRefreshView mCircleRefreshView;
    AdaWebview mWebview;
    private final IApp mApp;
    private final int mFrameType;
    private final FrameOptions mOptions = new FrameOptions();

    public AdaFrameView(IApp app, int frameType) {
        mApp = app;
        mFrameType = frameType;
    }

    public void dispatchFrameViewEvents(String event, Object arg) {
        Logger.d("AdaFrameView", event + " " + arg);
    }

    public FrameOptions obtainFrameOptions() {
        return mOptions;
    }

    public Object obtainWindowMgr() {
        return mApp;
    }

    public AdaWebview obtainWebView() {
        return mWebview;
    }

    public CircleRefreshView getCircleRefreshView() {
        return mCircleRefreshView;
    }

    /** This frame hosts only web content. */
    public boolean checkITypeofAble() {
        return false;
    }

    public IApp obtainApp() {
        return mApp;
    }

    public View obtainMainView() {
        return mWebview.getDCWebView().getWebView();
    }

    public int getFrameType() {
        return mFrameType;
    }

    public void onInit() {
        Logger.d("AdaFrameView", "init " + mFrameType);
    }

    public static class FrameOptions {
        public JSONObject titleNView;
        public boolean isUserSelect;
        public boolean scalable;
        public int coverage;
    }

    public interface CircleRefreshView {
        boolean hasRefreshOperator();

        boolean isRefreshEnable();

        void endRefresh();
    }
}
