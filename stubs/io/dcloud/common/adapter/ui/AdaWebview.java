// Stand-in for the runtime's page web view: it holds the engine's DCWebView and routes bridge calls to services.
package io.dcloud.common.adapter.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.ui.webview.DCWebView;
import io.dcloud.common.adapter.ui.webview.WebViewFactory;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.feature.nativeObj.NativeBitmapMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class AdaWebview implements IWebview {
    public static String sDefalutUserAgent;
    public static boolean setedWebViewData;
    public static String sCustomUserAgent;
    public static CustomeizedInputConnection sCustomeizedInputConnection;

    public int mProgressIntValue;
    public int mProgress;
    public boolean unReceiveTitle;
    public boolean mLoadCompleted;
    public AdaFrameView mFrameView;
    public ReceiveJSValue mReceiveJSValue_android42;
    /** The page's services, by the name the page calls them. */
    public final Map<String, NativeBitmapMgr> mServices = new HashMap<>();

    private final Activity mActivity;
    private final DCWebView mWebView;

    public AdaWebview(Activity activity, AdaFrameView frameView) {
        mActivity = activity;
        mFrameView = frameView;
        frameView.mWebview = this;
        mWebView = WebViewFactory.getWebView(activity, this);
        mWebView.init();
    }

    /** Runs a page's bridge call on the service registered under its name and returns its result. */
    public String execScript(String service, String action, JSONArray args, boolean sync) {
        NativeBitmapMgr feature = mServices.get(service);
        if (feature == null) {
            Logger.e("AdaWebview", "no service " + service);
            return null;
        }
        String[] jsargs = new String[args == null ? 0 : args.length()];
        for (int i = 0; i < jsargs.length; i++) {
            jsargs[i] = args.isNull(i) ? null : args.optString(i);
        }
        return feature.execute(this, action, jsargs);
    }

    @Override
    public void executeScript(String js) {
        // Posted, so each script reaches the page in its own turn of the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isDisposed()) {
                mWebView.loadUrl("javascript:" + js);
            }
        });
    }

    public void dispatchWebviewStateEvent(int state, Object arg) {
        if (state == 3) {
            mProgress = (Integer) arg;
        }
        Logger.d("AdaWebview", "state " + state + " " + arg);
    }

    public DCWebView getDCWebView() {
        return mWebView;
    }

    public AdaFrameView obtainFrameView() {
        return mFrameView;
    }

    @Override
    public IApp obtainApp() {
        return mFrameView.obtainApp();
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public float getScale() {
        return mWebView.getScale();
    }

    public String getAppName() {
        return obtainApp().obtainAppName();
    }

    public boolean isDisposed() {
        return mActivity.isFinishing() || mActivity.isDestroyed();
    }

    public boolean isLoaded() {
        return mLoadCompleted;
    }

    public String obtainUrl() {
        return mWebView.getUrlStr();
    }
}
