/*
 * Pins the rule methods of X5WebView one at a time: URL override conditions, cache-mode names,
 * user-agent composition, APK detection and pull-up readiness. Each test gets a fresh runtime from
 * open, which first clears static user-agent and status-bar fields, because statics carry over
 * between tests in the same class loader. Small helpers build the override condition JSON, set the
 * shadow's hit-test type and run initUserAgent against a throwaway WebApp.
 */
package io.dcloud.feature.x5;

import static org.junit.Assert.*;

import android.webkit.WebSettings;
import android.webkit.WebView.HitTestResult;

import dc.squareup.HttpConstants;

import io.dcloud.WebApp;
import io.dcloud.common.adapter.ui.AdaWebview;
import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.feature.ExampleRuntime;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class X5RulesTest {
    ExampleRuntime rt;
    X5WebView x5;

    @Before
    public void open() {
        AdaWebview.sDefalutUserAgent = null;
        AdaWebview.sCustomUserAgent = null;
        DeviceInfo.sStatusBarHeight = 0;
        rt = new ExampleRuntime("{}");
        x5 = (X5WebView) rt.activity.mWebview.getDCWebView();
    }

    boolean override(String condition, String url) throws Exception {
        return x5.checkOverrideUrl(new JSONObject(condition), url);
    }

    /**
     * checkOverrideUrl consults this hit-test type; 432-433 show the redirect exclusion flips with
     * it.
     */
    void hit(int type) {
        rt.shadowPage().setHitTestResult(ShadowWebView.createHitTestResult(type, null));
    }

    @Test
    public void checkOverrideUrlModes() throws Exception {
        hit(HitTestResult.SRC_ANCHOR_TYPE);
        String a = "https://a.com/p", b = "https://b.com/p", match = "\"match\":\"https://a\\\\.com/.*\"";
        // A null condition never overrides, while an empty one always does.
        assertFalse(x5.checkOverrideUrl(null, a));
        assertTrue(override("{}", b));
        assertTrue(override("{" + match + "}", a));
        assertFalse(override("{" + match + "}", b));
        // A pattern matching only part of the URL does not count, so "match" must cover the whole
        // URL.
        assertFalse(override("{\"match\":\"a\\\\.com\"}", a));
        // Mode "allow" inverts the match: matching URLs are let through and all others are
        // overridden.
        assertFalse(override("{\"mode\":\"allow\"," + match + "}", a));
        assertTrue(override("{\"mode\":\"allow\"," + match + "}", b));
        String touch = "{\"effect\":\"touchstart\"}";
        // Effect touchstart overrides only after a touch. A javascript: load keeps the touch flag,
        // but loading a page clears it.
        assertFalse(override(touch, a));
        x5.setDidTouch(true);
        x5.loadUrl("javascript:void(0)");
        assertTrue(override(touch, a));
        x5.loadUrl("file:///next.html");
        assertFalse(override(touch, a));
        // Exclude "redirect" still overrides while the hit type is an anchor, but not once it is
        // unknown.
        assertTrue(override("{\"exclude\":\"redirect\"}", a));
        hit(HitTestResult.UNKNOWN_TYPE);
        assertFalse(override("{\"exclude\":\"redirect\"}", a));
        assertTrue(override("{}", a));
    }

    @Test
    public void setWebViewCacheMode() {
        String[] modes = {"cacheOnly", "default", "noCache", "cacheElseNetwork", "unknown"};
        int[] expected = {WebSettings.LOAD_CACHE_ONLY, WebSettings.LOAD_DEFAULT, WebSettings.LOAD_NO_CACHE,
                WebSettings.LOAD_CACHE_ELSE_NETWORK, WebSettings.LOAD_CACHE_ELSE_NETWORK};
        for (int i = 0; i < modes.length; i++) {
            // Resetting to -5 before each call ensures every assertion sees a value written by
            // setWebViewCacheMode.
            rt.page.getSettings().setCacheMode(-5);
            x5.setWebViewCacheMode(modes[i]);
            assertEquals(modes[i], expected[i], x5.getCacheMode());
            assertEquals(modes[i], expected[i], rt.page.getSettings().getCacheMode());
        }
        x5.webReload(false);
        // Unlike webReload(true), webReload(false) does not switch the settings to LOAD_NO_CACHE.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, rt.page.getSettings().getCacheMode());
    }

    /**
     * Runs initUserAgent for a WebApp with id "__UA__", checks the view's settings got the shared
     * HttpConstants.sUA, and returns that value.
     */
    String ua(String config) throws Exception {
        x5.initUserAgent(new WebApp(rt.activity, "__UA__", "UA", new JSONObject(config)));
        assertEquals(HttpConstants.sUA, rt.page.getSettings().getUserAgentString());
        return HttpConstants.sUA;
    }

    @Test
    public void initUserAgent() throws Exception {
        String engine = new android.webkit.WebView(rt.activity).getSettings().getUserAgentString();
        AdaWebview.sDefalutUserAgent = null;
        // With no default agent set, the engine's own agent is used and also saved under "ua" in
        // the app's ad_data___UA__ preferences.
        assertEquals(engine, ua("{}"));
        assertEquals(engine, rt.activity.getSharedPreferences("ad_data___UA__", 0).getString("ua", null));
        AdaWebview.sDefalutUserAgent = "Base/1";
        // The configured agent replaces the base agent. With concatenate it is trimmed and
        // appended after a space, but funSetUA makes the configured agent win again.
        assertEquals("Own/2", ua("{\"useragent\":\"Own/2\"}"));
        assertEquals("Base/1 Own/2", ua("{\"useragent\":\" Own/2 \",\"concatenate\":\"true\"}"));
        assertEquals("Own/2", ua("{\"useragent\":\"Own/2\",\"concatenate\":\"true\",\"funSetUA\":\"true\"}"));
        // h5plus appends " Html5Plus/1.0", but not a second time when the agent already ends with
        // it.
        assertEquals("Base/1 Html5Plus/1.0", ua("{\"h5plus\":\"true\"}"));
        assertEquals("Own/2 Html5Plus/1.0", ua("{\"useragent\":\"Own/2 Html5Plus/1.0\",\"h5plus\":\"true\"}"));
        // A status bar of 24 times the scale in pixels is reported in page units: 24.0.
        DeviceInfo.sStatusBarHeight = (int) (24 * x5.getScale());
        assertEquals("Base/1 Html5Plus/1.0 (Immersed/24.0)", ua("{\"h5plus\":\"true\",\"immersed\":\"true\"}"));
    }

    @Test
    public void checkApkUrl() {
        // A path ending in .apk counts whatever its case, and so does an .apk file name in the
        // content disposition.
        assertTrue(x5.checkApkUrl("https://a.com/App.APK", null));
        assertTrue(x5.checkApkUrl("https://a.com/get?id=1", "attachment; filename=\"app.apk\""));
        assertFalse(x5.checkApkUrl("https://a.com/get?id=1", "attachment; filename=\"app.zip\""));
    }

    @Test
    public void isReadyForPullUp() throws Exception {
        ((EngineShadow) Shadow.extract(rt.page)).contentHeight = 3000;
        // With content height 3000, the bottom scroll offset is floor(3000 × scale) minus the view
        // height.
        int bottom = (int) Math.floor(3000 * x5.getScale()) - x5.getHeight();
        // Right after open, bottom-3, bottom+5 and 100 are all refused, while bottom itself is
        // accepted. After a 20 ms pause, bottom-2 is accepted too.
        assertFalse(x5.isReadyForPullUp(bottom - 3));
        assertTrue(x5.isReadyForPullUp(bottom));
        assertFalse(x5.isReadyForPullUp(bottom + 5));
        assertFalse(x5.isReadyForPullUp(100));
        Thread.sleep(20);
        assertTrue(x5.isReadyForPullUp(bottom - 2));
    }
}
