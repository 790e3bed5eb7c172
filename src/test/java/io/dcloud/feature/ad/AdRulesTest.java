/*
 * Checks the rules under the ad jobs: which error code each config case gives for feed, draw and
 * rewarded requests, how failures across providers are joined into one message, how _psp_ lists
 * are read, and which values setSplashAd accepts. mgr registers a feature with a chosen set of
 * providers. The nested modules fail or load as told, and video drives a VideoAdRequest directly
 * over a chosen order of those modules. Every test uses the call, cache and wait helpers of
 * AdJobsTest.
 */
package io.dcloud.feature.ad;

import static io.dcloud.feature.ad.AdJobsTest.*;
import static org.junit.Assert.*;

import android.app.Activity;

import adnetworks.CsjAdModule;
import adnetworks.GdtAdModule;
import io.dcloud.FeatureManager;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.feature.ExampleRuntime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the ad jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    /**
     * The prefix of every rewarded error callback; the code follows it.
     */
    static final String ERR = "1,message:{'evt':'error','args':{'code':";

    /** A feature whose providers are these (tag, class name, ...), registered as the page's "ad". */
    static AdFlowMgr mgr(ExampleRuntime rt, String... tagClass) {
        HashMap<String, String> p = new HashMap<>();
        // The arguments are read as tag and class pairs, so with no arguments the feature has no
        // providers.
        for (int i = 0; i < tagClass.length; i += 2) {
            p.put(tagClass[i], tagClass[i + 1]);
        }
        Map<String, HashMap<String, String>> f = new HashMap<>();
        f.put("ad", p);
        AdFlowMgr ad = new AdFlowMgr(new FeatureManager(f), "ad");
        // This replaces the page's "ad" service, so later calls go to this feature.
        rt.activity.mWebview.mServices.put("ad", ad);
        return ad;
    }

    /** Asks for feed, draw and rewarded ads of one adpid; callback ids are "f", "d", "r" + tag. */
    static void askAll(ExampleRuntime rt, String adpid, String tag) throws Exception {
        // The callback ids are the request kind plus the tag, so each case's callbacks can be told
        // apart.
        call(rt, "getAds", "[\"f" + tag + "\",{\"adpid\":\"" + adpid + "\"}]");
        call(rt, "getAds", "[\"d" + tag + "\",{\"adpid\":\"" + adpid + "\",\"_t_\":\"draw_flow\"}]");
        call(rt, "RewardedVideoAd", "[\"r" + tag + "\",{\"adpid\":\"" + adpid + "\"},\"r" + tag + "\"]");
        call(rt, "load", "[\"r" + tag + "\"]");
    }

    public static class Gdt6000 extends GdtAdModule {
        @Override
        public void getADs(IApp a, Activity c, String id, String d, int n, String t, String w, ADsRequestResultListener l) {
            fail6000(this, l);
        }
    }

    public static class Csj6000 extends CsjAdModule {
        @Override
        public void getADs(IApp a, Activity c, String id, String d, int n, String t, String w, ADsRequestResultListener l) {
            fail6000(this, l);
        }
    }

    static void fail6000(IADBaseModule m, IADBaseModule.ADsRequestResultListener l) {
        // Every getADs call fails with code 6000 and message "m", whatever the request.
        m.mAdStutus = -1;
        l.fail(new JSONObject(Map.of("code", "6000", "message", "m")), m.AD_TAG);
    }

    /** Loads, or fails with the code (isFinal as given). */
    static class Video extends IRewardModule {
        /**
         * A code of 0 loads; any other code is reported through error, with msg and end passed as
         * they are.
         */
        final int code;
        final String msg;
        final boolean end;

        Video(String tag, int code, String msg, boolean end) {
            AD_TAG = tag;
            this.code = code;
            this.msg = msg;
            this.end = end;
        }

        public void loadReward(String options, String dcloudAdpid, IADBaseModule.RewardResultListener l) {
            if (code == 0) {
                l.load();
            } else {
                l.error(code, msg, end);
            }
        }

        public void showReward() {
        }

        public void destroyReward() {
        }
    }

    static VideoAdRequest video(ExampleRuntime rt, AdFlowMgr ad, String id, Video... order) {
        Map<String, IRewardModule> m = new HashMap<>();
        List<String> tags = new ArrayList<>();
        for (Video v : order) {
            m.put(v.AD_TAG, v);
            tags.add(v.AD_TAG);
        }
        // The module map is keyed by AD_TAG, and setOrderList sets the order in which the modules
        // are tried.
        VideoAdRequest r = new VideoAdRequest(m, "p", id, "");
        r.setOrderList(tags);
        r.request(new JSONObject(), rt.activity.mWebview, ad);
        return r;
    }

    @Test
    public void errorCodesAndTheirOrderInFeedDrawAndRewarded() throws Exception {
        ExampleRuntime rt = new ExampleRuntime("{}");
        rt.ad();
        // In the cache, e is empty, n has no _psp_, d lists only dcloud after a leading comma, b
        // names baidu, and g names gdt with an id.
        cache("{\"e\":{},\"n\":{\"x\":\"1\"},\"d\":{\"_psp_\":\",dcloud\"},\"b\":{\"_psp_\":\"baidu\"},\"g\":{\"_psp_\":\"gdt\",\"gdt\":\"g\"}}");
        // adpid, feed, draw, rewarded; then the same with no provider integrated
        String[][] want = {{"m", "-5002", "-5002", "-5002"}, {"e", "-5003", "-5002", "-5002"}, {"n", "-5003", "-5003", "-5003"},
                {"d", "-5004", "-5003", "-5003"}, {"b", "-5004", "-5004", "-5004"}, null, {"d", "-5004", "-5003", "-5003"},
                {"g", "-5004", "-5004", "-5005"}};
        // Each row is an adpid and its codes for feed, draw and rewarded. Adpid m is not cached,
        // so it gives -5002 everywhere. The null row swaps in a feature with no providers, after
        // which d gives the same codes as before, while g gives -5004 for feed and draw but -5005
        // for rewarded.
        for (int i = 0; i < want.length; i++) {
            if (want[i] == null) {
                mgr(rt);
                continue;
            }
            askAll(rt, want[i][0], "" + i);
            cb(rt, "f" + i, "9,message:{\"code\":\"" + want[i][1] + "\"");
            cb(rt, "d" + i, "9,message:{\"code\":\"" + want[i][2] + "\"");
            cb(rt, "r" + i, ERR + want[i][3] + ",");
        }
    }

    @Test
    public void drawAndVideoFallThroughWithJoinedErrors() throws Exception {
        ExampleRuntime rt = new ExampleRuntime("{}");
        rt.ad();
        // Under f both ids are empty. Under s only csj has an id, "c".
        cache("{\"f\":{\"_psp_\":\"gdt,csj\",\"gdt\":\"\",\"csj\":\"\"},\"s\":{\"_psp_\":\"gdt,csj\",\"gdt\":\"\",\"csj\":\"c\"}}");
        call(rt, "getAds", "[\"d\",{\"adpid\":\"f\",\"_t_\":\"draw_flow\"}]");
        // Draw joins each provider's failure as tag:code followed by a comma, in the order tried.
        assertTrue(cb(rt, "d", "9,message:{\"code\":\"-5005\"").contains(" gdt:1001,csj:1001,\"}"));
        call(rt, "RewardedVideoAd", "[\"f\",{\"adpid\":\"f\"},\"f\"]");
        call(rt, "load", "[\"f\"]");
        cb(rt, "f", ERR + "-5005");
        // A second load of the same failing video sends exactly the same callback text as the
        // first.
        call(rt, "load", "[\"f\"]");
        List<String> f = cbs(rt, "f", 2);
        assertEquals(f.get(0), f.get(1));
        assertTrue(f.get(1).endsWith(" gdt:1001,csj:1001,'}},keepCallback:true});"));
        // Under s the empty gdt id falls through to csj, which loads and becomes the provider.
        call(rt, "RewardedVideoAd", "[\"s\",{\"adpid\":\"s\"},\"s\"]");
        call(rt, "load", "[\"s\"]");
        cb(rt, "s", "1,message:{'evt':'load'");
        assertEquals("\"csj\"", call(rt, "getProvider", "[\"s\"]"));
    }

    @Test
    public void codes9999And9998And6000() throws Exception {
        ExampleRuntime rt = new ExampleRuntime("{}");
        AdFlowMgr ad = mgr(rt, "gdt", Gdt6000.class.getName(), "csj", Csj6000.class.getName());
        cache("{\"g\":{\"_psp_\":\"gdt,csj\",\"gdt\":\"g\",\"csj\":\"c\"}}");
        call(rt, "getAds", "[\"f\",{\"adpid\":\"g\"}]");
        // Feed joins failures with semicolons and adds the message in parentheses for gdt only:
        // gdt:6000(m);csj:6000;.
        assertTrue(cb(rt, "f", "9,message:{\"code\":\"-5005\"").endsWith(" gdt:6000(m);csj:6000;\"},keepCallback:false});"));
        assertEquals(1, cbs(rt, "f", 1).size());
        // The -9999 and -9998 failures, not final here, are left out of the joined text. A null
        // message gives empty parentheses, as in d:6000().
        video(rt, ad, "v", new Video("a", -9999, "x", false), new Video("b", -9998, "y", false),
                new Video("c", 6000, "m", false), new Video("d", 6000, null, false));
        assertTrue(cb(rt, "v", ERR + "-5005").endsWith(" c:6000(m),d:6000(),'}},keepCallback:true});"));
        // A final -9999 becomes -5006 and a final -9998 becomes -5008, both carrying the message.
        // Any other final code, here 7, becomes -5100, with " a:7" at the end of the text.
        Object[][] last = {{-9999, "-5006,'message':'z'}}"}, {-9998, "-5008,'message':'z'}}"}, {7, "-5100,"}};
        for (int i = 0; i < last.length; i++) {
            // A final error ends the request before b, which would load, and exactly one callback
            // is sent.
            assertTrue(video(rt, ad, "e" + i, new Video("a", (Integer) last[i][0], "z", true), new Video("b", 0, null, false)).isLoadFinished());
            cb(rt, "e" + i, ERR + last[i][1]);
            assertEquals(1, cbs(rt, "e" + i, 1).size());
        }
        assertTrue(cbs(rt, "e2", 1).get(0).contains(" a:7'}}"));
        JSONObject[] fail = {null};
        // Only csj shows in the joined message, csj:1001, even though dcloud comes first in the
        // list.
        new DrawAdRequest().loadDrawAds(Arrays.asList(new ADDcloudModule(), new CsjAdModule()), new JSONObject(), rt.activity.mWebview,
                "p", 1, 1, 1, new IADBaseModule.ADsRequestResultListener() {
                    public void success(JSONArray ads, String p) {
                    }

                    public void fail(JSONObject e, String p) {
                        fail[0] = e;
                    }
                });
        for (int i = 0; i < 100 && fail[0] == null; i++) {
            rt.pump(20);
        }
        assertEquals("csj:1001,", fail[0].getString("message"));
    }

    @Test
    public void pspParsing() throws Exception {
        ExampleRuntime rt = new ExampleRuntime("{}");
        rt.ad();
        // Under p, _psp_ has a leading comma, an empty entry and dcloud. Under w, _psp_ lists gdt
        // then csj but _w_ gives csj a weight of 5.
        cache("{\"p\":{\"_psp_\":\",dcloud,csj,,gdt\",\"csj\":\"\",\"gdt\":\"\"},\"w\":{\"_psp_\":\"gdt,csj\",\"_w_\":{\"csj\":5},\"csj\":\"\",\"gdt\":\"\"}}");
        for (String p : new String[]{"p", "w"}) {
            askAll(rt, p, p);
            // In both cases csj is tried before gdt. Feed joins the failures with semicolons,
            // while draw and rewarded join them with commas.
            assertTrue(cb(rt, "f" + p, "9,").contains(" csj:1001;gdt:1001;\""));
            assertTrue(cb(rt, "d" + p, "9,").contains(" csj:1001,gdt:1001,\""));
            assertTrue(cb(rt, "r" + p, ERR).contains(" csj:1001,gdt:1001,'"));
        }
    }

    @Test
    public void setSplashAdTakesOnlyTrueOrFalse() throws Exception {
        ExampleRuntime rt = new ExampleRuntime("{}");
        AdFlowMgr ad = rt.ad();
        // Each step gives the value sent, the stored setting and the number of splash logs that
        // showSplash adds. Only "True" turns splash on, so the match on true ignores case;
        // "FALSE", "yes" and null all store "false".
        Object[][] steps = {{"FALSE", "false", 0}, {"yes", "false", 0}, {JSONObject.NULL, "false", 0}, {"True", "true", 1}};
        for (Object[] s : steps) {
            int before = splashLogs().size();
            rt.activity.mWebview.execScript("ad", "setSplashAd", new JSONArray().put(s[0]), false);
            assertEquals(s[1], SP.getsBundleData("AdConfig", "SplashAdEnable"));
            ad.doForFeature("showSplash", null);
            // showSplash adds exactly one log while splash is on and none while it is off.
            assertEquals(s[2], splashLogs().size() - before);
        }
    }
}
