/*
 * Handles browser-side events for an X5-based WebView on behalf of one AdaWebview: JavaScript
 * prompt, alert and confirm dialogs, file choosing, load progress, page titles, console output,
 * storage quotas and geolocation permission. A prompt from an allowed URL whose default value
 * starts with "pdr:" or "sync:" is treated as a JS-to-native call and routed to AdaWebview; any
 * other prompt shows a native dialog. File choosing stores the page's callback in a field, opens a
 * FileChooseDialog and waits for an onActivityResult system event to deliver the chosen URIs.
 * Progress and title events update AdaWebview state and are passed on to its frame view.
 */
package io.dcloud.feature.x5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.ITitleNView;
import io.dcloud.common.adapter.ui.AdaWebview;
import io.dcloud.common.adapter.ui.FileChooseDialog;
import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.PermissionUtil;
import io.dcloud.common.constant.StringConst;
import io.dcloud.common.util.AppConsoleLogUtil;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.JSONUtil;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.TitleNViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * X5 内核的网页 js 事件响应
 *  */

public class X5WebJsEvent extends com.tencent.smtt.sdk.WebChromeClient {
	static final String TAG = "webview";
	/**
	 * File chooser currently shown; the result listener dismisses it when a result arrives and
	 * reads its uris list for request code 2.
	 */
	FileChooseDialog dialog;
	/**
	 * Created once and reused by every alert; each onJsAlert overwrites its mResult, so it always
	 * answers the most recent alert.
	 */
	DialogListener mListener = null;

	AdaWebview mAdaWebview = null;

	/**
	 * Pending file-chooser callbacks: the single-URI form comes from openFileChooser, the array
	 * form from onShowFileChooser, and each request sets one and nulls the other. The result code
	 * prefers the array form when both are checked.
	 */
	ValueCallback<Uri> mUploadMessage;
	ValueCallback<Uri[]> mUploadMessage21Level;


	/**
	 * Resets the shared progress value to 0 so the new client starts from no progress.
	 */
	X5WebJsEvent(AdaWebview awv) {
		mAdaWebview = awv;
		mAdaWebview.mProgressIntValue = 0;
	}


	private boolean isCallbackId(String javaScriptResult) {
		if (javaScriptResult == null) {
			return false;
		}
		return javaScriptResult.startsWith("plus");
	}


	/**
	 * 处理Message信息
	 *
	 * @param result
	 * @param pView
	 * @param service
	 * @param action
	 * @param result_str
	 * @param sync
	 */
	private void handleMessage(final JsPromptResult result, AdaWebview pView, String service, String action, String result_str, boolean sync) {
		// The prompt's message text carries the call arguments as a JSON array; execScript's
		// return value is handed to confirm(), which makes it the return value of the page's
		// prompt() call.
		JSONArray sendArray = JSONUtil.createJSONArray(result_str);
		result.confirm(mAdaWebview.execScript(service, action, sendArray, sync));
	}


	/** Only the app's own pages, local files or pages under its base URL, may call native services. */
	private boolean isUrlWhiteListed(String url) {
		// Accepts file: URLs, plus URLs starting with the app's webview base URL; a null URL is
		// never accepted, and a null base URL leaves only file: URLs accepted.
		String baseUrl = mAdaWebview.obtainApp().obtainWebviewBaseUrl();
		return url != null && (url.startsWith("file:") || baseUrl != null && url.startsWith(baseUrl));
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
		if (mAdaWebview != null) {
			//JS调用Native
			boolean isWhiteListed = isUrlWhiteListed(url);
			// The default value has the form "pdr:" followed by a JSON array [service, action,
			// sync]; length > 3 keeps substring(0, 4) in range.
			if (isWhiteListed && defaultValue != null && defaultValue.length() > 3 && defaultValue.substring(0, 4).equals("pdr:")) {
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(defaultValue.substring(4));
					String service = jsonArray.getString(0);
					String action = jsonArray.getString(1);
					boolean sync = jsonArray.getBoolean(2);

					handleMessage(result, mAdaWebview, service, action, message, sync);
				} catch (JSONException e) {
					// When unescaping \" changes the value, the payload was string-encoded:
					// unescape both strings, strip the outer quote pair and retry. Example:
					// pdr:"[\"s\",\"a\",true]" becomes pdr:["s","a",true]. When unescaping changes
					// nothing, the payload is malformed and the prompt is cancelled.
					if (!PdrUtil.isEquals(defaultValue, defaultValue.replace("\\\"", "\""))) {
						message = message.replace("\\\"", "\"");
						message = message.substring(1, message.length() - 1);
						defaultValue = defaultValue.replace("\\\"", "\"").substring(4);
						defaultValue = "pdr:" + defaultValue.substring(1, defaultValue.length() - 1);
						onJsPrompt(view, url, message, defaultValue, result);
					} else {
						e.printStackTrace();
						Logger.e(TAG, "onJsPrompt js->native message=" + message + ";defaultValue=" + defaultValue);
						result.cancel();
					}
				}
				// Returning true tells the WebView the prompt was handled, so it shows no dialog
				// of its own; result has already been confirmed or cancelled above.
				return true;
			} else if (mAdaWebview.mReceiveJSValue_android42 != null && isWhiteListed && defaultValue != null && defaultValue.length() > 5 && defaultValue.substring(0, 5).equals("sync:")) {
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(defaultValue.substring(5));
					String service = jsonArray.getString(0);
					String action = jsonArray.getString(1);

					// The bridge's return string becomes the value the page's prompt() call
					// returns.
					result.confirm(mAdaWebview.mReceiveJSValue_android42.__js__call__native__(service, action));
				} catch (JSONException e) {
					// Same escaped-quote retry as the "pdr:" branch, keeping the "sync:" prefix.
					if (!PdrUtil.isEquals(defaultValue, defaultValue.replace("\\\"", "\""))) {
						message = message.replace("\\\"", "\"");
						message = message.substring(1, message.length() - 1);
						defaultValue = defaultValue.replace("\\\"", "\"").substring(5);
						defaultValue = "sync:" + defaultValue.substring(1, defaultValue.length() - 1);
						onJsPrompt(view, url, message, defaultValue, result);
					} else {
						e.printStackTrace();
						Logger.e(TAG, "onJsPrompt js->native message=" + message + ";defaultValue=" + defaultValue);
						result.cancel();
					}
				}
				return true;
			} else {
				//处理prompt对话框
				final AlertDialog dlg = new AlertDialog.Builder(mAdaWebview.getActivity()).create();
				dlg.setMessage(message);
				dlg.setTitle(mAdaWebview.getAppName());
				final EditText input = new EditText(mAdaWebview.getActivity());
				if (defaultValue != null) {
					input.setText(defaultValue);
					// Pre-selects the whole default text so typing replaces it.
					input.setSelection(0, defaultValue.length());
					DeviceInfo.showIME(input);
				}
				dlg.setView(input);
				dlg.setButton(StringConst.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String value = input.getText().toString();
						result.confirm(value);
					}
				});
				dlg.setButton2(StringConst.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				//输入法弹起情况下按back键不能关闭对话框。支持键盘BACK事件。
				dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Back is consumed here only when the IME flag says the keyboard is down;
						// otherwise returning false lets the key go to the keyboard first.
						if (!AndroidResources.sIMEAlive && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
							dlg.dismiss();
							result.cancel();
							return true;
						}
						return false;
					}
				});

				dlg.show();
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {
		// A native alert is shown only when there is an app name to use as its title; otherwise
		// the SDK's default alert handling runs.
		if (mAdaWebview != null&&!PdrUtil.isEmpty(mAdaWebview.getAppName())) {
			final AlertDialog mAlert = new AlertDialog.Builder(mAdaWebview.getActivity()).create();
			mAlert.setTitle(mAdaWebview.getAppName());
			mAlert.setMessage(message);

			if (mListener == null) {
				mListener = new DialogListener();
			}
			// Binds this alert's result to the shared OK listener; cancel() ends the alert because
			// alert() returns nothing to the page.
			mListener.mResult = result;
			mAlert.setButton(StringConst.getString(android.R.string.ok),
					mListener);
			mAlert.setCanceledOnTouchOutside(false);
			mAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
									 KeyEvent event) {
					// Back acts on key-up here, while the prompt and confirm dialogs act on
					// key-down.
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							result.cancel();
							mAlert.dismiss();
							return true;
						}
					}
					return false;
				}
			});
			mAlert.show();
			return true;
		} else {
			return super.onJsAlert(view, url, message, result);
		}

	}

	/**
	 * OK handler for alerts; mResult must be assigned before the dialog is shown, and it is
	 * replaced by each new alert.
	 */
	class DialogListener implements DialogInterface.OnClickListener {
		JsResult mResult = null;

		public void onClick(DialogInterface dialog, int whichButton) {
			mResult.cancel();
		}
	}

	/**
	 * 只是处理 webview 页面刷出 的confirm 处理。
	 *
	 * @see DialogInterface.OnClickListener
	 */
	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			final JsResult result) {
		// Same app-name condition as alerts; if building or showing the dialog throws, the SDK's
		// default confirm handling runs instead.
		if (mAdaWebview != null&&!PdrUtil.isEmpty(mAdaWebview.getAppName())) {

			try {

				final AlertDialog dlg = new AlertDialog.Builder(mAdaWebview.getActivity()).create();
				dlg.setMessage(message);
				dlg.setTitle(mAdaWebview.getAppName());
				// confirm() makes the page's confirm() return true; every cancel path below makes
				// it return false.
				dlg.setButton(StringConst.getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				dlg.setButton2(StringConst.getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.cancel();
							}
						});
				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& keyCode == KeyEvent.KEYCODE_BACK) {
							result.cancel();
							dlg.dismiss();
							return true;
						}
						return false;
					}
				});
				dlg.show();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return super.onJsConfirm(view, url, message, result);
			}

		} else {
			return super.onJsConfirm(view, url, message, result);
		}
	}



	@SuppressLint("NewApi")
    @Override
    public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                     com.tencent.smtt.sdk.WebChromeClient.FileChooserParams fileChooserParams) {
        String acceptType = null;
        if (fileChooserParams.getAcceptTypes()!=null) {
			acceptType = fileChooserParams.getAcceptTypes()[0];
        }
        String capture = "";
        // Capture is always empty on this path; the array callback goes in the second slot so
        // results come back as Uri[].
        openFileChooserLogic(null, filePathCallback,acceptType,capture,fileChooserParams);
        return true;
    }


	@Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		// Single-URI path; no FileChooserParams, so multiple selection is never requested here.
		openFileChooserLogic(uploadMsg, acceptType, capture);
	}


	private void openFileChooserLogic(ValueCallback<Uri> uploadMsg,String acceptType, String capture) {
		openFileChooserLogic(uploadMsg,null,acceptType,capture,null);
	}

private void openFileChooserLogic(ValueCallback<Uri> uploadMsg,ValueCallback<Uri[]> uploadMessageAboveL,String acceptType, final String capture,final com.tencent.smtt.sdk.WebChromeClient.FileChooserParams fileChooserParams) {
		// Overwrites any earlier pending callbacks, so only the latest request is answered.
		this.mUploadMessage = uploadMsg;
		this.mUploadMessage21Level = uploadMessageAboveL;
			Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
			chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
			if (!PdrUtil.isEmpty(acceptType)) {
				chooserIntent.setType(acceptType);
			} else {
				chooserIntent.setType("*/*");//没有设置时，默认是选取全部类型
			}
			// In multiple mode the picker may return several items, which arrive as ClipData in
			// the request-code-1 branch below.
			if(fileChooserParams!=null&&fileChooserParams.getMode()==com.tencent.smtt.sdk.WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE){
				chooserIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			}
		dialog = new FileChooseDialog(mAdaWebview.getActivity(),mAdaWebview.getActivity(),chooserIntent);

		// eventData is an array of [requestCode, resultCode, Intent]. The listener unregisters
		// itself on the first event it receives, so a later activity result does not reach a
		// finished request.
		final ISysEventListener resultListener = new ISysEventListener() {
			@Override
			public boolean onExecute(SysEventType eventType, Object eventData) {
				List<Uri> uris = new ArrayList<Uri>();
				Object[] obj = (Object[])eventData;
				int requestCode = (int)obj[0];
				int resultCode = (int)obj[1];
				if (dialog!=null) {
					dialog.dismiss();
				}
				mAdaWebview.obtainFrameView().obtainApp().unregisterSysEventListener(this,SysEventType.onActivityResult);
				// A cancelled result, or any event other than onActivityResult, answers the
				// pending callback with null so the page is not left waiting.
				if (resultCode == Activity.RESULT_CANCELED || eventType != SysEventType.onActivityResult) {
					if (mUploadMessage21Level != null){
						mUploadMessage21Level.onReceiveValue(null);
					}else if (mUploadMessage != null) {
						mUploadMessage.onReceiveValue(null);
					}
					return false;
				}


			Intent intent = (Intent) obj[2];
			// Request code 1: a picker result. Multiple picks arrive as ClipData and only content:
			// URIs among them are kept; a single pick comes from getData() and is kept whatever
			// its scheme.
			if(requestCode == 1){
				if(intent.getClipData()!=null){
						ClipData clipData = intent.getClipData();
						for (int i = 0; i < clipData.getItemCount(); i++) {
							ClipData.Item item = clipData.getItemAt(i);
							Uri uri = item.getUri();
							if(uri!=null&&"content".equals(uri.getScheme())){
								uris.add(getUri(uri));
							}
						}
				}else{
					Uri intentData = intent.getData();
					if(intentData!=null&&"content".equals(intentData.getScheme())){
						intentData = getUri(intentData);
					}
					// A null getData() is still added, so the list can hold a null entry.
					uris.add(intentData);
					Logger.i(TAG, "openFileChooserLogic  OnActivityResult url=" + intentData);
				}
			}else if(requestCode ==2){
				List<File> list = dialog.uris;
				if(list!=null){
					for (File file :list ) {
						if(file.exists()){
							Uri fileUri = FileProvider.getUriForFile(mAdaWebview.getActivity(), mAdaWebview.getActivity().getPackageName() + ".dc.fileprovider", file);
							uris.add(fileUri);
							break;
						}
					}
				}
			}
				// An empty list becomes null rather than an empty array; the array callback gets
				// every URI, the single callback only the first.
				Uri[] array = uris.size()>0?uris.toArray(new Uri[uris.size()]):null;
			if(mUploadMessage21Level!=null){
				mUploadMessage21Level.onReceiveValue(array);
			}else if(mUploadMessage!=null){
				mUploadMessage.onReceiveValue(uris.isEmpty()?null:uris.get(0));
			}
				return true;
		}
		private Uri getUri(Uri uri){
					Context ctx = mAdaWebview.getContext();
					String path;
					ContentResolver resolver = ctx.getContentResolver();
					Cursor cursor = resolver.query(uri, new String[]{"_data"}, null, null, null);
			if(cursor!=null){
						if(cursor.moveToFirst()) {
							try{
							int index = cursor.getColumnIndexOrThrow("_data");
								if (index > -1){
									path = cursor.getString(index);
									uri = Uri.parse(path);
									if(PdrUtil.isEmpty(uri.getScheme())){
										if (path.startsWith("/")) {
											uri = Uri.parse("file://" + path);
										} else {
											uri = Uri.parse("file:///" + path);
										}
									}
								}

							}catch(Exception e){
							}
						}
					cursor.close();
				}
					return uri;
		}
		};
		// Registered before show(), since the dialog may start the activity whose result this
		// listener waits for.
		mAdaWebview.obtainFrameView().obtainApp().registerSysEventListener(resultListener, ISysEventListener.SysEventType.onActivityResult);
			try{
				dialog.show();
				// Dismissing the dialog without a pick unregisters the listener and answers the
				// callback with null.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mAdaWebview.obtainFrameView().obtainApp().unregisterSysEventListener(resultListener, ISysEventListener.SysEventType.onActivityResult);
						try{
							if(mUploadMessage21Level!=null){
								mUploadMessage21Level.onReceiveValue(null);
							}else if(mUploadMessage!=null){
								mUploadMessage.onReceiveValue(null);
							}
						}catch(Exception e){
						}
					}
				});
			}catch(Exception e){
				Logger.e("openFileChooserLogic Exception");
			}
	}


	public void onProgressChanged(WebView view, int progress) {
		if(mAdaWebview==null)return;
		// Progress below 20 marks the page as not yet titled; onReceivedTitle clears the flag.
		if (progress < 20 && !mAdaWebview.unReceiveTitle) {
			mAdaWebview.unReceiveTitle = true;
		}
		mAdaWebview.mProgressIntValue = progress;
		// Progress is reported twice: as webview state event 3 and as a "progressChanged"
		// frame-view event.
		mAdaWebview.dispatchWebviewStateEvent(3,
				progress);
		mAdaWebview.mFrameView.dispatchFrameViewEvents(
				"progressChanged", progress);
		super.onProgressChanged(view, progress);

	}

	@Override
	public void onExceededDatabaseQuota(String url_string,
			String databaseIdentifier,
			long originalQuota,
			long exceededQuota,
			long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		Logger.i(TAG, "onExceededDatabaseQuota url=" + url_string);
		// Grants double the requested size; for example an exceededQuota of 5,242,880 bytes yields
		// a quota of 10,485,760.
		quotaUpdater.updateQuota(exceededQuota * 2);
	}

	@Override
	public void onReachedMaxAppCacheSize(long spaceNeeded,
			long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		Logger.i(TAG, "onReachedMaxAppCacheSize");
		super.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater);
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin,
	        final GeolocationPermissionsCallback callback) {
		if(mAdaWebview==null)return;
		Logger.i(TAG, "onGeolocationPermissionsShowPrompt origin="+origin);
		IApp iapp = mAdaWebview.obtainFrameView().obtainApp();
		if(iapp!=null){
			// Geolocation is allowed only once the app-level LOCATION permission is granted; the
			// last false tells the WebView not to remember the decision.
			PermissionUtil.usePermission(mAdaWebview.getActivity(), "LOCATION",new PermissionUtil.StreamPermissionRequest(iapp){
				@Override
				public void onGranted(String perStr) {
					callback.invoke(origin, true, false);
				}

				@Override
				public void onDenied(String perStr) {
					callback.invoke(origin, false, false);
				}

			});
		}
    }


	private Bitmap mDefaultVideoPoster = null;

	/**
	 * Recycles the bitmap and clears the field, so a second call does nothing.
	 */
	public void releaseDefaultVideoPoster() {
		if (mDefaultVideoPoster!=null) {
			mDefaultVideoPoster.recycle();
			mDefaultVideoPoster = null;
		}
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
		return super.getDefaultVideoPoster();
    }


	@Override
	public void onGeolocationPermissionsHidePrompt() {
		Logger.i(TAG, "onGeolocationPermissionsHidePrompt");
		super.onGeolocationPermissionsHidePrompt();
	}

	@Override
	public void onRequestFocus(WebView webkit) {
		Logger.i(TAG, "onRequestFocus");
		super.onRequestFocus(webkit);
	}

	@Override
	public void onReceivedTouchIconUrl(WebView webkit, String url, boolean preComposed) {
		Logger.d("super.onReceivedTouchIconUrl(view, url, precomposed");
		super.onReceivedTouchIconUrl(webkit, url, preComposed);
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
		return super.onJsBeforeUnload(view, url, message, result);
	}

	@Override
	public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
		handleConsoleMessage(consoleMessage);
		// Returning true stops the SDK's own console output; messages go to the app console log
		// instead.
		return true;
	}

	private void handleConsoleMessage(final ConsoleMessage consoleMessage) {
		if (mAdaWebview == null) return;
		String message = consoleMessage.message();
		
		// 过滤掉某些特定的打印 
		if (isFilterConsoleMessage(message)) return;
		
		// Messages with a source id get a " at <path>:<line>" suffix, for example "x at
		// pages/index.js:12"; if converting the id to a relative path throws, the raw id is used.
		int line = consoleMessage.lineNumber();
		String id = consoleMessage.sourceId();
		String logLevel = consoleMessage.messageLevel().name();
		// 增加function查询跳转提示
		if (PdrUtil.isEmpty(id)) {
			AppConsoleLogUtil.DCLog(message, logLevel);
		} else {
			try{
				id = mAdaWebview.getDCWebView().convertRelPath(id);
			}catch(Exception e){
			}
			AppConsoleLogUtil.DCLog(message + " at " + id + ":" + line, logLevel);
		}
	}

	private boolean isFilterConsoleMessage(String message) {
		// Drops two noisy browser messages by substring match; an empty message is never filtered.
		return !PdrUtil.isEmpty(message) && (message.contains("viewport-fit") || message.contains("Ignored attempt to cancel a touchend event with cancelable=false"));
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		if(mAdaWebview==null)return;
		// Any received title clears the flag set by onProgressChanged and marks the load as
		// completed.
		mAdaWebview.unReceiveTitle = false;
		// Titles are reported as webview state event 4 and as a "titleUpdate" frame-view event
		// before the title bar is redrawn.
		mAdaWebview.dispatchWebviewStateEvent(4,
				title);
		mAdaWebview.mFrameView
				.dispatchFrameViewEvents("titleUpdate", title);
		mAdaWebview.getDCWebView().setPageTitle(title);
		Logger.i(TAG, "onReceivedTitle title=" + title);
		mAdaWebview.mLoadCompleted = true;

		updateTitleNViewTitle(title);
		initUniLoadUrl();
		super.onReceivedTitle(view, title);

	}

	private void initUniLoadUrl() {
		if(!mAdaWebview.isDisposed()&&mAdaWebview.obtainApp()!=null&&BaseInfo.isUniAppAppid(mAdaWebview.obtainApp())){
			if(BaseInfo.isWeexUniJs(mAdaWebview.obtainApp())){
			}
		}
	}

	/**
	 * update TitleNView's title else also render the title text when not update yet.
	 * when the title text is not set, render the page title
	 * @param title
	 */
	private void updateTitleNViewTitle(String title) {
		// Draws the page title only when the titleNView options hold no string titleText under
		// either spelling; color and size also accept lowercase keys. Nothing is drawn unless
		// title, color and size are all non-empty and the title bar found implements ITitleNView.
		JSONObject pStyles = mAdaWebview.mFrameView.obtainFrameOptions().titleNView;
		if (pStyles != null) {
			try {
				Object pTitle = null;
				if (pStyles.has("titleText")) {
					pTitle = pStyles.get("titleText");
				} else if (pStyles.has("titletext")) {
					pTitle = pStyles.get("titletext");
				}
				if (pTitle == null || !(pTitle instanceof String)) {
					//title属性未设置，设置成网页标题
					String color = pStyles.optString("titleColor");
					if (TextUtils.isEmpty(color)) {
						color = pStyles.optString("titlecolor");
					}
					String size =pStyles.optString("titleSize");
					if (TextUtils.isEmpty(size)) {
						size = pStyles.optString("titlesize");
					}
					String overflow = pStyles.optString("titleOverflow");
					String subTitleText = pStyles.optString("subtitleText");
					String subTitleColor = pStyles.optString("subtitleColor");
					String subTitleSize = pStyles.optString("subtitleSize");
					String subTitleOverflow = pStyles.optString("subtitleOverflow");
					String titleIcon = pStyles.optString("titleIcon");
					String titleIconRadius = pStyles.optString("titleIconRadius");
					String titleIconWidth = pStyles.optString("titleIconWidth");
					if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(color) && !TextUtils.isEmpty(size)) {
						Object webviewTitleStyle = TitleNViewUtil.getTitleNView(mAdaWebview.mFrameView.obtainWindowMgr(), mAdaWebview.mFrameView.obtainWebView(), mAdaWebview.mFrameView, TitleNViewUtil.getTitleNViewId(mAdaWebview.obtainFrameView()));
						if (webviewTitleStyle instanceof ITitleNView) {
							ITitleNView ntv = (ITitleNView) webviewTitleStyle;
							// 透明标题栏当前标题色完全透明时，标题文字也保持透明
							String drawColor = "transparent".equals(pStyles.optString("type")) && !TextUtils.isEmpty(color)
									&& Color.alpha(ntv.getTitleColor()) == 0
									? TitleNViewUtil.changeColorAlpha(color, 0.0F) : color;
							TitleNViewUtil.drawTitle(mAdaWebview.mFrameView, ntv, title, drawColor, size, overflow, pStyles.optString("titleAlign"), titleIcon, titleIconRadius, subTitleText, subTitleColor, subTitleSize, subTitleOverflow, titleIconWidth);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
