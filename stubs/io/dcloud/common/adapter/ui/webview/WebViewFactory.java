// Stand-in for the runtime's web view factory holder: it keeps the engine's factory and makes web views with it.
package io.dcloud.common.adapter.ui.webview;

import android.app.Activity;

import com.tencent.smtt.sdk.WebSettings;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IWebViewFactory;
import io.dcloud.common.adapter.ui.AdaWebview;

public class WebViewFactory {
    private static IWebViewFactory sFactory;
    public static boolean sIsX5Core;

    public static void init(boolean isX5Core, IWebViewFactory factory) {
        sIsX5Core = isX5Core;
        sFactory = factory;
    }

    public static boolean isInit() {
        return sFactory != null;
    }

    public static DCWebView getWebView(Activity activity, AdaWebview awv) {
        return sFactory.getWebView(activity, awv);
    }

    public static void setFileAccess(WebSettings settings, IApp app, boolean allow) {
        settings.setAllowFileAccess(allow);
        settings.setAllowFileAccessFromFileURLs(allow);
    }
}
