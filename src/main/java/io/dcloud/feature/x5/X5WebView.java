/*
 * Wraps the X5 engine's WebView so that an AdaWebview can load pages, run scripts, manage cookies
 * and cache, handle keys and offer downloads through the DCWebView interface. A constructor must
 * run first, then init(), which applies settings, the user agent, cookies and debugging and
 * attaches X5WebJsEvent and X5WebLoadEvent. Touch and scroll callbacks from the engine arrive
 * through mWebViewClientExtension, which forwards them to CallbackClient. CallbackClient calls the
 * matching super_ methods and adds touchstart events, bottom-of-page detection and fading of a
 * transparent title bar. A picture listener reports the first real rendering once per page start,
 * and destroyWeb() detaches the listeners and drops the references.
 */
package io.dcloud.feature.x5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.dcloud.android.v4.widget.IRefreshAble;
import com.dcloud.android.widget.SlideLayout;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewCallbackClient;
import com.tencent.smtt.sdk.WebViewClient;

import dc.squareup.HttpConstants;

import io.dcloud.IKeyHandler;
import io.dcloud.PdrR;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.DHInterface.IDCloudWebviewClientListener;
import io.dcloud.common.DHInterface.ILoadCallBack;
import io.dcloud.common.DHInterface.INativeView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.ITitleNView;
import io.dcloud.common.DHInterface.IVideoPlayer;
import io.dcloud.common.adapter.io.DHFile;
import io.dcloud.common.adapter.ui.AdaContainerFrameItem;
import io.dcloud.common.adapter.ui.AdaFrameView;
import io.dcloud.common.adapter.ui.AdaWebview;
import io.dcloud.common.adapter.ui.CustomeizedInputConnection;
import io.dcloud.common.adapter.ui.ReceiveJSValue;
import io.dcloud.common.adapter.ui.webview.DCWebView;
import io.dcloud.common.adapter.ui.webview.OnPageFinishedCallack;
import io.dcloud.common.adapter.ui.webview.WebResUtil;
import io.dcloud.common.adapter.ui.webview.WebViewFactory;
import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.common.adapter.util.DownloadUtil;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.MobilePhoneModel;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.DialogUtil;
import io.dcloud.common.util.LoadAppUtils;
import io.dcloud.common.util.NotificationUtil;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.TitleNViewUtil;
import io.dcloud.feature.internal.sdk.SDK;
import io.dcloud.feature.webviewx5.R;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class X5WebView extends WebView implements DCWebView, DownloadListener, IRefreshAble.OnRefreshListener {
	
	/**
	 * Dispatches a DOM event named plusscrollbottom on document; onScrollChanged runs it each time
	 * isReadyForPullUp reports that the bottom was newly reached.
	 */
	static final String PLUSSCROLLBOTTOM_JS_TEMPLATE = "(function(){var e = document.createEvent('HTMLEvents');var evt = 'plusscrollbottom';e.initEvent(evt, false, true);document.dispatchEvent(e);})();";
	static final String TAG = "webview";
	
	/**
	 * Raw screen coordinates of the last ACTION_DOWN seen over a special child in
	 * onInterceptTouchEvent, used to measure how far a later move has dragged.
	 */
	float mLastMotionX;
	float mLastMotionY;
	
	/**
	 * Built by initUserAgent and then also handed to HttpConstants, so native requests send the
	 * same string as the page.
	 */
	String mUserAgent = null;
	AdaWebview mAdaWebview = null;
	X5WebLoadEvent mWebLoadEvent = null;
	X5WebJsEvent mWebJsEvent = null;
	String mUrl = null;
	/**
	 * Display density, set by every constructor; it turns the content height, which is in CSS
	 * pixels, into device pixels, and turns the status bar height into CSS pixels for the user
	 * agent.
	 */
	float mScale = 0.0f;
	Context mContext = null;
	String mBaseUrl = null;
	/**
	 * Taken from getSettings() while fields initialise, before any constructor body runs;
	 * destroyWeb sets it to null.
	 */
	WebSettings webSettings = getSettings();
	
	/**
	 * Set in init only if CookieManager could be obtained; while it is null, the cookie methods do
	 * nothing and getCookie returns null.
	 */
	CookieManager cm = null;
	
	/**
	 * The previous offset passed to isReadyForPullUp, compared with mContentHeight to spot the
	 * move onto the bottom.
	 */
	private int mLastScrollY = 0;
	/**
	 * Despite the name, this holds the previous maximum scroll offset (content height in pixels
	 * minus view height), not the content height.
	 */
	private int mContentHeight = 0;
	private int mThreshold = 2; // we need this many pixels left before bottom,
								// before we trigger
	private int mThresholdTime = 15; // ms
	/**
	 * Time of the previous isReadyForPullUp call; a near-bottom offset counts only if more than
	 * mThresholdTime ms have passed since then.
	 */
	private long mLastScrollTimestamp = 0;
	private String mPageTitle = null;

	/**
	 * Recorded in init from getOverScrollMode on Gingerbread and later; it stays 0 below that
	 * level.
	 */
	int mDefaultOverScrollMode = 0;
	/**
	 * Chosen by setWebViewCacheMode and applied in init and by webReload(false); webReload(true)
	 * overrides it with no-cache without changing this field.
	 */
	private int mCacheMode = WebSettings.LOAD_DEFAULT;
	/**
	 * Set by every touch that CallbackClient.onTouchEvent sees and cleared whenever loadUrl gets a
	 * non-javascript URL, so checkOverrideUrl can require a touch since the last page load.
	 */
	private boolean didTouch = false;
	/**
	 * init passes this to mWebLoadEvent only once, so a listener set after init stays in this
	 * field and does not reach the load client.
	 */
	private IDCloudWebviewClientListener mDcloudwebviewclientListener;
	
	@Override
	public boolean isDidTouch() {
		return didTouch;
	}

	@Override
	public void setDidTouch(boolean didTouch) {
		this.didTouch = didTouch;
	}

	/**
	 * Guards the rendering notification in invalidatePicture so it fires once per page;
	 * onPageStarted clears it.
	 */
	boolean isToInvalidate = false;

	@Override
	public void onPageStarted() {
		isToInvalidate = false;
	}

	/**
	 * Fills its bounds with the background colour, then strokes a 3-pixel rectangle in the second
	 * colour around them; alpha and colour filter affect only the stroke paint.
	 */
	static class BorderDrawable extends Drawable {
		Paint mPaint = new Paint();
		int mBackgroundColor;

		BorderDrawable(int backgroundColor, int color) {
			mBackgroundColor = backgroundColor;
			mPaint.setColor(color);
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawColor(mBackgroundColor);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(3);
			canvas.drawRect(getBounds(), mPaint);
		}

		@Override
		public void setAlpha(int alpha) {
			mPaint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			mPaint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}

	/**
	 * Each new picture re-attaches the callback client and client extension, then checks whether
	 * the page has really rendered. It counts when the content height in pixels exceeds the view
	 * height, or at least equals it once load progress is past 60. It then sends state event 6 and
	 * a "rendering" frame event with the content height in CSS pixels. Errors are swallowed so
	 * drawing is never interrupted.
	 */
	private void invalidatePicture() {
		this.setPictureListener(new PictureListener() {

			@SuppressLint("NewApi")
			@SuppressWarnings({ "deprecation" })
			@Override
			public void onNewPicture(WebView view, Picture picture) {
				try {
					X5WebView.this.setWebViewCallbackClient(mCallbackClient);
					if (getX5WebViewExtension() != null) {
						getX5WebViewExtension().setWebViewClientExtension(mWebViewClientExtension);
					}
					if (getParent() != null) {
						float currContentHeight = getContentHeight() * mScale;
						// Example: content height 800 at density 2 gives 1600 pixels against a
						// 1500-pixel view, so the event fires; with a 1600-pixel view it fires
						// only once progress exceeds 60.
						if (currContentHeight > 0 && ((currContentHeight > getHeight()) || (mAdaWebview.mProgress > 60 && currContentHeight >= getHeight())) && !isToInvalidate) {
							mAdaWebview.dispatchWebviewStateEvent(6, getContentHeight());
							mAdaWebview.mFrameView.dispatchFrameViewEvents("rendering", getContentHeight());
							isToInvalidate = true;
						}
					}

				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Sets the activity window to a translucent format and counts the webview in
	 * BaseInfo.s_Webview_Count.
	 */
	public X5WebView(Context context, AdaWebview webView) {
		super(context);
		mScale = this.getContext().getResources().getDisplayMetrics().density;

		Activity activity = webView.getActivity();
		activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		mContext = context.getApplicationContext();
		BaseInfo.s_Webview_Count++;
		mAdaWebview = webView;
		invalidatePicture();
	}

	/**
	 * Counts the webview like the first constructor but leaves the window format alone and stores
	 * a client listener for init to hand on.
	 */
	public X5WebView(Context context, AdaWebview webView, IDCloudWebviewClientListener listener) {
		super(context);
		mScale = this.getContext().getResources().getDisplayMetrics().density;

		mContext = context.getApplicationContext();
		BaseInfo.s_Webview_Count++;
		mAdaWebview = webView;
		mDcloudwebviewclientListener = listener;
		invalidatePicture();
	}
	/**
	 * Stores a page-finished callback for init to pass to X5WebLoadEvent; unlike the other
	 * constructors it does not touch the webview count.
	 */
	public X5WebView(Context context, AdaWebview webView, OnPageFinishedCallack cb) {
		super(context);
		Logger.d("WebViewImpl");

		mContext = context.getApplicationContext();
		mAdaWebview = webView;
		mPageFinishedCallack = cb;
		mScale = this.getContext().getResources().getDisplayMetrics().density;
		invalidatePicture();
	}

	/**
	 * Samples a thin strip of the rendered view and asks PlatformUtil whether it is blank.
	 * "center" takes a one-pixel row at half height, "top" a row 20 suitable pixels down, and
	 * "bottom" a row 25 up from the bottom. Any other value, including "auto", takes a
	 * 5-pixel-wide column at half width over the full height. A view that has no width yet reports
	 * true without sampling.
	 */
	@Override
	public boolean checkWhite(String color) {
		if (getView().getWidth() <= 0) {
			return true;
		}
		Rect rect;
		if (color.equals("center")) {
			int height = getHeight() / 2;
			rect = new Rect(0, height, getView().getWidth(), height + 1);
		} else if (color.equals("top")) {
			int topBlank = DeviceInfo.getDeivceSuitablePixel(mAdaWebview.getActivity(), 20);
			rect = new Rect(0, topBlank, getView().getWidth(), topBlank + 1);
		} else if (color.equals("bottom")) {
			int bottomBlank = DeviceInfo.getDeivceSuitablePixel(mAdaWebview.getActivity(), 25);
			rect = new Rect(0, getHeight() - bottomBlank, getView().getWidth(), getHeight() - bottomBlank + 1);
		} else {
			int width = getView().getWidth() / 2;
			rect = new Rect(width, 0, width + 5, getHeight());
		}
		Bitmap bitmap = captureWebView(this, rect);
		if (bitmap == null) {
			return false;
		}
		boolean result = false;
		if (color.equals("auto")) {
			// Whether the page has finished loading is passed inverted, so the helper can judge a
			// still-loading page differently.
			result = PlatformUtil.isWhiteBitmap(bitmap, !mAdaWebview.isLoaded(), true);
		} else {
			result = PlatformUtil.isLineWhiteBitmap(bitmap, !mAdaWebview.isLoaded());
		}
		// The snapshot is used only here, so its pixels are freed at once rather than waiting for
		// the garbage collector.
		bitmap.recycle();
		return result;
	}

	private Bitmap captureWebView(WebView webview, Rect r) {
		// 为返回的bitmap分配空间
		Bitmap snapshot = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.RGB_565);
		// 创建一个canvas，将bitmap作为一个背景
		Canvas canvas = new Canvas(snapshot);
		// 将画布平移到截取区域
		canvas.translate(-r.left, -r.top);

		// 容器中有多个子视图时绘制主视图
		if (mAdaWebview != null && mAdaWebview.obtainFrameView() != null && mAdaWebview.obtainFrameView() instanceof AdaContainerFrameItem && ((AdaContainerFrameItem) mAdaWebview.obtainFrameView()).getChilds().size() > 1) {
			// When the frame holds more than one child view, the frame's main view is drawn
			// instead of this webview, and only if there is one; otherwise the bitmap stays blank.
			if (mAdaWebview.obtainFrameView().obtainMainView() != null) {
				mAdaWebview.obtainFrameView().obtainMainView().draw(canvas);
			}
			return snapshot;
		}

		// Before KitKat the drawing goes through the webview's grandparent view; from KitKat on,
		// the engine's inner view is drawn directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			View realwebview = (View) webview.getParent().getParent();
			realwebview.draw(canvas);
		} else {
			getView().draw(canvas);
		}
		return snapshot;
	}

	/**
	 * Reports whether offset y has just reached the bottom of the page. The bottom limit is
	 * content height times density minus view height. Example: content 1000, density 2 and view
	 * 1800 give a limit of 200. Then y = 200 counts, and y = 199 counts only if more than 15 ms
	 * passed since the previous call. Either way the result is true only if the previous offset
	 * was below the previous limit, so it fires once on arrival.
	 */
	@SuppressLint("Override")
	protected boolean isReadyForPullUp(int y) {
		int scrollY = (int) Math.floor(getContentHeight() * mScale) - getHeight();
		boolean bScrollbar = y >= scrollY;
		long curStamp = System.currentTimeMillis();

		if (!bScrollbar && y >= scrollY - mThreshold)
		{
			if (curStamp - mLastScrollTimestamp > mThresholdTime) {
				bScrollbar = true;
			}
		}

		// 上次没有到底部，这次才到底部时触发
		bScrollbar = bScrollbar && mLastScrollY < mContentHeight;
		// The offset and bottom limit are kept so the next call can tell whether the page was
		// already at the bottom. This stops the event from repeating while it stays there. The
		// time is kept for the near-bottom check.
		mLastScrollY = y;
		mContentHeight = scrollY;
		mLastScrollTimestamp = curStamp;

		return bScrollbar;

	}

	@SuppressLint("NewApi")
	@Override
	public void loadUrl(String url) {
		// Loads to a disposed or detached wrapper are ignored.
		if (mAdaWebview == null || mAdaWebview.isDisposed()) {
			return;
		}
		if (url.startsWith("javascript:")) {
			// From KitKat on, javascript: URLs run through evaluateJavascript with no result
			// wanted and fall back to loadUrl if that throws; below KitKat they fall through to
			// the normal load path.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				try {
					evaluateJavascript(url, null);
				} catch (Throwable e) {
					Logger.e(TAG, "e.getMessage()=="+e.getMessage());
					super.loadUrl(url);
				}
				return;
			}
			
		}else {
			// Only real page loads clear the touch flag, so running scripts does not reset the
			// touchstart condition used by checkOverrideUrl.
			didTouch = false;
		}
		// Headers are looked up by the exact URL string given to putHeads; any difference in the
		// string means no headers are sent.
		HashMap<String, String> heads = mUrlHeads.get(url);
		if (heads != null) {
			super.loadUrl(url, heads);
		} else {
			super.loadUrl(url);
		}
	}
	/**
	 * 通过evaluateJavascript执行脚本，并把结果回调给callBack
	 */
	@SuppressLint("NewApi")
	@Override
	public void evalJSSync(final String url ,final ICallBack callBack){
		// Only javascript: URLs on KitKat or later are run; for anything else the callback is
		// never called. On success it gets status 1 with the script's value, and on failure the
		// script is loaded the old way and the callback gets status 1 with null.
		if (url.startsWith("javascript:")) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				try {
					evaluateJavascript(url, new ValueCallback<String>() {

						@Override
						public void onReceiveValue(String value) {
							if(callBack!=null) {
								callBack.onCallBack(1, value);
							}
						}
					});
				} catch (Throwable e) {
					Logger.e(TAG, "e.getMessage()=="+e.getMessage());
					super.loadUrl(url);
					if(callBack!=null) {
						callBack.onCallBack(1, null);
					}
				}
			}
			
		}
	}

	/**
	 * Produces " StreamApp/1.0", followed by " (channel) " with a trailing space when
	 * BaseInfo.sChannel is set.
	 */
	private static String getStreamAppFlag() {
		String appQualifier = " StreamApp/1.0";
		if(!TextUtils.isEmpty(BaseInfo.sChannel)){
			appQualifier += " (" + BaseInfo.sChannel + ") ";
		}else{
			appQualifier += "";
		}
		return appQualifier;
	}
	
	/**
	 * Builds the user agent from the app config. The engine default is captured once per process
	 * into AdaWebview.sDefalutUserAgent and saved through WebResUtil. The "useragent" value
	 * replaces that default unless "concatenate" is true, in which case it is trimmed and
	 * appended; "funSetUA" true forces replacement. The "h5plus" flag appends Html5Plus/1.0 once,
	 * plus an immersed-status-bar note.
	 */
	void initUserAgent(IApp app){
		String userAgentAppend = app.obtainConfigProperty("useragent");
		boolean bConcatenate = Boolean.parseBoolean(app.obtainConfigProperty("concatenate"));
		if(Boolean.parseBoolean(app.obtainConfigProperty("funSetUA"))){
			bConcatenate = false;
		}
		boolean bH5Plus = Boolean.parseBoolean(app.obtainConfigProperty("h5plus"));
		if(PdrUtil.isEmpty(AdaWebview.sDefalutUserAgent)){
			AdaWebview.sDefalutUserAgent = webSettings.getUserAgentString();
			HashMap<String, String> properties = new HashMap<String, String>(1);
			properties.put("ua", AdaWebview.sDefalutUserAgent);
			WebResUtil.opAdData(getContext(), app.obtainAppId(), "save", properties);
		}
		mUserAgent = AdaWebview.sDefalutUserAgent;
		if(!bConcatenate&&!PdrUtil.isEmpty(userAgentAppend)){
			mUserAgent = userAgentAppend;
		}else if(!PdrUtil.isEmpty(userAgentAppend)){
			userAgentAppend = userAgentAppend.trim();
			mUserAgent += " " + userAgentAppend;
		}
		
		boolean immersed = Boolean.valueOf(app.obtainConfigProperty("immersed"));
		String sImmersed = "";
		if(app.obtainStatusBarMgr() != null && app.obtainStatusBarMgr().checkImmersedStatusBar(mAdaWebview.getActivity(), immersed)){
			// Status bar height is shown in CSS pixels, e.g. 72 pixels at density 3 gives "
			// (Immersed/24.0)".
			sImmersed = " (Immersed/" + DeviceInfo.sStatusBarHeight / mScale + ")";
		}
		if(bH5Plus){
			// Checking for the token first keeps it from being appended twice when the base string
			// already carries it.
			if (mUserAgent.indexOf(" Html5Plus/1.0") < 0) {
				if(BaseInfo.ISAMU && BaseInfo.isBase(getContext())){
					mUserAgent += " Html5Plus/1.0 StreamApp/1.0" + sImmersed;
				}else{
					mUserAgent += " Html5Plus/1.0" + sImmersed;
				}
			}
		}
		Logger.d(TAG, "userAgent=" + mUserAgent);
		// Frames of type 6 keep the engine's own user agent string, while HttpConstants still
		// receives the built one.
		if(mAdaWebview.obtainFrameView().getFrameType() != 6){
			webSettings.setUserAgentString(mUserAgent);
		}
		HttpConstants.setUA(mUserAgent);
	}

	@SuppressLint("NewApi")
	@Override
	public void init() {
		// Returns false, leaving the long press to the engine's default handling, only when the
		// frame allows text selection and no refresh operator is active. Otherwise, and on any
		// error, it consumes the press.
		this.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				boolean ret = true;
				try {
					if (mAdaWebview != null) {
						if ((mAdaWebview.mFrameView.getCircleRefreshView() == null || !mAdaWebview.mFrameView.getCircleRefreshView().hasRefreshOperator()) && mAdaWebview.mFrameView.obtainFrameOptions().isUserSelect) {
							ret = false;
						}
					}
				} catch (Exception e) {
				}

				return ret;
			}
		});
		// Remote debugging is decided once per process, guarded by the static
		// AdaWebview.setedWebViewData flag.
		if (!AdaWebview.setedWebViewData) {
			boolean useDirectoryPermissionRom = DHFile.hasFile();
			String useEncryption = mAdaWebview.obtainApp().obtainConfigProperty("use_encryption");
			boolean bEncryption = Boolean.parseBoolean(useEncryption);
			boolean isUniv3 = false;
			boolean isuniapp = BaseInfo.isUniAppAppid(mAdaWebview.obtainApp());
			String control = mAdaWebview.obtainApp().obtainConfigProperty("control");
			// isUniv3 is true for apps that are not uni-app and for uni-apps whose "control" is
			// "uni-v3"; a uni-app with an empty control stays false.
			if (!TextUtils.isEmpty(control) && isuniapp) {
				if (control.equals("uni-v3")) {
					isUniv3 = true;
				}
			}else if (!isuniapp) {
				isUniv3 = true;
			}
			// Debugging is turned off when DHFile.hasFile() is false and the build is not debug,
			// is encrypted or is not uni-v3; otherwise it is turned on from KitKat on.
			if (!useDirectoryPermissionRom && ( !BaseInfo.ISDEBUG || bEncryption ||  !isUniv3)) {
				//不启用调试
				setWebContentsDebuggingEnabled(false);
			}else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
				setWebContentsDebuggingEnabled(true);
			}
			AdaWebview.setedWebViewData = true;
		}
		// 设置网络下载监听器
		setDownloadListener(this);

		// 记录默认的越界滚动模式
		if (DeviceInfo.sDeviceSdkVer >= Build.VERSION_CODES.GINGERBREAD) {
			mDefaultOverScrollMode = getOverScrollMode();
		}

		try {
			// The sync manager must exist before CookieManager is used; any failure here leaves cm
			// null, which turns the cookie methods into no-ops.
			CookieSyncManager.createInstance(mContext);
			cm = CookieManager.getInstance();
			if(cm != null) {
				cm.setAcceptThirdPartyCookies(this, true);
				cm.setAcceptCookie(true);
				cm.removeExpiredCookie();
				CookieSyncManager.getInstance().sync();
			}
		} catch (Throwable e) {
			Logger.e("WebViewImpl CookieManager.getInstance Exception ="+e);
		}

		// The frame's own initialisation runs before the app's base URL and user agent are read
		// from it.
		mAdaWebview.obtainFrameView().onInit();
		final IApp app = mAdaWebview.obtainFrameView().obtainApp();

		mBaseUrl = app.obtainWebviewBaseUrl();
		setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
		// A process-wide custom user agent, when set, replaces the whole initUserAgent build,
		// including the HttpConstants update.
		if(AdaWebview.sCustomUserAgent != null){
			webSettings.setUserAgentString(AdaWebview.sCustomUserAgent);
		} else {
			initUserAgent(app);
		}

		// Uses the getter so a cache mode chosen before init is applied here.
		WebViewFactory.setFileAccess(webSettings, app, true);
		
		webSettings.setDefaultTextEncodingName("GB2312");
		// 设置控制缩放按钮不显示
		webSettings.setDisplayZoomControls(false);
		// 设置Web视图缓存模式
		webSettings.setCacheMode(getCacheMode());
		// 普通布局
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// 不保存密码
		webSettings.setSavePassword(false);
		// 不保存表单数据
		webSettings.setSaveFormData(false);
		// 启用javascript支持
		webSettings.setJavaScriptEnabled(true);
		// 支持通过JS打开新窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		boolean bZoomControl = mAdaWebview.mFrameView.obtainFrameOptions().scalable;
		
		webSettings.supportZoom();
		// 设置可以支持缩放
		webSettings.setBuiltInZoomControls(bZoomControl);
		webSettings.setSupportZoom(bZoomControl);
		// 设置自适应屏幕，两者合用
		webSettings.setUseWideViewPort(true);
		// Overview mode is left unset on Meizu devices; initScalable applies the same rule.
		if (!Build.BRAND.equalsIgnoreCase(MobilePhoneModel.MEIZU)) {
			webSettings.setLoadWithOverviewMode(true);
		}
		// 设置数据库缓存路径
		webSettings.setDatabasePath(mAdaWebview.obtainFrameView().obtainApp().obtainAppWebCachePath());
		// 缓存API
		webSettings.setAppCacheEnabled(true);
		// 设置appcache缓存文件存在路径
		webSettings.setAppCachePath(mAdaWebview.obtainFrameView().obtainApp().obtainAppWebCachePath());
		// 设置H5结构性存储
		webSettings.setDatabaseEnabled(true);
		// Storage quota comes from the app's own SharedPreferences under "maxSize"; 0, the default
		// when absent, leaves the engine's size unchanged.
		if(DeviceInfo.sDeviceSdkVer >= Build.VERSION_CODES.ECLAIR_MR1){
			String appid = mAdaWebview.obtainFrameView().obtainApp().obtainAppId();
			SharedPreferences sp = mContext.getSharedPreferences(appid, Context.MODE_PRIVATE);
			long maxCacheSize = sp.getLong("maxSize", 0);
			// 设置具有存储功能
			webSettings.setDomStorageEnabled(true);
			// 设置缓存大小
			if(maxCacheSize != 0){
				webSettings.setAppCacheMaxSize(maxCacheSize);
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// 媒体播放不需要用户手势
			webSettings.setMediaPlaybackRequiresUserGesture(false);
		}
		// 启用地理定位
		webSettings.setGeolocationEnabled(true);
		// 设置地理定位路径
		webSettings.setGeolocationDatabasePath(mAdaWebview.obtainFrameView().obtainApp().obtainAppWebCachePath());
		// The chrome client and the load client both hold the AdaWebview; the load client also
		// gets the page-finished callback and any listener stored before this point.
		mWebJsEvent = new X5WebJsEvent(mAdaWebview);
		setWebChromeClient(mWebJsEvent);
		mWebLoadEvent = new X5WebLoadEvent(mAdaWebview);
		mWebLoadEvent.setPageFinishedCallack(mPageFinishedCallack);
		if(!PdrUtil.isEmpty(mDcloudwebviewclientListener)) {
			mWebLoadEvent.setDcloudwebviewclientListener(mDcloudwebviewclientListener);
		}
		// Goes through the override below, which accepts only X5WebLoadEvent or null.
		setWebViewClient(mWebLoadEvent);
		ReceiveJSValue.addJavascriptInterface(mAdaWebview);
		// Only apps that are not uni-app take focus at init.
		if(!BaseInfo.isUniAppAppid(mAdaWebview.obtainApp())) {
			requestFocus();
		}
		setClickable(true);
		// Runs last, after the JavaScript bridge for AdaWebview has been registered.
		removeUnSafeJavascriptInterface();
	
	}

	@Override
	public String getUrlStr() {
		return mUrl;
	}

	@Override
	public String getBaseUrl() {
		return mBaseUrl;
	}

	@Override
	public void setUrlStr(String urlStr) {
		mUrl = urlStr;
	}
	
	@Override
	public int getCacheMode(){
		return mCacheMode;
		
	}
	
	/**
	 * Maps the four names to engine cache modes; an unknown name keeps the previous mode, which is
	 * still reapplied.
	 */
	@Override
	public void setWebViewCacheMode(String cacheMode) {
		if(cacheMode.equals("default")){
			// 根据cache-control决定是否从网络上取数据。 
			mCacheMode = WebSettings.LOAD_DEFAULT;
		}else if(cacheMode.equals("cacheElseNetwork")){
			// 有缓存时读取缓存数据，否则从网络获取
			mCacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK;
		}else if(cacheMode.equals("noCache")){
			// 不使用缓存，只从网络获取数据. 
			mCacheMode = WebSettings.LOAD_NO_CACHE;
		}else if(cacheMode.equals("cacheOnly")){
			// 不使用网络，只读取本地缓存数据 
			mCacheMode = WebSettings.LOAD_CACHE_ONLY;
		}
		webSettings.setCacheMode(mCacheMode);
	}
	private OnPageFinishedCallack mPageFinishedCallack;
	/**
	 * Any client other than X5WebLoadEvent is silently ignored, so page-load handling always stays
	 * in the class set by init; null is let through so destroyWeb can detach it.
	 */
	@Override
	public void setWebViewClient(WebViewClient client){
		if (client instanceof X5WebLoadEvent || client == null) {
			super.setWebViewClient(client);
		}
	}
	/**
	 * Only on API 11 to 16, it looks up removeJavascriptInterface by reflection and removes each
	 * listed name in turn; errors are printed and ignored.
	 */
	@SuppressLint("NewApi")
	private void removeUnSafeJavascriptInterface() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Method method = this.getClass().getMethod("removeJavascriptInterface", String.class);
				String[] interfaceNames = new String[] { "searchBoxJavaBridge_", "accessibility", "ccessibilityaversal" };
				for (int i = 0; i < interfaceNames.length; i++) {
					method.invoke(this, interfaceNames[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when either the Content-Disposition or the URL contains ".apk" in any letter case; the
	 * disposition may be empty or null.
	 */
	public boolean checkApkUrl(String url, String contentDisposition) {		
		if (!TextUtils.isEmpty(contentDisposition) && contentDisposition.toLowerCase().contains(".apk")) {
			return true;
		}
		if (url.toLowerCase().contains(".apk")) {
			return true;
		}
		return false;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

		Logger.i(TAG, "onDownloadStart " + url + "userAgent= " + userAgent + "contentDisposition= " + contentDisposition + "mimetype= " + mimetype + "contentLength= " + contentLength);
		try {
			Context context = getContext();
			
			if (DeviceInfo.sDeviceSdkVer <= Build.VERSION_CODES.FROYO) {
				Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
				context.startActivity(viewIntent);
				return;
			}
			if(!( context instanceof Activity)){
				return;
			}
			final String name = PdrUtil.getDownloadFilename(contentDisposition, mimetype, url);
			String msg = context.getString(R.string.dcloud_common_download_do_file) + name;
			// Size is shown in MB rounded half-up to two places, e.g. 1,500,000 bytes / 1,048,576
			// = 1.43; unknown sizes (zero or less) add nothing.
			if(0 < contentLength){
				BigDecimal large= new BigDecimal(contentLength);
				BigDecimal base = new BigDecimal(1024*1024);
				float size = large.divide(base,2,RoundingMode.HALF_UP).floatValue();
				msg += "【" + size + "MB】";
			}
			final Activity activity = (Activity)context;
			final String downloadString = PdrR.getStringValve(context, "dcloud_common_download");
			final String cancelString = PdrR.getStringValve(context, "dcloud_common_cancel");
			final OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					downloadFile(getContext(), name, mAdaWebview.getAppName(), url, mimetype, null);
				}
			};
			int width = context.getResources().getDisplayMetrics().widthPixels;
			int dialogWidth = (int)(0.9*width);
			DialogUtil.showAlertDialog(activity, msg, downloadString, cancelString, clickListener, null, null, null, false, 0, Gravity.BOTTOM, dialogWidth);
			
			return;
		} catch(Exception e) {
			Logger.w(TAG + " onDownloadStart", e);
		}
		Logger.e(TAG, "browser will download url="+url);
		try {
			Intent browserIntent = new Intent("android.intent.action.VIEW");
			browserIntent.setData(Uri.parse(url));
			mAdaWebview.getActivity().startActivity(browserIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the download into the Download folder under the device root and returns
	 * DownloadUtil's result. A null argument, status -1 and null context together mean failure,
	 * which posts a failure notification. Otherwise a given callBack gets status 0 with an intent
	 * that opens the file, and a "true" reply ends handling. With no runtime mode set, a
	 * completion notification follows.
	 */
	long downloadFile(final Context context, final String fileName, final String appName, final String url, final String mimetype, final ILoadCallBack callBack) {
		
		final String downloadDirPath = DeviceInfo.sDeviceRootDir + "/Download/";
		return DownloadUtil.getInstance(context).startRequest(context, url, mimetype, downloadDirPath, fileName, new ILoadCallBack() {

			@Override
			public Object onCallBack(final int status, final Context pContext, Object pArgs) {
				SDK.IntegratedMode mode = BaseInfo.sRuntimeMode;
				if (pArgs == null && status == -1 && pContext == null) {
					Intent intent = new Intent();
					NotificationUtil.showNotification(context, appName, context.getString(R.string.dcloud_common_download_failed) + " " + fileName, intent, -1, -1, intent.hashCode(), true);
					return null;
				}
				if (callBack != null) {
					String filePath = String.valueOf(pArgs);
					String mimeType = PdrUtil.getMimeType(filePath);
					if (filePath.startsWith("file://")) {
						filePath = filePath.substring(7);
					}
					
					if (filePath.startsWith("content://")) {
						ContentResolver resolver = context.getContentResolver();
						Uri uri = Uri.parse(filePath);
						filePath = PlatformUtil.getFilePathFromContentUri(uri, resolver);
						mimeType = PdrUtil.getMimeType(filePath);
					}
					
					Intent openIntent = LoadAppUtils.getDataAndTypeIntent(context, filePath, mimeType);

					Object result = callBack.onCallBack(0, pContext, openIntent);
					if ("true".equals(String.valueOf(result))) {
						return null;
					}
				}
				if (mode == null) {
					String filePath = String.valueOf(pArgs);
					String mimeType = PdrUtil.getMimeType(filePath);
					if (filePath.startsWith("file://")) {
						filePath = filePath.substring(7);
					}
					
					if (filePath.startsWith("content://")) {
						ContentResolver resolver = context.getContentResolver();
						Uri uri = Uri.parse(filePath);
						filePath = PlatformUtil.getFilePathFromContentUri(uri, resolver);
						mimeType = PdrUtil.getMimeType(filePath);
					}
					
					File downloadedFile = new File(filePath);
					Intent intent = LoadAppUtils.getDataAndTypeIntent(context, filePath, mimeType);
					// Downloaded APKs whose icon is a bitmap get a system notification with that
					// icon. The callBack may supply the PendingIntent by answering status -1;
					// otherwise a one-shot activity intent is used.
					if (downloadedFile.exists() && downloadedFile.getName().toLowerCase().endsWith(".apk")) {
						try {
							PlatformUtil.APKInfo info = PlatformUtil.getApkFileInfo(context, filePath);
							Drawable icon = info.mIcon;
							String apkAppName = info.mAppName;
							if (icon instanceof BitmapDrawable) {
								Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
								String apkFileName = downloadedFile.getName();
								PendingIntent pi = null;
								if (callBack != null) {
									Object result = callBack.onCallBack(-1, pContext, intent);
									// 接受PendingIntent作为处理方式
									if (result instanceof PendingIntent) {
										pi = (PendingIntent) result;
									}
								}
								if (pi == null) {
									pi = PendingIntent.getActivity(context, intent.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT);
								}
								NotificationUtil.createSystemViewNotification(context, apkAppName + " " + context.getString(R.string.dcloud_common_download_complete), bitmap, apkAppName, apkFileName, intent.hashCode(), pi);
								return null;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Reached for files that are not APKs, for icons that are not bitmaps and
					// after an APK info error.
					NotificationUtil.showNotification(context, appName, fileName + " " + context.getString(R.string.dcloud_common_download_complete), intent, -1, -1, intent.hashCode(), true);
				}

				return null;
			}
		});

	}

	@Override
	public String toString() {
		if (mUrl == null || mBaseUrl == null) {
			return super.toString();
		}
		int index = mUrl.indexOf(mBaseUrl);
		StringBuilder builder = new StringBuilder();
		builder.append("<url=");
		if (index >= 0) {
			builder.append(mUrl.substring(mBaseUrl.length()));
		} else {
			builder.append(mUrl);
		}
		builder.append(">;<hashcode=");
		builder.append(this.hashCode());
		builder.append(">");
		return builder.toString();
	}

	/**
	 * Receives the engine's touch and scroll callbacks and forwards each one unchanged to
	 * mCallbackClient; invalidatePicture re-attaches it on every new picture.
	 */
	private IX5WebViewClientExtension mWebViewClientExtension = new ProxyWebViewClientExtension() {
		@Override
        public boolean onTouchEvent(MotionEvent event, View view){
			return mCallbackClient.onTouchEvent(event, view);
	        
	    }
		@Override
        public boolean onInterceptTouchEvent(MotionEvent event, View view){
			return mCallbackClient.onInterceptTouchEvent(event, view);
        }
		
		@Override
        public boolean dispatchTouchEvent(MotionEvent event, View view) {
			return mCallbackClient.dispatchTouchEvent(event, view);
        }
		
		@Override
		public boolean overScrollBy(int deltaX, int deltaY,int scrollX, int scrollY,int scrollRangeX, int scrollRangeY,int maxOverScrollX, int maxOverScrollY,boolean isTouchEvent, View view) {
			return mCallbackClient.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent, view);
			
		}
		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt, View view){
			mCallbackClient.onScrollChanged(l, t, oldl, oldt, view);
			
		}
		@Override
		public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY,
				View view) {
			mCallbackClient.onOverScrolled(scrollX, scrollY, clampedX, clampedY, view);
		}
		@Override
		public void computeScroll(View view) {
			mCallbackClient.computeScroll(view);
		}
	};
	private CallbackClient mCallbackClient = new CallbackClient();
	/**
	 * Each method calls the matching super_ method so the engine keeps its default behaviour, then
	 * adds the wrapper's own handling.
	 */
	class CallbackClient implements WebViewCallbackClient{

		@Override
		public boolean onTouchEvent(MotionEvent event, View view) {
			didTouch = true;
				if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN && !PdrUtil.isEquals(android.os.Build.BRAND, "samsung")) { // 通过来回滚动一像素强制重绘view
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						int scrollY = X5WebView.this.getView().getScrollY();
						X5WebView.this.getView().scrollTo(X5WebView.this.getView().getScrollX(), scrollY + 1);
						X5WebView.this.getView().scrollTo(X5WebView.this.getView().getScrollX(), scrollY);
					}
				}
				// Every ACTION_DOWN sends a touchstart frame event carrying the current content
				// height.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mAdaWebview.mFrameView.dispatchFrameViewEvents("touchstart", X5WebView.this.getContentHeight());
				}
				return X5WebView.this.super_onTouchEvent(event);
		}
		@Override
		public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
				int scrollRangeX, int scrollRangeY, int maxOverScrollX,
				int maxOverScrollY, boolean isTouchEvent, View view) {
			return X5WebView.this.super_overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
		}
		@Override
		public void computeScroll(View view) {
			X5WebView.this.super_computeScroll();
		}
		@Override
		public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY,
				View view) {
			X5WebView.this.super_onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		}
		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
			X5WebView.this.super_onScrollChanged(l, t, oldl, oldt);
			// A callback without any movement is ignored, so neither the bottom check nor the
			// title bar update runs.
			if (t == oldt && l == oldl) {
				return;
			}

			// The bottom-of-page script is not fired while the soft keyboard is shown.
			if (!AndroidResources.sIMEAlive && isReadyForPullUp(t)) {
				Logger.d("onPlusScrollBottom","上拉事件  url="+mAdaWebview.obtainUrl());
				mAdaWebview.executeScript(PLUSSCROLLBOTTOM_JS_TEMPLATE);
			}
			// 标题栏为透明类时渐变显示
			JSONObject titleNView = mAdaWebview.mFrameView.obtainFrameOptions().titleNView;
			if (titleNView != null && titleNView.has("type") && "transparent".equals(titleNView.optString("type"))) {
				int coverage = mAdaWebview.mFrameView.obtainFrameOptions().coverage;
				// 未指定透明显示起始点或当前滚动条位置小于起始点
				if (!(coverage < oldt && coverage < t)) {
					Object titleNViewI = TitleNViewUtil.getTitleNView(mAdaWebview.obtainFrameView().obtainWindowMgr(), mAdaWebview.obtainFrameView().obtainWebView(), mAdaWebview.obtainFrameView(), TitleNViewUtil.getTitleNViewId(mAdaWebview.obtainFrameView()));
					if (titleNViewI instanceof ITitleNView) {
						TitleNViewUtil.updateTitleNViewStatus((ITitleNView) titleNViewI, mAdaWebview.obtainFrameView().obtainWebView(), t, titleNView, coverage);
					}
				}
			}
		}
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev, View view) {
			return X5WebView.this.super_dispatchTouchEvent(ev);
		}
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev, View view) {
			// Over a special child view, a vertical move of more than 20 pixels that exceeds the
			// horizontal move is replayed to onTouchEvent as a DOWN. It then marks a drag, so the
			// webview intercepts the gesture from there on. Note that setAction changes the event
			// object the child will also see.
			if (isChildSpecialView(ev.getX(), ev.getY())) { // 判断触摸点落在可滚动view上取消滚动监听，执行对可滚动view的事件监听
				int action = ev.getActionMasked();
				float x = ev.getRawX();
				float y = ev.getRawY();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						mLastMotionY = y;
						mLastMotionX = x;
						mIsBeingDragged = false;
						break;
					case MotionEvent.ACTION_MOVE:
						float diffX = x - mLastMotionX;
						float diffY = y - mLastMotionY;
						if (Math.abs(diffY) > Math.abs(diffX) && Math.abs(diffY) > 20.0f) { // 垂直滑动 标记已拖动
							ev.setAction(MotionEvent.ACTION_DOWN); // 以DOWN事件重新交给webview处理
							onTouchEvent(ev, view);
							mIsBeingDragged = true;
						}
						break;
				}
				return mIsBeingDragged || X5WebView.this.super_onInterceptTouchEvent(ev);
			}
			return X5WebView.this.super_onInterceptTouchEvent(ev);
		}
		/**
		 * Left empty, so invalidation requests from the engine through this client do nothing.
		 */
		@Override
		public void invalidate() {
		}
		
	}

	@Override
	public void listenPageFinishTimeout(String feature) {
		mWebLoadEvent.listenPageFinishTimeout(this, getUrlStr(), feature);
	}

	@Override
	public void onUpdatePlusData(String plusDataJs) {
		mWebLoadEvent.onUpdatePlusData(this, getUrlStr(), plusDataJs);
	}

	/**
	 * Keyed by exact URL string and read by loadUrl; nothing here removes entries.
	 */
	HashMap<String, HashMap<String, String>> mUrlHeads = new HashMap<String, HashMap<String, String>>();

	@Override
	public void putHeads(String url, HashMap<String, String> heads) {
		mUrlHeads.put(url, heads);
	}

	@Override
	public boolean checkOverrideUrl(JSONObject condition, String url) {
		try {
			if (condition != null) {
				String effect = condition.optString("effect", "instant");
				if ("touchstart".equals(effect) && !isDidTouch()) {
					return false;
				}
				WebView.HitTestResult result = this.getHitTestResult();
				boolean bIsRedirect = result.getType() == WebView.HitTestResult.UNKNOWN_TYPE;
				if("redirect".equalsIgnoreCase(condition.optString("exclude")) && bIsRedirect){
					return false;
				}
				
				String mode = condition.optString("mode");
				// 是否包含
				boolean match = true;
				if (condition.has("match")) { // 匹配正则表达式
					String regex = condition.optString("match");
					match = Pattern.compile(regex).matcher(url).matches();
				}
				if ("allow".equals(mode)) { // 白名单
					match = !match;
				}
				return match;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Children get the key first and the first one to consume it ends dispatch; only then does the
	 * default handling run.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	        // 先分发给子view处理
	        for (int i = 0; i < getChildCount(); i++) {
	            boolean result = getChildAt(i).dispatchKeyEvent(event);
	            if (result) {
	                return result;
	            }
	        }
	        return super.dispatchKeyEvent(event);
	}
	
	@Override
	public int getWebViewScrollY(){
		return getWebScrollY();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the activity handles keys itself, the default handling runs alone.
		if (BaseInfo.USE_ACTIVITY_HANDLE_KEYEVENT) {
			return super.onKeyDown(keyCode, event);
		}
		// The activity must implement IKeyHandler for this cast; it gets the first chance at the
		// key, and default handling runs only if it does not consume it.
		IKeyHandler mIKeyHandler = (IKeyHandler) mAdaWebview.getActivity();
		boolean preventDefault;
		if (event.getRepeatCount() == 0) {
			preventDefault = mIKeyHandler.onKeyEventExecute(ISysEventListener.SysEventType.onKeyDown, keyCode, event);
		} else {
			preventDefault = mIKeyHandler.onKeyEventExecute(ISysEventListener.SysEventType.onKeyDown, keyCode, event);
		}
		if(!preventDefault)
		{
			preventDefault = super.onKeyDown(keyCode, event);
		}
		return preventDefault;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (BaseInfo.USE_ACTIVITY_HANDLE_KEYEVENT) {
			return super.onKeyUp(keyCode, event);
		}
		// Same order as onKeyDown: activity first, default handling only when the key is not
		// consumed.
		IKeyHandler mIKeyHandler = (IKeyHandler) mAdaWebview.getActivity();
		boolean preventDefault = mIKeyHandler.onKeyEventExecute(ISysEventListener.SysEventType.onKeyUp, keyCode, event);
		if(!preventDefault)
		{
			preventDefault = super.onKeyUp(keyCode, event);
		}
		return preventDefault;
	}

	/**
	 * Each pull-to-refresh sends the same dp offset under two event names.
	 */
	@Override
	public void onRefresh(int dpY) {
		mAdaWebview.mFrameView.dispatchFrameViewEvents("pulldownrefreshevent", dpY);
		mAdaWebview.mFrameView.dispatchFrameViewEvents("pullToRefresh", dpY);
	}

	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		// The view is redrawn on attach only when the frame has a circle refresh view.
		if (((AdaFrameView) mAdaWebview.obtainFrameView()).getCircleRefreshView() != null) {
			invalidate();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(mWebJsEvent!=null){
			mWebJsEvent.releaseDefaultVideoPoster();
		}
		// A refresh still running when the view leaves the window is ended, and the chrome
		// client's default video poster is released first.
		if (((AdaFrameView) mAdaWebview.obtainFrameView()).getCircleRefreshView() != null && ((AdaFrameView) mAdaWebview.obtainFrameView()).getCircleRefreshView().isRefreshEnable()) { // 如果循环动画正在播，在离开屏幕时结束刷新
			((AdaFrameView) mAdaWebview.obtainFrameView()).getCircleRefreshView().endRefresh();
		}
	}
	
	private int mEventY = 0;
	private int mEventX = 0;
	private int mTouchSlop = -1;
	/**
	 * Starts true, so until an ACTION_DOWN over a special child resets it, onInterceptTouchEvent
	 * intercepts every touch over such children.
	 */
	private boolean mIsBeingDragged = true;
	/**
	 * Tells whether a touch should be treated as aimed at a native child. When the frame's
	 * checkITypeofAble() is true the answer is false. The scan covers the engine's inner view when
	 * it is the only child, since addView puts extra views there, and otherwise this view. The
	 * first SlideLayout found gives false and the first INativeView gives true. A video player
	 * counts when it does not handle touch itself or contains the point, so the child order
	 * decides the answer.
	 */
	public boolean isChildSpecialView(float x , float y){
		if (mAdaWebview.mFrameView.checkITypeofAble()) {
			return false;
		}
		ViewGroup group = null;
		if (getChildCount() == 1 && getChildAt(0).getClass().getName().endsWith("InnerWebView")){
			group = (ViewGroup)getChildAt(0);
		} else {
			group = this;
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof SlideLayout) {
				return false;
			}
			if (child instanceof INativeView) {
				return true;
			}			
			if (child instanceof IVideoPlayer) {
			    IVideoPlayer video = (IVideoPlayer) child;
			    if(!video.isVideoHandleTouch() || video.isPointInRect(x, y)) {
				return true;
			    }
			}
		}
		return false;
	}
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		Logger.e("AssistantInput", "onCreateInputConnection 00");
		InputConnection myInputConnection = null;
		try {
			myInputConnection = super.onCreateInputConnection(outAttrs);
			if (BaseInfo.AuxiliaryInput && myInputConnection != null) {
				myInputConnection = new CustomeizedInputConnection(mAdaWebview, myInputConnection, outAttrs, AdaWebview.sCustomeizedInputConnection);
				AdaWebview.sCustomeizedInputConnection = (CustomeizedInputConnection) myInputConnection;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return myInputConnection;
	}
	@Override
	public void closeWap2AppBlockDialog(boolean blockPage) {
		mWebLoadEvent.closeWap2AppBlockDialog(blockPage);
	}
	/**
	 * Accepting cookies is re-enabled before each write, and the store is synced right after so
	 * the value persists.
	 */
	@Override
	public void setCookie(final  String  url, final String value){
		if(cm != null){
			cm.setAcceptCookie(true);
			cm.setCookie(url, value);
			CookieSyncManager.getInstance().sync();
		}
	}
	@Override
	public String getCookie(String  url){
		String ret = null;
		if(cm != null){
			ret =cm.getCookie(url);
		}
		return ret;
	}
	@Override
	public void removeAllCookie() {
		if(cm != null){
			cm.removeAllCookie();
		}
	}
	@Override
	public void removeSessionCookie() {
		if(cm != null){
			cm.removeSessionCookie();
		}
	}

	
	@Override
	public void setBlockNetworkImage(boolean block){
		webSettings.setBlockNetworkImage(block);
	}
	
	@Override
	public void setUserAgentString(String  userAgent ){
		webSettings.setUserAgentString(userAgent);
	}
	
	/**
	 * Applies the same zoom and viewport rules that init applies from the frame's scalable option.
	 */
	@Override
	public void initScalable(boolean scalable) {
		webSettings.supportZoom();
		// 设置可以支持缩放
		webSettings.setBuiltInZoomControls(scalable);
		webSettings.setSupportZoom(scalable);
		// 设置自适应屏幕，两者合用
		webSettings.setUseWideViewPort(true);
		if (!Build.BRAND.equalsIgnoreCase(MobilePhoneModel.MEIZU)) {
			webSettings.setLoadWithOverviewMode(true);
		}
	}
	@Override
	public String getUserAgentString() {
		return webSettings.getUserAgentString();
	}
	@Override
	public ViewGroup getWebView() {
		return this;
	}
	@Override
	public IRefreshAble.OnRefreshListener getRefreshListener() {
		return this;
	}
	@Override
	public String getPageTitle() {
		return mPageTitle;
	}
	@Override
	public void setPageTitle(String title) {
			mPageTitle = title;
	}
	@Override
	public float getScale() {
		return mScale;
	}
	/**
	 * The engine's inner view is added to this wrapper itself; every other child goes into the
	 * inner view by reflection, and falls back to this wrapper if that fails.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		View webView = getView();
		if (child == webView) {
			super.addView(child, index, params);
			return;
		}
		try {
			PlatformUtil.invokeMethod(webView, "addView", new Class[] {View.class, Integer.TYPE, ViewGroup.LayoutParams.class}, child, Integer.valueOf(index), params);
		} catch (Exception e) {
			e.printStackTrace();
			super.addView(child, index, params);
		}
	}

	@Override
	public void setDcloudwebviewclientListener(IDCloudWebviewClientListener webviewclientListener) {
		mDcloudwebviewclientListener =  webviewclientListener;
		
	}

	@Override
	public void onPreloadJSContent(String jsContent) {
		mWebLoadEvent.onPreloadJSContent(this, mUrl, jsContent);
	}

	/**
	 * Does not reload the page; it only chooses the cache mode for the next load. A domain reset
	 * also resets the load client and switches to no-cache, and otherwise the stored mode comes
	 * back.
	 */
	@Override
	public void webReload(final boolean resetDomain) {
		if (resetDomain) {
			if (mWebLoadEvent != null) {
				mWebLoadEvent.reset();
			}

			// 设置Web视图缓存模式
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			webSettings.setCacheMode(mCacheMode);
		}
	}

	@Override
	public void destroyWeb() {
		// The engine is destroyed first, then the listeners are detached. The reference clearing
		// below runs only while mAdaWebview is set, so it happens at most once.
		super.destroy();
		this.setWebChromeClient(null);
		this.setWebViewClient(null);
		this.setDownloadListener(null);
		this.setPictureListener(null);
		this.destroyDrawingCache();
		clearDisappearingChildren();
		if(mAdaWebview != null){
			cm = null;
			this.setOnLongClickListener(null);
			mAdaWebview = null;
			mWebLoadEvent.destroy();
			mWebLoadEvent = null;
			mWebJsEvent.mAdaWebview=null;
			mWebJsEvent = null;
			webSettings = null;
			mContext = null;
		}
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
		ActionMode mode;
		// From Honeycomb on, the selection menu callback is wrapped so a search entry can be
		// removed.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			mode = super.startActionMode(new CustomizedSelectActionModeCallback(callback));
		}else{
			mode = super.startActionMode(callback);
		}
		return mode;
	}
	
	public class CustomizedSelectActionModeCallback implements ActionMode.Callback{
		ActionMode.Callback callback;
		public CustomizedSelectActionModeCallback(ActionMode.Callback callback) {
			this.callback = callback;
		}
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			callback.onCreateActionMode(mode, menu);
			int count = menu.size();
		    for (int i = 0; i < count; i++) {
		      MenuItem item = menu.getItem(i);
		      String itemTitle = item.getTitle().toString();
		      if (itemTitle.contains("搜索") || itemTitle.toLowerCase().contains("search") ) {
		    	  menu.removeItem(item.getItemId());
		    	  break;
		      }
		    }
			return true;
		}
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return callback.onPrepareActionMode(mode, menu);
		}
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return callback.onActionItemClicked(mode, item);
		}
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			callback.onDestroyActionMode(mode);
		}
		
	}

	/**
	 * Scroll bars are set on the engine's inner view, when there is one, instead of on this
	 * wrapper.
	 */
	@Override
	public void setHorizontalScrollBarEnabled(boolean enable) {
		if(getView() != null){
			getView().setHorizontalScrollBarEnabled(enable);
		}
	}
 
	@Override
	public void setVerticalScrollBarEnabled(boolean enable) {
		if(getView() != null){
			getView().setVerticalScrollBarEnabled(enable);
		}
	}

}
