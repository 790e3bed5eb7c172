/*
 * Base type for ad provider modules. A subclass supplies ad lists, splash handlers, flow views,
 * height measurements, draw ads and reward or full-screen video modules, and reports results
 * through the nested listener interfaces. The base class keeps shared state: a tag naming the
 * provider, an overall status code, and a map of status codes by provider key, filled by the
 * set*Status methods. showContentPageAds is the only hook with a default body, and that body does
 * nothing.
 */
package io.dcloud.feature.ad;

import android.app.Activity;
import android.content.Context;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.feature.ad.dcloud.ADBaseHandler;
import io.dcloud.feature.nativeObj.NativeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class IADBaseModule {

    public String mId;
    public String mAppKey;
    public String mappSecret;
    /**
     * Read through getAdStutus; subclasses set it, as the "dcloud" module sets -1 on a failed
     * request.
     */
    protected int mAdStutus = 0;
    /**
     * Values are keyed by provider string, and each setter replaces any earlier value under its
     * key.
     */
    protected Map<String, Integer> adStatus = new HashMap<String, Integer>();
    /**
     * Request chains read each module's tag to pick its options out of the adpids JSON.
     */
    protected String AD_TAG = "";
    public static final String ADID_KEY_ad = "adid_ad";
    public static final String ADID_KEY_dcloud = "adid_dcloud";

    public IADBaseModule() {

    }

    /**
     * 获取广告
     */

    public abstract void getADs(final IApp pApp, final Activity activity, String adpid, String dcloudAdpid, final int count, final String type, final String width, final ADsRequestResultListener callback);


    /**
     * 开屏
     */
    public abstract ADBaseHandler pullSplash();


    /**
     * 查找广告
     */
    public abstract Object findADs(JSONObject adpids);


    public abstract float getTopHeight(Context context, Object adData);


    public abstract float getBottomHeight(Context context);

    public abstract float getContentHeight(Context context, int width, Object adData);


    public abstract float getTotalHeight(Context context, Object adData, int width);


    public abstract IADFlowView createADFlowView(AdFlowView pView, String adpid, String dcloudAdpid);

    public abstract void releaseAdData(JSONObject info, AdFlowView aFView);


    public abstract Map findAdpIdMap(JSONObject adpids);

    public abstract void cleanAdData(NativeView nativeView);

    public abstract void getDrawAds(Context context, int count, String options, String dcloudAdpid, int width, int height, DrawAdResultListener listener);


    public abstract IRewardModule getReward(String options, JSONObject data, Activity activity);

    public abstract IRewardModule getFullScreenVideoAd(String options, JSONObject data, Activity activity);

    public interface ADsRequestResultListener {
        public void success(JSONArray pdrData, String provider);

        public void fail(JSONObject error, String providerId);
    }

    /**
     * Errors arrive as strings; DrawAdRequest's chain leaves the code "-9999" out of the error
     * text it gathers.
     */
    public interface DrawAdResultListener {
        public void success(List<IAdEntry> pdrData, JSONArray jsonObject, String providerId);

        public void fail(String error, String providerId);
    }

    public interface ContentPageListener {
        public void success();

        public void fail(int code, String reason);
    }

    /**
     * 激励视频侦听
     */

    public interface RewardResultListener {
        void load();

        /**
         * When isFinal is true, VideoAdRequest reports the error and stops instead of trying the
         * next provider.
         */
        void error(int code, String msg, boolean isFinal);

        void close(boolean isEnded);

        void click();

        void verify(String info);
    }

    public int getAdStutus() {
        return mAdStutus;
    }

    public void setCsjStatus(int status) {
        adStatus.put("csj", status);
    }

    public void set360Status(int status) {
        adStatus.put("360", status);
    }

    public void setGdtStatus(int status) {
        adStatus.put("gdt", status);
    }

    /**
     * The default body never calls the listener, so callers get neither success nor fail unless a
     * subclass overrides it.
     */
    public void showContentPageAds(Context context, String data, String aid, String adpid, JSONObject options, ContentPageListener listener) {
    }


}
