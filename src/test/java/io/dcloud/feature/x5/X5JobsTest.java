/*
 * Drives X5WebView end to end inside a Robolectric runtime. Each test builds an ExampleRuntime
 * from a JSON config through open and takes the X5WebView behind the activity's webview. It then
 * fires engine-side callbacks (page loads, JS prompts and dialogs, downloads, file choosers, keys,
 * scrolls and touches) and checks what reaches the runtime's logs, services and listeners.
 * EngineShadow is registered for every test, so each test can read back every script the view
 * evaluated, set the content height and fire the picture listener. The got list collects callback
 * output in arrival order, so several assertions compare its whole contents at once.
 */
package io.dcloud.feature.x5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.LinearLayout;

import io.dcloud.common.DHInterface.IDCloudWebviewClientListener;
import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.common.DHInterface.ITitleNView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.ui.AdaFrameView;
import io.dcloud.common.adapter.ui.webview.DCWebView;
import io.dcloud.common.adapter.ui.webview.WebViewFactory;
import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.feature.ExampleRuntime;
import io.dcloud.feature.nativeObj.NativeBitmapMgr;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class X5JobsTest {
    /**
     * Both fields are set only by open, so each test must call open before touching rt or x5.
     */
    ExampleRuntime rt;
    X5WebView x5;
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    final List<String> got = new ArrayList<>();

    /**
     * The cast assumes the runtime built an X5WebView for its main webview; any other DCWebView
     * fails here with a ClassCastException.
     */
    void open(String config) {
        rt = new ExampleRuntime(config);
        x5 = (X5WebView) rt.activity.mWebview.getDCWebView();
    }

    /**
     * Matches the whole message text exactly, not a prefix. ShadowLog keeps every line logged
     * during the test, so the checks at 183 and 185 rely on the message being absent before the
     * looper is advanced.
     */
    static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    /**
     * Sends the prompt to the page's chrome client and returns the string the result was completed
     * with. It returns null when the client never completes the result.
     */
    String prompt(String url, String message, String defaultValue) {
        // A one-element array lets the result lambda write the answer back out.
        String[] out = new String[1];
        rt.shadowPage().getWebChromeClient().onJsPrompt(rt.page, url, message, defaultValue,
                new JsPromptResult(r -> out[0] = ((JsPromptResult) r).getStringResult()));
        return out[0];
    }

    @Test
    // The X5 SDK starts once a process. Packages of its own give this test a sandbox of its own, where
    // this start-up is the SDK's first.
    @Config(instrumentedPackages = "io.dcloud.feature.x5")
    public void x1StartUpGivesTheRuntimeTheX5Factory() {
        // The factory is initialised before the runtime is opened, so the runtime's views come
        // from it. The assertions show the X5 core flag stays false, yet getWebView still returns
        // an X5WebView.
        WebViewFactory.init(true, null);
        open("{}");
        assertFalse(WebViewFactory.sIsX5Core);
        assertTrue(WebViewFactory.getWebView(rt.activity, rt.activity.mWebview) instanceof X5WebView);
    }

    @Test
    public void x2FactoryMakesWebViewsThatReportPageLoads() {
        open("{}");
        X5WebViewFactory f = X5WebViewFactory.getInstance();
        // The first view gets a listener that reports both page start and page finish. The second
        // view, at 143, gets a single-method onLoad lambda.
        DCWebView listened = f.getWebView(rt.activity, rt.activity.mWebview, new IDCloudWebviewClientListener() {
            public void onPageStarted(String url) { got.add("started " + url); }
            public void onPageFinished(String url) { got.add("finished " + url); }
        });
        DCWebView called = f.getWebView(rt.activity, rt.activity.mWebview, url -> got.add("onLoad " + url));
        for (DCWebView v : new DCWebView[]{listened, called}) {
            v.init();
            ((EngineShadow) Shadow.extract(((X5WebView) v).getView())).performSuccessfulPageLoadClientCallbacks();
            v.loadUrl("file:///a.html");
            rt.pump(0);
        }
        // The expected order shows that the listener view reports both start and finish, while the
        // lambda view reports only onLoad.
        assertEquals(Arrays.asList("started file:///a.html", "finished file:///a.html", "onLoad file:///a.html"), got);
        // The factory's default user agent must equal that of a plain system WebView created on
        // the same activity.
        assertEquals(new android.webkit.WebView(rt.activity).getSettings().getUserAgentString(), f.getDefWebViewUA(rt.activity));
    }

    @Test
    public void x3PageLoadReachesTheRuntime() {
        open("{\"useragent\":\"TestUA/1\",\"concatenate\":\"true\",\"h5plus\":\"true\"}");
        EngineShadow engine = Shadow.extract(rt.page);
        // The suffix shows how the config composes the agent: the base agent, a space, the
        // configured agent, then " Html5Plus/1.0" because h5plus is set.
        assertTrue(rt.page.getSettings().getUserAgentString().endsWith(" TestUA/1 Html5Plus/1.0"));
        assertTrue(rt.page.getSettings().getJavaScriptEnabled());
        HashMap<String, String> heads = new HashMap<>();
        heads.put("X-Test", "1");
        // The headers are registered for this URL before the load, and 168 checks they were passed
        // as the extra HTTP headers of the matching loadUrl.
        x5.putHeads("file:///index.html", heads);
        x5.onPreloadJSContent("preload()");
        x5.onUpdatePlusData("plusData()");
        engine.performSuccessfulPageLoadClientCallbacks();
        x5.loadUrl("file:///index.html");
        rt.pump(0);
        assertEquals(heads, engine.getLastAdditionalHttpHeaders());
        // This pins both the count and the order of the injected scripts: the plus data script
        // twice, then the preload content, each with a javascript: prefix.
        assertEquals(Arrays.asList("javascript:plusData()", "javascript:plusData()", "javascript:preload()"), engine.scripts);
        for (String e : new String[]{"loading file:///index.html", "progressChanged 100", "loaded file:///index.html"}) {
            assertTrue(e, logged("AdaFrameView", e));
        }
        // Two pictures are drawn, at heights 1000 and then 1200. The assertion only requires that
        // "rendering 1000" is logged exactly once across both draws.
        engine.draw(rt.page, 1000);
        engine.draw(rt.page, 1200);
        assertEquals(1, ShadowLog.getLogsForTag("AdaFrameView").stream().filter(l -> l.msg.equals("rendering 1000")).count());
        x5.evalJSSync("javascript:1+1", (status, value) -> got.add(status + " " + value));
        // The shadow never runs scripts, so the test feeds "2" into the last evaluate callback by
        // hand. evalJSSync must then report status 1 with the value "2".
        engine.getLastEvaluatedJavascriptCallback().onReceiveValue("2");
        assertEquals(Arrays.asList("1 2"), got);
        x5.webReload(true);
        // webReload(true) must leave the settings on LOAD_NO_CACHE.
        assertEquals(android.webkit.WebSettings.LOAD_NO_CACHE, rt.page.getSettings().getCacheMode());
        // A start with no finish for slow.html. After listenPageFinishTimeout, no "loaded" line
        // appears until the main looper advances 6000 ms. This shows the timeout finishes the page
        // on its own within that time.
        engine.getWebViewClient().onPageStarted(rt.page, "file:///slow.html", null);
        x5.listenPageFinishTimeout("test");
        assertFalse(logged("AdaFrameView", "loaded file:///slow.html"));
        ShadowLooper.idleMainLooper(6000, TimeUnit.MILLISECONDS);
        assertTrue(logged("AdaFrameView", "loaded file:///slow.html"));
        x5.destroyWeb();
        assertTrue(engine.wasDestroyCalled());
        // After destroyWeb, loadUrl no longer reaches the engine, so the last loaded URL is still
        // index.html.
        x5.loadUrl("file:///after.html");
        assertEquals("file:///index.html", engine.getLastLoadedUrl());
    }

    @Test
    public void x4BridgeCallReachesTheServiceAndReturns() {
        open("{}");
        rt.ad();
        // A "pdr:" default value carries a JSON array of service name, action and a flag, while
        // the message carries the callback id array. The returned providers JSON must list the
        // "ks" network.
        String providers = prompt("file:///index.html", "[\"cb\"]", "pdr:[\"ad\",\"getProviders\",true]");
        assertTrue(providers, providers.startsWith("[") && providers.contains("\"ks\""));
        // The same providers must also reach the page through a callbackFromNative script
        // addressed to id "cb" with status 1.
        assertNotNull(rt.await("callbackFromNative(\"cb\",{status:1,message:" + providers + ",", 1000));
        // Registers a service named "echo" that returns the action followed by the argument count,
        // so "now" called with no arguments answers "now0".
        rt.activity.mWebview.mServices.put("echo", new NativeBitmapMgr() {
            public String execute(IWebview w, String action, String[] args) { return action + args.length; }
        });
        assertEquals("now0", prompt("file:///index.html", "", "sync:[\"echo\",\"now\"]"));
        // The same sync call from an https page yields null, while from the file: page it yields
        // an answer.
        assertNull(prompt("https://example.com/", "", "sync:[\"echo\",\"now\"]"));
        // Both the message and the default value may also arrive as JSON-encoded strings; this
        // quoted form must decode to the same call and the same "now0".
        assertEquals("now0", prompt("file:///index.html", "\"[]\"", "sync:\"[\\\"echo\\\",\\\"now\\\"]\""));
    }

    @Test
    public void x5JsDialogsAreTitledWithTheAppName() {
        open("{}");
        WebChromeClient chrome = rt.shadowPage().getWebChromeClient();
        JsPromptResult alert = new JsPromptResult(r -> {}), confirm = new JsPromptResult(r -> got.add("confirm " + r.getResult()));
        chrome.onJsAlert(rt.page, "", "hello", alert);
        chrome.onJsConfirm(rt.page, "", "sure?", confirm);
        chrome.onJsPrompt(rt.page, "", "name?", "abc", new JsPromptResult(r -> got.add("prompt " + ((JsPromptResult) r).getStringResult())));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Alert, confirm and prompt each open exactly one dialog, and every one must carry the
        // title "Test".
        assertEquals(3, shown.size());
        for (Dialog d : shown) {
            assertEquals("Test", shadowOf((AlertDialog) d).getTitle().toString());
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        rt.pump(0);
        assertEquals("hello", shadowOf((AlertDialog) shown.get(0)).getMessage().toString());
        // After its positive button is clicked, the alert's result is expected to end up cancelled
        // in ShadowJsResult. The confirm instead completes with true, and the prompt returns its
        // default value "abc".
        assertTrue(((ShadowJsResult) Shadow.extract(alert)).wasCancelled());
        assertEquals(Arrays.asList("confirm true", "prompt abc"), got);
        JsPromptResult dismissed = new JsPromptResult(r -> {});
        chrome.onJsPrompt(rt.page, "", "name?", "abc", dismissed);
        // Cancelling the prompt dialog instead of pressing a button must cancel the JS result.
        ShadowDialog.getLatestDialog().cancel();
        rt.pump(0);
        assertTrue(((ShadowJsResult) Shadow.extract(dismissed)).wasCancelled());
    }

    @Test
    public void x6CookiesThroughTheWebView() {
        open("{}");
        String url = "https://example.com/";
        x5.setCookie(url, "s=1");
        // The session cookie s=1 has no expiry, while p=2 expires far in the future. So
        // removeSessionCookie drops only s=1, and removeAllCookie leaves no cookie at all, which
        // getCookie reports as null.
        x5.setCookie(url, "p=2; Expires=Fri, 01 Jan 2100 00:00:00 GMT");
        assertEquals("s=1; p=2", x5.getCookie(url));
        x5.removeSessionCookie();
        assertEquals("p=2", x5.getCookie(url));
        x5.removeAllCookie();
        assertNull(x5.getCookie(url));
    }

    @Test
    public void x7DownloadAsksThenSavesAndNotifies() throws Exception {
        open("{}");
        File root = rt.activity.getCacheDir(), src = new File(root, "src.txt");
        Files.write(src.toPath(), "data".getBytes());
        // Points the device root at the cache dir, so a saved file is expected under
        // root/Download.
        DeviceInfo.sDeviceRootDir = root.getPath();
        NotificationManager nm = (NotificationManager) rt.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first URL points at an existing file and the second at a missing one. Both use the
        // same disposition, so both are named report.txt.
        for (String url : new String[]{src.toURI().toString(), new File(root, "none.txt").toURI().toString()}) {
            rt.shadowPage().getDownloadListener().onDownloadStart(url, "", "attachment; filename=report.txt", "text/plain", 1500000);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog shows the size in MB to two places: 1500000 / 1048576 = 1.4305, which
            // prints as 1.43MB.
            assertEquals(rt.activity.getString(io.dcloud.feature.webviewx5.R.string.dcloud_common_download_do_file) + "report.txt【1.43MB】", shadowOf(d).getMessage().toString());
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // After the confirm, the loop waits up to 200 pumps of 10 for one more notification
            // than were already posted.
            int n = shadowOf(nm).size() + 1;
            for (int i = 0; i < 200 && shadowOf(nm).size() < n; i++) {
                rt.pump(10);
            }
        }
        assertEquals("data", new String(Files.readAllBytes(new File(root, "Download/report.txt").toPath())));
        List<String> texts = new ArrayList<>();
        shadowOf(nm).getAllNotifications().forEach(n -> texts.add(shadowOf(n).getContentText().toString()));
        // The existing file yields a completed copy with its bytes, and the missing one yields a
        // failure notification. Both carry the disposition's file name.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("report.txt Download complete", "Download failed report.txt")));
    }

    @Test
    public void x8ChosenFileGoesBackToThePage() {
        open("{}");
        rt.shadowPage().getWebChromeClient().onShowFileChooser(rt.page, uris -> got.add(Arrays.toString(uris)), new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        choose("image/*", Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.png")));
        rt.shadowPage().getWebChromeClient().openFileChooser((ValueCallback<Uri>) uri -> got.add(String.valueOf(uri)), "", "");
        choose("*/*", Activity.RESULT_CANCELED, null);
        rt.shadowPage().getWebChromeClient().openFileChooser((ValueCallback<Uri>) uri -> got.add("cancelled " + uri), "", "");
        // Cancelling the chooser dialog itself must also hand the callback null.
        ShadowDialog.getLatestDialog().cancel();
        rt.pump(0);
        Intent other = new Intent("other");
        // A result for an unrelated request must reach no chooser callback, so got still holds
        // exactly three entries at 288.
        rt.activity.startActivityForResult(other, 1);
        shadowOf(rt.activity).receiveResult(other, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/b.png")));
        assertEquals(Arrays.asList("[file:///sdcard/a.png]", "null", "cancelled null"), got);
    }

    /**
     * Clicks the first option in the latest dialog, checks the started intent's MIME type and
     * feeds the result back. The dialog must be showing before the click and closed once the
     * result arrives.
     */
    void choose(String type, int result, Intent data) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        LinearLayout box = (LinearLayout) ((android.view.ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        box.getChildAt(0).performClick();
        Intent pick = shadowOf(rt.activity).getNextStartedActivity();
        assertEquals(type, pick.getType());
        shadowOf(rt.activity).receiveResult(pick, result, data);
        assertFalse(d.isShowing());
    }

    @Test
    public void x9ScrollTouchAndKeysReachTheRuntime() throws Exception {
        open("{}");
        for (SysEventType t : new SysEventType[]{SysEventType.onKeyDown, SysEventType.onKeyUp}) {
            // Key events reach sys-event listeners with an Object[] whose first element is the key
            // code, so KEYCODE_BACK appears as 4.
            rt.activity.mApp.registerSysEventListener((type, data) -> got.add(type + " " + ((Object[]) data)[0]), t);
        }
        // Both calls must report the back key as consumed.
        assertTrue(x5.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(x5.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(Arrays.asList("onKeyDown 4", "onKeyUp 4"), got);
        // One refresh call with 12 must log both the pull-down refresh event and the
        // pull-to-refresh line.
        x5.getRefreshListener().onRefresh(12);
        assertTrue(logged("AdaFrameView", "pulldownrefreshevent 12") && logged("AdaFrameView", "pullToRefresh 12"));
        AdaFrameView frame = rt.activity.mWebview.mFrameView;
        float[] alpha = {-1};
        frame.mTitleNView = new ITitleNView() {
            public int getTitleColor() { return 0; }
            public void setTitle(String t) {}
            public void setTitleColor(int c) {}
            public void setBackgroundAlpha(float a) { alpha[0] = a; }
        };
        // With a transparent title bar and a coverage of 200, scrolling 50 sets the bar's
        // background alpha to 50 / 200 = 0.25.
        frame.obtainFrameOptions().titleNView = new JSONObject().putOpt("type", "transparent");
        frame.obtainFrameOptions().coverage = 200;
        EngineShadow engine = Shadow.extract(rt.page);
        engine.draw(rt.page, 2000);
        rt.page.scrollTo(0, 50);
        assertEquals(0.25f, alpha[0], 0.001f);
        // Scrolls to the bottom: content height 2000 times the scale, minus the view height.
        // Reaching it must run the scroll-bottom script.
        rt.page.scrollTo(0, (int) (2000 * x5.getScale()) - x5.getHeight());
        rt.pump(0);
        assertTrue(engine.scripts.contains("javascript:" + X5WebView.PLUSSCROLLBOTTOM_JS_TEMPLATE));
        rt.page.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(logged("AdaFrameView", "touchstart 2000"));
        List<CharSequence> titles = new ArrayList<>();
        // The callback adds "Copy" and "Web search". By prepare time only "Copy" is left, so the
        // view's action mode removes the search item.
        x5.startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode m, Menu menu) {
                menu.add(0, 1, 0, "Copy");
                menu.add(0, 2, 0, "Web search");
                return true;
            }
            public boolean onPrepareActionMode(ActionMode m, Menu menu) {
                for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle());
                return true;
            }
            public boolean onActionItemClicked(ActionMode m, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode m) {}
        });
        assertEquals(Arrays.asList("Copy"), titles);
    }

    @Test
    public void x10ConsoleAndGeolocation() {
        open("{}");
        WebChromeClient chrome = rt.shadowPage().getWebChromeClient();
        // An error whose source lies under the base URL is logged under the "console" tag at ERROR
        // level, with the base prefix stripped from the path. The viewport-fit warning produces no
        // log line.
        chrome.onConsoleMessage(new ConsoleMessage("boom", x5.getBaseUrl() + "js/app.js", 12, ConsoleMessage.MessageLevel.ERROR));
        chrome.onConsoleMessage(new ConsoleMessage("viewport-fit ignored", "", 1, ConsoleMessage.MessageLevel.WARNING));
        assertEquals(1, ShadowLog.getLogsForTag("console").size());
        assertEquals("boom at js/app.js:12", ShadowLog.getLogsForTag("console").get(0).msg);
        assertEquals(android.util.Log.ERROR, ShadowLog.getLogsForTag("console").get(0).type);
        String fine = android.Manifest.permission.ACCESS_FINE_LOCATION;
        // Geolocation is allowed for a site while fine location is granted to the app, and denied
        // once that permission is denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(fine);
        chrome.onGeolocationPermissionsShowPrompt("https://a.com", (o, allow, retain) -> got.add(o + " " + allow));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(fine);
        chrome.onGeolocationPermissionsShowPrompt("https://b.com", (o, allow, retain) -> got.add(o + " " + allow));
        assertEquals(Arrays.asList("https://a.com true", "https://b.com false"), got);
    }
}
