/*
 * Handles the X5 engine's page load events for one AdaWebview. onPageStarted clears the finished
 * flag and reports the loading state, and the finish steps run at most once per page load, whether
 * onPageFinished or a 6000 ms fallback armed by listenPageFinishTimeout gets there first. On
 * finish, the webview gets state 1 and "loaded", the stored plus data and preloaded script run in
 * the page, and then the callback and the listener are called. reset clears the stored scripts,
 * the flag and the pending fallback, and destroy also drops the webview, after which every event
 * returns at once.
 */
package io.dcloud.feature.x5;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.dcloud.common.DHInterface.IDCloudWebviewClientListener;
import io.dcloud.common.adapter.ui.AdaWebview;
import io.dcloud.common.adapter.ui.webview.OnPageFinishedCallack;
import io.dcloud.common.adapter.util.Logger;

/*
 * X5 内核的网页加载事件响应
 *  */

public class X5WebLoadEvent extends WebViewClient {
	static final String TAG = "webview";
	static final int PAGE_FINISH_TIMEOUT = 6000; // ms

	AdaWebview mAdaWebview = null;
	OnPageFinishedCallack mPageFinishedCallack = null;
	IDCloudWebviewClientListener mListener = null;
	Handler mHandler = new Handler(Looper.getMainLooper());
	Runnable mTimeoutTask = null;
	String mPlusDataJs = null;
	String mPreloadJs = null;
	/**
	 * Set by the first finish of a page and cleared by onPageStarted and reset, so onPageFinished
	 * and the fallback task cannot both run the finish steps for the same load.
	 */
	boolean mPageFinished = false;

	X5WebLoadEvent(AdaWebview awv) {
		mAdaWebview = awv;
	}

	public void setPageFinishedCallack(OnPageFinishedCallack callack) {
		mPageFinishedCallack = callack;
	}

	public void setDcloudwebviewclientListener(IDCloudWebviewClientListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// destroy sets mAdaWebview to null, so any event that comes after destroy does nothing.
		if (mAdaWebview == null) return;
		mPageFinished = false;
		((X5WebView) view).onPageStarted();
		((X5WebView) view).setUrlStr(url);
		// State 0 here and state 1 in pageFinished tell the webview when a load starts and when it
		// ends.
		mAdaWebview.dispatchWebviewStateEvent(0, url);
		mAdaWebview.mFrameView.dispatchFrameViewEvents("loading", url);
		if (mListener != null) {
			mListener.onPageStarted(url);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		pageFinished(view, url);
	}

	/**
	 * Runs once per page: tells the runtime, runs the pending plus data and preloaded script, then
	 * calls the callback and the listener.
	 */
	private void pageFinished(WebView view, String url) {
		// This guard keeps the finish steps to one run per load, whichever of the event and the
		// fallback comes first.
		if (mAdaWebview == null || mPageFinished) return;
		mPageFinished = true;
		// A finish that arrives in time drops the pending fallback, so the fallback no longer
		// needs to run.
		mHandler.removeCallbacks(mTimeoutTask);
		Logger.i(TAG, "onPageFinished url=" + url);
		mAdaWebview.dispatchWebviewStateEvent(1, url);
		mAdaWebview.mFrameView.dispatchFrameViewEvents("loaded", url);
		// Both scripts stay stored until reset, so each later finish runs them again in the newly
		// loaded page.
		if (mPlusDataJs != null) {
			view.loadUrl("javascript:" + mPlusDataJs);
		}
		if (mPreloadJs != null) {
			view.loadUrl("javascript:" + mPreloadJs);
		}
		if (mPageFinishedCallack != null) {
			mPageFinishedCallack.onLoad(url);
		}
		if (mListener != null) {
			mListener.onPageFinished(url);
		}
	}

	/**
	 * If the page has not finished in time, the finish handling runs anyway.
	 */
	public void listenPageFinishTimeout(final WebView view, final String url, String feature) {
		// Each new request replaces the earlier fallback, so only one fallback, for the latest
		// url, is ever pending.
		mHandler.removeCallbacks(mTimeoutTask);
		mTimeoutTask = new Runnable() {
			@Override
			public void run() {
				Logger.i(TAG, "page finish timeout url=" + url + " feature=" + feature);
				pageFinished(view, url);
			}
		};
		mHandler.postDelayed(mTimeoutTask, PAGE_FINISH_TIMEOUT);
	}

	/**
	 * The plus data runs in the page now and again after the next page finishes.
	 */
	public void onUpdatePlusData(WebView view, String url, String plusDataJs) {
		mPlusDataJs = plusDataJs;
		view.loadUrl("javascript:" + plusDataJs);
	}

	public void onPreloadJSContent(WebView view, String url, String jsContent) {
		// The script is only stored here; it first runs in the page at the next finish.
		mPreloadJs = jsContent;
	}

	/**
	 * This client shows no block dialog of its own, so there is nothing to close.
	 */
	public void closeWap2AppBlockDialog(boolean blockPage) {
	}

	public void reset() {
		// The fallback is cancelled first so that it cannot finish a page after the state has been
		// cleared.
		mHandler.removeCallbacks(mTimeoutTask);
		mPlusDataJs = null;
		mPreloadJs = null;
		mPageFinished = false;
	}

	public void destroy() {
		reset();
		mTimeoutTask = null;
		// With the webview gone, the guards in onPageStarted and pageFinished turn every later
		// event into a no-op.
		mAdaWebview = null;
		mPageFinishedCallack = null;
		mListener = null;
	}
}
