// The start: plays the runtime that loads the two feature modules, under Robolectric.
// It starts the X5 feature, opens the app's activity and page, registers the ad feature as the page's
// service "ad", then sends each call of the calls file through the web view's JS bridge as the engine
// does for the page's prompt(), printing what the bridge returns and every script that reaches the page.

import android.webkit.JsPromptResult;

import io.dcloud.feature.ExampleRuntime;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        ExampleRuntime rt = new ExampleRuntime("{\"h5plus\":\"true\"}", System.out);
        // Runs the shadow page's load callbacks first, so the page counts as loaded before any
        // call reaches it.
        rt.shadowPage().performSuccessfulPageLoadClientCallbacks();
        rt.activity.mWebview.getDCWebView().loadUrl("file:///android_asset/index.html");
        rt.pump(0);
        rt.ad();

        // The system property "calls" names the calls file; without it, example/calls.txt is read.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // At most four parts, so spaces inside the JSON arguments stay in the fourth part.
            String[] parts = line.split("\\s+", 4);
            if (parts[0].equals("wait")) {
                rt.pump(Long.parseLong(parts[1]));
                continue;
            }
            // <service> <action> <sync> <arguments as a JSON array>
            rt.print("> " + line);
            String[] result = new String[1];
            // The lambda can only write to an effectively final holder, so the confirmed string
            // goes into this array.
            JsPromptResult prompt = new JsPromptResult(r -> result[0] = ((JsPromptResult) r).getStringResult());
            // The message is the arguments, or "[]" when none are given; the default value carries
            // the service, the action and the sync flag.
            rt.shadowPage().getWebChromeClient().onJsPrompt(rt.page, rt.page.getUrl(), parts.length > 3 ? parts[3] : "[]",
                    "pdr:[\"" + parts[0] + "\",\"" + parts[1] + "\"," + parts[2] + "]", prompt);
            rt.print("  returned: " + result[0]);
            rt.pump(0);
        }
        // Leaves 3 s for delayed callbacks to reach the page before the run ends.
        rt.pump(3000);
    }
}
