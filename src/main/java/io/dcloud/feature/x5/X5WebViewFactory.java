/*
 * A lazily created singleton that builds X5WebView instances for the three AdaWebview construction
 * variants and reports the default user-agent string.
 */
package io.dcloud.feature.x5;

import android.app.Activity;
import android.content.Context;

import com.tencent.smtt.sdk.WebView;

import io.dcloud.common.DHInterface.IDCloudWebviewClientListener;
import io.dcloud.common.DHInterface.IWebViewFactory;
import io.dcloud.common.adapter.ui.AdaWebview;
import io.dcloud.common.adapter.ui.webview.DCWebView;
import io.dcloud.common.adapter.ui.webview.OnPageFinishedCallack;

/**
 * 工厂类,负责X5WebView的创建
 * 
 */

public class X5WebViewFactory implements IWebViewFactory{

    static X5WebViewFactory sfactory = null;

	public static X5WebViewFactory getInstance() {
        if (sfactory == null) {
        	sfactory = new X5WebViewFactory();
        }
        return sfactory;
	}

    private X5WebViewFactory(){}

	@Override
	public DCWebView getWebView( Activity context, AdaWebview awv) {
		return new X5WebView(context, awv) ;
	}

	@Override
	public DCWebView getWebView(Activity activity, AdaWebview mAdawebview, IDCloudWebviewClientListener clientListener) {
		return new X5WebView(activity, mAdawebview, clientListener);
	}

	@Override
	public DCWebView getWebView( Activity context, AdaWebview awv, OnPageFinishedCallack callack) {
		return new X5WebView(context, awv, callack) ;
	}

	@Override
	public String getDefWebViewUA(Context context) {
		// Creates a temporary WebView only to read its default user-agent string, then destroys it
		// before returning.
		WebView wv = new WebView(context);
		String ua = wv.getSettings().getUserAgentString();
		wv.destroy();
		return ua ;
	}
	
	
	
}
