package io.dcloud.feature;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import io.dcloud.FeatureManager;
import io.dcloud.WebAppActivity;
import io.dcloud.common.adapter.ui.webview.WebViewFactory;
import io.dcloud.feature.ad.AdFlowMgr;
import io.dcloud.feature.x5.X5InitImpl;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the runtime for the example and the tests: X5 started, the app's activity open, the ad feature
 * registered as the page's service, and the main thread run while each script that reaches the page is kept.
 */
public class ExampleRuntime {
    public final WebAppActivity activity;
    public final WebView page;
    public final List<String> scripts = new ArrayList<>();
    private final PrintStream out;
    private String lastScript;
    private int logsShown;

    public ExampleRuntime(String config) {
        this(config, null);
    }

    /** With out, each script that reaches the page and each page event of the runtime is printed. */
    public ExampleRuntime(String config, PrintStream out) {
        this.out = out;
        Application app = RuntimeEnvironment.getApplication();
        X5InitImpl.init(app);
        // Waits up to 500 × 10 ms = 5 s for the web view factory to start, pumping meanwhile, and
        // goes on even if it never does.
        for (int i = 0; i < 500 && !WebViewFactory.isInit(); i++) {
            pump(10);
        }
        Intent intent = new Intent(app, WebAppActivity.class).putExtra(WebAppActivity.EXTRA_APPID, "__EXAMPLE__")
                .putExtra(WebAppActivity.EXTRA_NAME, "Test").putExtra(WebAppActivity.EXTRA_CONFIG, config);
        // setup() takes the activity through create, start and resume, so the web view exists
        // after this line.
        activity = Robolectric.buildActivity(WebAppActivity.class, intent).setup().get();
        // The DC web view is an X5 view. Its getView() gives the platform WebView that Robolectric
        // shadows and that collect() reads.
        page = (WebView) ((com.tencent.smtt.sdk.WebView) activity.mWebview.getDCWebView()).getView();
    }

    public ShadowWebView shadowPage() {
        return Shadow.extract(page);
    }

    /** Registers a new ad feature as the page's service "ad", with the example's providers. */
    public AdFlowMgr ad() {
        HashMap<String, String> providers = new HashMap<>();
        providers.put("dcloud", "io.dcloud.feature.ad.ADDcloudModule");
        providers.put("gdt", "adnetworks.GdtAdModule");
        providers.put("csj", "adnetworks.CsjAdModule");
        providers.put("ks", "adnetworks.KsAdModule");
        Map<String, HashMap<String, String>> features = new HashMap<>();
        features.put("ad", providers);
        AdFlowMgr ad = new AdFlowMgr(new FeatureManager(features), "ad");
        // Replaces any earlier "ad" service, so the feature created last is the one the page
        // reaches.
        activity.mWebview.mServices.put("ad", ad);
        return ad;
    }

    /** Runs the main thread's tasks for the given time, collecting each script that reaches the page. */
    public void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        // A do-while, so pump(0) still runs every queued task once.
        do {
            ShadowLooper looper = Shadow.extract(Looper.getMainLooper());
            while (!looper.isIdle()) {
                looper.runOneTask();
                // The shadow keeps only the last evaluated script, so collecting after each task
                // is what keeps a script that a later one would replace.
                collect();
            }
            collect();
            try {
                // The short sleep lets other threads post work before the next pass.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Pumps until a collected script contains the text, or the time is out; returns that script or null. */
    public String await(String text, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // Earlier scripts count too, so a match collected before this call returns at once.
            for (String script : scripts) {
                if (script.contains(text)) {
                    return script;
                }
            }
            pump(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private void collect() {
        if (page != null) {
            String script = shadowPage().getLastEvaluatedJavascript();
            // A repeat is recognised by reference, so the same text evaluated again as a new
            // string is collected again.
            if (script != null && script != lastScript) {
                lastScript = script;
                scripts.add(script);
                print("  page <- " + script);
            }
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // logsShown persists between calls, so each log line is printed only once.
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            // Only these three tags count as page events of the runtime.
            if (item.tag.equals("AdaWebview") || item.tag.equals("AdaFrameView") || item.tag.equals("SplashAdManager")) {
                print("  runtime: " + item.msg);
            }
        }
    }

    public void print(String line) {
        if (out != null) {
            out.println(line);
        }
    }
}
