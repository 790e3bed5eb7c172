// Stand-in for the runtime's web view factory interface.
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

import io.dcloud.common.adapter.ui.AdaWebview;
import io.dcloud.common.adapter.ui.webview.DCWebView;
import io.dcloud.common.adapter.ui.webview.OnPageFinishedCallack;

public interface IWebViewFactory {
    DCWebView getWebView(Activity activity, AdaWebview awv);

    DCWebView getWebView(Activity activity, AdaWebview awv, IDCloudWebviewClientListener listener);

    DCWebView getWebView(Activity activity, AdaWebview awv, OnPageFinishedCallack callack);

    String getDefWebViewUA(Context context);
}
