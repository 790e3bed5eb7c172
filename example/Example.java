// The start: plays the runtime that loads the two feature modules, under Robolectric.
// It starts the X5 feature, opens the app's activity and page, registers the ad feature as the page's
// service "ad", then sends each call of the calls file through the web view's JS bridge as the engine
// does for the page's prompt(), printing what the bridge returns and every script that reaches the page.

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import io.dcloud.FeatureManager;
import io.dcloud.WebAppActivity;
import io.dcloud.common.adapter.ui.webview.WebViewFactory;
import io.dcloud.feature.ad.AdFlowMgr;
import io.dcloud.feature.x5.X5InitImpl;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Example {
    private WebView page;
    private String lastScript;
    private int logsShown;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        X5InitImpl.init(app);
        for (int i = 0; i < 500 && !WebViewFactory.isInit(); i++) {
            pump(10);
        }
        Intent intent = new Intent(app, WebAppActivity.class).putExtra(WebAppActivity.EXTRA_APPID, "__EXAMPLE__")
                .putExtra(WebAppActivity.EXTRA_NAME, "Example").putExtra(WebAppActivity.EXTRA_CONFIG, "{\"h5plus\":\"true\"}");
        WebAppActivity activity = Robolectric.buildActivity(WebAppActivity.class, intent).setup().get();
        page = (WebView) ((com.tencent.smtt.sdk.WebView) activity.mWebview.getDCWebView()).getView();
        ShadowWebView shadow = Shadow.extract(page);

        shadow.performSuccessfulPageLoadClientCallbacks();
        activity.mWebview.getDCWebView().loadUrl("file:///android_asset/index.html");
        pump(0);

        HashMap<String, String> providers = new HashMap<>();
        providers.put("dcloud", "io.dcloud.feature.ad.ADDcloudModule");
        providers.put("gdt", "adnetworks.GdtAdModule");
        providers.put("csj", "adnetworks.CsjAdModule");
        providers.put("ks", "adnetworks.KsAdModule");
        Map<String, HashMap<String, String>> features = new HashMap<>();
        features.put("ad", providers);
        activity.mWebview.mServices.put("ad", new AdFlowMgr(new FeatureManager(features), "ad"));

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 4);
            if (parts[0].equals("wait")) {
                pump(Long.parseLong(parts[1]));
                continue;
            }
            // <service> <action> <sync> <arguments as a JSON array>
            System.out.println("> " + line);
            String[] result = new String[1];
            JsPromptResult prompt = new JsPromptResult(r -> result[0] = ((JsPromptResult) r).getStringResult());
            shadow.getWebChromeClient().onJsPrompt(page, page.getUrl(), parts.length > 3 ? parts[3] : "[]",
                    "pdr:[\"" + parts[0] + "\",\"" + parts[1] + "\"," + parts[2] + "]", prompt);
            System.out.println("  returned: " + result[0]);
            pump(0);
        }
        pump(3000);
    }

    /** Runs the main thread's tasks for the given time, printing each script that reaches the page. */
    private void pump(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper looper = Shadow.extract(Looper.getMainLooper());
            while (!looper.isIdle()) {
                looper.runOneTask();
                show();
            }
            show();
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
    }

    private void show() {
        if (page != null) {
            String script = ((ShadowWebView) Shadow.extract(page)).getLastEvaluatedJavascript();
            if (script != null && script != lastScript) {
                lastScript = script;
                System.out.println("  page <- " + script);
            }
        }
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            if (item.tag.equals("AdaWebview") || item.tag.equals("AdaFrameView") || item.tag.equals("SplashAdManager")) {
                System.out.println("  runtime: " + item.msg);
            }
        }
    }
}
