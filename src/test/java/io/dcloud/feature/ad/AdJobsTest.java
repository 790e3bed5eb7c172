/*
 * Drives each ad job through the page's "ad" service the same way the page does, then checks the
 * callbacks that reach the page and the data the feature keeps. server points the config pull at a
 * file, cache writes the cached uniad config directly, and call sends one action through
 * execScript. cb and cbs then wait for the page scripts of one callback id. Each test builds its
 * own ExampleRuntime and registers its own feature, but the config server is a system property, so
 * each test sets it before any call that pulls a config.
 */
package io.dcloud.feature.ad;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import io.dcloud.common.adapter.util.SP;
import io.dcloud.feature.ExampleRuntime;
import io.dcloud.feature.ad.dcloud.ADHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** One test per ad job (A1..A8), driven as the page drives it. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    static final String EXAMPLE = "example/uniad.json";

    /** Points the config server at the example's file, at one serving this uniad JSON, or at none (null). */
    static void server(String uniad) throws Exception {
        // The file is made in a fresh temp directory. When uniad is null nothing is written, so
        // the URL names a missing file and the pull fails with FileNotFoundException, as a1 and a8
        // expect.
        File f = new File(Files.createTempDirectory("ad").toFile(), "uniad.json");
        if (EXAMPLE.equals(uniad)) {
            f = new File(EXAMPLE).getAbsoluteFile();
        } else if (uniad != null) {
            // The value is wrapped as {"data":{"uniad":...}}, which is the shape the handler reads
            // data.uniad from.
            Files.write(f.toPath(), ("{\"data\":{\"uniad\":" + uniad + "}}").getBytes("UTF-8"));
        }
        System.setProperty("dcloud.ad.config.url", f.toURI().toString());
    }

    static void cache(String adpids) {
        // The value is stored under "uniad" as {"adpids":...}, the same key the config pulls write
        // to, so calls that read the cache need no server.
        SP.setsBundleData(ADHandler.AdTag, "uniad", "{\"adpids\":" + adpids + "}");
    }

    static String call(ExampleRuntime rt, String action, String args) throws Exception {
        // Returns the service's direct return value as a string. For example, getProvider gives
        // the JSON-quoted tag "\"gdt\"", and an unknown uuid gives null.
        return rt.activity.mWebview.execScript("ad", action, new JSONArray(args), false);
    }

    /** Waits for the page callback of this id whose text goes on with "{status:" + rest. */
    static String cb(ExampleRuntime rt, String id, String rest) {
        // Callbacks reach the page as text of the form ("id",{status:...}. In these tests status 1
        // goes with results and status 9 with error codes. For example, id f1 and rest "1," match
        // ("f1",{status:1,.
        String s = rt.await("(\"" + id + "\",{status:" + rest, 4000);
        assertNotNull(id + " {status:" + rest + " in " + rt.scripts, s);
        return s;
    }

    /** Waits for n callbacks of this id and returns all of them. */
    static List<String> cbs(ExampleRuntime rt, String id, int n) {
        List<String> got = new ArrayList<>();
        // The loop runs at most 200 rounds of 20 ms, about 4 s. Because every round filters all
        // collected scripts again, the result can hold more than n, so a test that asserts a size
        // of n also fails on extra callbacks.
        for (int i = 0; i < 200 && got.size() < n; i++) {
            rt.pump(20);
            // The quote after the id keeps the ids apart: ("f", does not match ("f1",.
            got = rt.scripts.stream().filter(s -> s.contains("(\"" + id + "\",")).collect(Collectors.toList());
        }
        return got;
    }

    static JSONArray ads(String script) throws Exception {
        // Keeps the text between "message:" and the last ",keepCallback". For example,
        // ...message:{"ads":[a,b]},keepCallback:false}) becomes {"ads":[a,b]}, and its ads array
        // is returned.
        return new JSONObject(script.substring(script.indexOf("message:") + 8, script.lastIndexOf(",keepCallback"))).getJSONArray("ads");
    }

    static List<String> splashLogs() {
        return ShadowLog.getLogsForTag("SplashAdManager").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    static AdFlowView adView(View v) {
        if (v instanceof AdFlowView) {
            return (AdFlowView) v;
        }
        // Depth-first search of the view tree that returns the first AdFlowView found, or null
        // when there is none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AdFlowView f = adView(((ViewGroup) v).getChildAt(i));
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    static JSONArray feedAds(ExampleRuntime rt) throws Exception {
        server(EXAMPLE);
        // Asks for two feed ads of adpid 1111111111 from the example config and returns the ads
        // array of the success callback.
        call(rt, "getAds", "[\"f\",{\"adpid\":\"1111111111\",\"count\":2,\"width\":\"300\"}]");
        return ads(cb(rt, "f", "1,"));
    }

    static String measure(ExampleRuntime rt, String width, Object ad) throws Exception {
        return rt.activity.mWebview.execScript("ad", "measureAdHeight", new JSONArray("[\"" + width + "\"," + ad + "]"), true);
    }

    @Test
    public void a1FeedAds() throws Exception {
        ExampleRuntime rt = new ExampleRuntime("{}");
        rt.ad();
        server(null);
        call(rt, "getAds", "[\"f0\",{\"adpid\":\"1111111111\"}]");
        // With no config available, getAds fails with -5007, and the message carries the exception
        // text.
        cb(rt, "f0", "9,message:{\"code\":\"-5007\",\"message\":\"java.io.FileNotFoundException");
        server(EXAMPLE);
        call(rt, "getAds", "[\"f1\",{\"adpid\":\"1111111111\",\"count\":2,\"width\":\"300\"}]");
        JSONArray ads = ads(cb(rt, "f1", "1,"));
        assertEquals(2, ads.length());
        assertEquals("csj", ads.getJSONObject(1).getString("provider"));
        // A successful pull caches the same uniad text under both "uniad" and "cgk".
        String uniad = SP.getsBundleData(ADHandler.AdTag, "uniad");
        assertEquals("csj-feed-1", new JSONObject(uniad).getJSONObject("adpids").getJSONObject("1111111111").getString("csj"));
        assertEquals(uniad, SP.getsBundleData(ADHandler.AdTag, "cgk"));
        server(null);
        // The server is gone again, so this answer can only come from the cache; without a count
        // it holds three ads.
        call(rt, "getAds", "[\"f2\",{\"adpid\":\"1111111111\"}]");
        assertEquals(3, ads(cb(rt, "f2", "1,")).length());
        // An empty adpid is refused with -5001.
        call(rt, "getAds", "[\"f3\",{\"adpid\":\"\"}]");
        cb(rt, "f3", "9,message:{\"code\":\"-5001\"");
        // Even after waiting, f1 and f2 each have exactly one callback, so each request answers
        // only once.
        rt.pump(2700);
        assertEquals(1, cbs(rt, "f1", 1).size());
        assertEquals(1, cbs(rt, "f2", 1).size());
    }

    @Test
    public void a2DrawAds() throws Exception {
        ExampleRuntime rt = new ExampleRuntime("{}");
        AdFlowMgr ad = rt.ad();
        server(EXAMPLE);
        // Setting _t_ to draw_flow makes this a draw request.
        call(rt, "getAds", "[\"d\",{\"adpid\":\"2222222222\",\"count\":1,\"_t_\":\"draw_flow\",\"width\":\"300\",\"height\":\"500\"}]");
        JSONObject got = ads(cb(rt, "d", "1,")).getJSONObject(0);
        assertEquals("csj", got.getString("provider"));
        // getDrawAd looks an entry up by the __id the page got; an unknown id such as "0" gives
        // null.
        IAdEntry entry = (IAdEntry) ad.doForFeature("getDrawAd", new Object[]{null, got.getString("__id")});
        assertEquals(got.getInt("__id"), entry.get__id());
        assertEquals("csj-draw-1", entry.getAdpid());
        assertNull(ad.doForFeature("getDrawAd", new Object[]{null, "0"}));
    }

    @Test
    public void a3RewardedVideo() throws Exception {
        ExampleRuntime rt = new ExampleRuntime("{}");
        rt.ad();
        String err = "1,message:{'evt':'error','args':{'code':";
        // show before any load fails with -5006.
        call(rt, "RewardedVideoAd", "[\"v\",{\"adpid\":\"3333333333\"},\"v\"]");
        call(rt, "show", "[\"v\"]");
        cb(rt, "v", err + "-5006");
        server(null);
        call(rt, "load", "[\"v\"]");
        cb(rt, "v", err + "-5007");
        server(EXAMPLE);
        call(rt, "load", "[\"v\"]");
        cb(rt, "v", "1,message:{'evt':'load','args':{}},keepCallback:true}");
        // The example config makes gdt the provider that loads for this adpid.
        assertEquals("\"gdt\"", call(rt, "getProvider", "[\"v\"]"));
        call(rt, "show", "[\"v\"]");
        assertTrue(cb(rt, "v", "1,message:{'evt':'verify','args':{").contains("\"isValid\":true"));
        cb(rt, "v", "1,message:{'evt':'close','args':{'isEnded':true}}");
        // Two loads back to back: one of their callbacks is a -5009 error, and together they bring
        // the count for v to seven.
        call(rt, "load", "[\"v\"]");
        call(rt, "load", "[\"v\"]");
        cb(rt, "v", err + "-5009");
        assertEquals(7, cbs(rt, "v", 7).size());
        assertEquals("\"gdt\"", call(rt, "getProvider", "[\"v\"]"));
        // An empty adpid fails at load time with -5001, not at creation.
        call(rt, "RewardedVideoAd", "[\"e\",{\"adpid\":\"\"},\"e\"]");
        call(rt, "load", "[\"e\"]");
        cb(rt, "e", err + "-5001");
        // once destroyed, the uuid is unknown: the calls are ignored
        call(rt, "destroy", "[\"v\"]");
        call(rt, "destroy", "[\"v\"]");
        call(rt, "show", "[\"v\"]");
        call(rt, "load", "[\"v\"]");
        // For an unknown uuid, getProvider returns null.
        assertNull(call(rt, "getProvider", "[\"v\"]"));
    }

    @Test
    public void a4Providers() throws Exception {
        ExampleRuntime rt = new ExampleRuntime("{}");
        rt.ad();
        // getProviders returns the registered tags as a JSON array, each tag once, and sends the
        // same text to callback p with keepCallback false.
        String r = rt.activity.mWebview.execScript("ad", "getProviders", new JSONArray("[\"p\"]"), true);
        JSONArray tags = new JSONArray(r);
        HashSet<Object> set = new HashSet<>();
        for (int i = 0; i < tags.length(); i++) {
            set.add(tags.get(i));
        }
        assertEquals(new HashSet<>(Arrays.asList("dcloud", "gdt", "csj", "ks")), set);
        assertEquals(4, tags.length());
        cb(rt, "p", "1,message:" + r + ",keepCallback:false}");
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void a5AdView() throws Exception {
        ExampleRuntime rt = new ExampleRuntime("{}");
        rt.ad();
        JSONArray ads = feedAds(rt);
        call(rt, "createAdView", "[\"p\",\"v\",{\"top\":\"0\",\"left\":\"0\",\"width\":\"300\"},\"UniAdView\"]");
        call(rt, "setRenderingListener", "[\"v\",\"v\",\"r\"]");
        // bind answers the rendering listener with result 1 and the size 300 by 216; renderingBind
        // then adds a second rendering callback.
        call(rt, "bind", "[\"v\",\"v\"," + ads.get(0) + "]");
        cb(rt, "r", "1,message:{\"result\":1,\"width\":300,\"height\":216}");
        call(rt, "renderingBind", "[\"v\",\"v\"," + ads.get(0) + "]");
        assertEquals(2, cbs(rt, "r", 2).size());
        AdFlowView view = adView(rt.activity.getWindow().getDecorView());
        // The AdFlowView holds exactly one child, the provider's view.
        assertEquals(1, view.getChildCount());
        assertEquals("\"216\"", measure(rt, "300", ads.get(0)));
        // After releaseAdData the second ad can no longer be measured; after destroyNativeView the
        // first cannot either, and the view is detached.
        call(rt, "releaseAdData", "[" + ads.get(1) + "]");
        assertNull(measure(rt, "300", ads.get(1)));
        call(rt, "destroyNativeView", "[\"v\"]");
        assertNull(view.getParent());
        assertNull(measure(rt, "300", ads.get(0)));
    }

    @Test
    public void a6AdViewEvents() throws Exception {
        ExampleRuntime rt = new ExampleRuntime("{}");
        rt.ad();
        Object ad = feedAds(rt).get(0);
        call(rt, "createAdView", "[\"p\",\"v\",{\"width\":\"300\"},\"UniAdView\"]");
        call(rt, "setDislikeListener", "[\"v\",\"v\",\"d\"]");
        call(rt, "setDownloadListener", "[\"v\",\"v\",\"l\"]");
        call(rt, "setAdClickedListener", "[\"v\",\"v\",\"c\"]");
        call(rt, "bind", "[\"v\",\"v\"," + ad + "]");
        // The first changeDownloadStatus reports status 1 and keeps the callback; the second
        // reports status 2.
        call(rt, "changeDownloadStatus", "[\"v\",\"v\"]");
        cb(rt, "l", "1,message:{\"status\":1},keepCallback:true}");
        call(rt, "changeDownloadStatus", "[\"v\",\"v\"]");
        cb(rt, "l", "1,message:{\"status\":2}");
        ViewGroup child = (ViewGroup) adView(rt.activity.getWindow().getDecorView()).getChildView();
        // A click on the provider's view goes to the clicked listener, and a click on its first
        // child goes to the dislike listener with "close", which ends that callback.
        child.performClick();
        cb(rt, "c", "1,message:\"\",keepCallback:true}");
        child.getChildAt(0).performClick();
        cb(rt, "d", "1,message:{\"value\":\"close\"},keepCallback:false}");
    }

    @Test
    public void a7Splash() throws Exception {
        ExampleRuntime rt = new ExampleRuntime("{}");
        AdFlowMgr ad = rt.ad();
        // This config lists adpid 1 only, and its splash block names gdt then dcloud, with an id
        // for gdt alone.
        server("{\"adpids\":{\"1\":{\"_psp_\":\"csj\"}},\"splash\":{\"_psp_\":\"gdt,dcloud\",\"_adpid_\":\"6\",\"gdt\":\"g\"}}");
        call(rt, "getAds", "[\"s\",{\"adpid\":\"2\",\"_t_\":\"draw_flow\"}]");
        // Adpid 2 is not in adpids, so the request fails with -5002. The same pull also leads to
        // the app's splash chain being built, which the loop below waits for through the log.
        cb(rt, "s", "9,message:{\"code\":\"-5002\"");
        for (int i = 0; i < 100 && splashLogs().isEmpty(); i++) {
            rt.pump(20);
        }
        ad.doForFeature("recreateSplash", new Object[]{"k1", rt.activity});
        ad.doForFeature("showSplash", null);
        // Two handlers, one for each _psp_ entry; showing picks gdt, the first of them.
        List<String> want = Arrays.asList("splash chain __EXAMPLE__: 2 handler(s)", "splash chain k1: 2 handler(s)", "showing splash from gdt");
        assertEquals(want, splashLogs());
        // Once splash is turned off, recreating and showing log nothing, even on a newly
        // registered feature, so the log list stays the same.
        call(rt, "setSplashAd", "[\"false\"]");
        ad.doForFeature("recreateSplash", new Object[]{"k2", rt.activity});
        ad.doForFeature("showSplash", null);
        rt.ad().doForFeature("recreateSplash", new Object[]{"k3", rt.activity});
        assertEquals(want, splashLogs());
    }

    @Test
    public void a8ContentPage() throws Exception {
        ExampleRuntime rt = new ExampleRuntime("{}");
        rt.ad();
        server(null);
        call(rt, "showContentPage", "[{\"adpid\":\"4\"},\"c0\"]");
        // Here the code is a number, while getAds sends it as a quoted string.
        cb(rt, "c0", "9,message:{\"code\":-5007,\"message\":\"java.io.FileNotFoundException");
        server("{\"adpids\":{\"4\":{\"_psp_\":\"ks\",\"ks\":\"k\"},\"3\":{\"_psp_\":\"csj,ks\"},\"5\":{\"_psp_\":\"csj\"},\"6\":{\"x\":\"1\"}}}");
        call(rt, "showContentPage", "[{\"adpid\":\"4\"},\"c4\"]");
        // Adpid 4 names ks and gives it an id, so the content page opens and the callback ends
        // with an empty message.
        cb(rt, "c4", "1,message:\"\",keepCallback:false}");
        // Each case is a request and the code it must fail with: no adpid, adpid 2 missing from
        // the config, 6 without _psp_, 3 naming csj and ks, and 5 naming only csj.
        String[][] want = {{"{}", "-5001"}, {"{\"adpid\":\"2\"}", "-5002"}, {"{\"adpid\":\"6\"}", "-5003"},
                {"{\"adpid\":\"3\"}", "-5003"}, {"{\"adpid\":\"5\"}", "-5004"}};
        for (int i = 0; i < want.length; i++) {
            call(rt, "showContentPage", "[" + want[i][0] + ",\"e" + i + "\"]");
            cb(rt, "e" + i, "9,message:{\"code\":" + want[i][1] + ",");
        }
    }
}
