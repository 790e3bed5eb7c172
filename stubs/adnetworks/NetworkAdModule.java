// Stand-in for an ad network SDK with its adapter: every answer is computed from the request.
package adnetworks;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.feature.ad.AdFlowView;
import io.dcloud.feature.ad.IADBaseModule;
import io.dcloud.feature.ad.IADFlowView;
import io.dcloud.feature.ad.IAdEntry;
import io.dcloud.feature.ad.IRewardModule;
import io.dcloud.feature.ad.dcloud.ADBaseHandler;
import io.dcloud.feature.nativeObj.NativeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkAdModule extends IADBaseModule {
    /** Error code when the config holds no id for this network. */
    public static final int NO_ID = 1001;
    private static final AtomicInteger nextId = new AtomicInteger(1);
    // One network thread for all networks, so answers come in the order they were asked.
    private static final ScheduledExecutorService network = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ad-network");
        t.setDaemon(true);
        return t;
    });
    /** Ads handed out and not released, by "__id". */
    private final Map<String, JSONObject> ads = new ConcurrentHashMap<>();

    /** Answers a little later on the network thread, as a network would. */
    static void answer(Runnable r) {
        network.schedule(r, 100, TimeUnit.MILLISECONDS);
    }

    private JSONObject newAd(String adpid, String dcloudAdpid, String type) {
        int id = nextId.getAndIncrement();
        JSONObject ad = new JSONObject();
        try {
            ad.put("provider", AD_TAG).put("__id", id).put("adpid", adpid).put("dcloud_adpid", dcloudAdpid).put("type", type);
        } catch (JSONException e) {
        }
        ads.put(String.valueOf(id), ad);
        return ad;
    }

    private JSONObject noIdError() {
        JSONObject error = new JSONObject();
        try {
            error.put("code", NO_ID).put("message", "no ad id for " + AD_TAG);
        } catch (JSONException e) {
        }
        return error;
    }

    // AdFlowMgr passes: this network's id, the page's adpid, count, "template"/"custom", width.
    @Override
    public void getADs(IApp pApp, Activity activity, String adpid, String dcloudAdpid, int count, String type, String width, ADsRequestResultListener callback) {
        mAdStutus = 0;
        adStatus.remove(AD_TAG);
        answer(() -> {
            if (TextUtils.isEmpty(adpid)) {
                mAdStutus = -1;
                adStatus.put(AD_TAG, 3);
                callback.fail(noIdError(), AD_TAG);
                return;
            }
            JSONArray list = new JSONArray();
            for (int i = 0; i < count; i++) {
                list.put(newAd(adpid, dcloudAdpid, type));
            }
            mAdStutus = 1;
            adStatus.put(AD_TAG, 2);
            callback.success(list, AD_TAG);
        });
    }

    @Override
    public void getDrawAds(Context context, int count, String options, String dcloudAdpid, int width, int height, DrawAdResultListener listener) {
        answer(() -> {
            if (TextUtils.isEmpty(options)) {
                listener.fail(String.valueOf(NO_ID), AD_TAG);
                return;
            }
            List<IAdEntry> entries = new ArrayList<>();
            JSONArray list = new JSONArray();
            for (int i = 0; i < count; i++) {
                JSONObject ad = newAd(options, dcloudAdpid, "draw");
                entries.add(new Entry(ad));
                list.put(ad);
            }
            listener.success(entries, list, AD_TAG);
        });
    }

    @Override
    public Object findADs(JSONObject info) {
        return ads.get(info.optString("__id"));
    }

    @Override
    public Map findAdpIdMap(JSONObject info) {
        Map<String, String> map = new HashMap<>();
        map.put(ADID_KEY_ad, info.optString("adpid"));
        map.put(ADID_KEY_dcloud, info.optString("dcloud_adpid"));
        return map;
    }

    @Override
    public void releaseAdData(JSONObject info, AdFlowView aFView) {
        ads.remove(info.optString("__id"));
    }

    @Override
    public void cleanAdData(NativeView nativeView) {
        IADFlowView child = ((AdFlowView) nativeView).getChildView();
        if (child instanceof FlowView && ((FlowView) child).ad != null) {
            ads.remove(((FlowView) child).ad.optString("__id"));
        }
    }

    // The ad: a top margin, a 16:9 picture as wide as the view, and a bottom line for the title.
    @Override
    public float getTopHeight(Context context, Object adData) {
        return 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public float getBottomHeight(Context context) {
        return 40 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public float getContentHeight(Context context, int width, Object adData) {
        return width * 9 / 16f;
    }

    @Override
    public float getTotalHeight(Context context, Object adData, int width) {
        return getTopHeight(context, adData) + getContentHeight(context, width, adData) + getBottomHeight(context);
    }

    @Override
    public IADFlowView createADFlowView(AdFlowView pView, String adpid, String dcloudAdpid) {
        return new FlowView(pView);
    }

    @Override
    public ADBaseHandler pullSplash() {
        return new ADBaseHandler() {
            @Override
            public String getTag() {
                return AD_TAG;
            }

            @Override
            public void show(Activity a) {
                Log.i(AD_TAG, "splash shown in " + a.getClass().getSimpleName());
            }
        };
    }

    @Override
    public IRewardModule getReward(String options, JSONObject data, Activity activity) {
        return new VideoModule(AD_TAG);
    }

    @Override
    public IRewardModule getFullScreenVideoAd(String options, JSONObject data, Activity activity) {
        return new VideoModule(AD_TAG);
    }

    static class Entry implements IAdEntry {
        final JSONObject ad;

        Entry(JSONObject ad) {
            this.ad = ad;
        }

        public String getProvider() {
            return ad.optString("provider");
        }

        public Object getAd() {
            return ad;
        }

        public int get__id() {
            return ad.optInt("__id");
        }

        public String getDcloudAdpid() {
            return ad.optString("dcloud_adpid");
        }

        public String getAdpid() {
            return ad.optString("adpid");
        }
    }

    /** The ad's view: a click reports a click, its close mark a dislike. */
    class FlowView extends FrameLayout implements IADFlowView {
        final AdFlowView host;
        JSONObject ad;
        int downloadStatus;

        FlowView(AdFlowView host) {
            super(host.getContext());
            this.host = host;
            setOnClickListener(v -> host.callClickedListener());
            TextView close = new TextView(getContext());
            close.setText("×");
            close.setOnClickListener(v -> host.callDislikeListener("close"));
            addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        }

        public void bind(Object data) {
            render(data);
        }

        public void renderBind(Object data) {
            render(data);
        }

        private void render(Object data) {
            ad = (JSONObject) data;
            if (getParent() == null) {
                host.addView(this);
            }
            if (ad == null) {
                host.callRenderingListener(-1, 0, 0);
                return;
            }
            // reported in page units, like measureAdHeight
            LayoutParams lp = size();
            float scale = host.getIWebview().getScale();
            host.callRenderingListener(1, (int) (lp.width / scale), (int) (lp.height / scale));
        }

        /** As wide as the host view, as high as the ad needs. */
        private LayoutParams size() {
            ViewGroup.LayoutParams hp = host.getLayoutParams();
            int w = hp != null && hp.width > 0 ? hp.width : getResources().getDisplayMetrics().widthPixels;
            LayoutParams lp = new LayoutParams(w, (int) getTotalHeight(getContext(), ad, w));
            setLayoutParams(lp);
            return lp;
        }

        public void changeDownloadStatus() {
            // 1 downloading, 2 paused
            downloadStatus = downloadStatus == 1 ? 2 : 1;
            host.callDownloadListener(downloadStatus);
        }

        public void setStyle(JSONObject styles, boolean refresh) {
            if (ad != null) {
                size();
            }
        }

        public void configurationChange() {
            if (ad != null) {
                size();
            }
        }

        public void clearNativeViewData() {
            ad = null;
            host.removeView(this);
        }
    }

    /** A rewarded or full-screen video: loads when the config has an id for it. */
    static class VideoModule extends IRewardModule {
        private RewardResultListener listener;
        private String id;

        VideoModule(String tag) {
            AD_TAG = tag;
        }

        @Override
        public void loadReward(String options, String dcloudAdpid, RewardResultListener l) {
            listener = l;
            id = options;
            answer(() -> {
                if (TextUtils.isEmpty(options)) {
                    l.error(NO_ID, "no ad id for " + AD_TAG, false);
                } else {
                    l.load();
                }
            });
        }

        /** Plays to the end: the reward is verified, then the video closes. */
        @Override
        public void showReward() {
            JSONObject info = new JSONObject();
            try {
                info.put("isValid", true).put("transId", AD_TAG + "-" + id + "-" + nextId.getAndIncrement());
            } catch (JSONException e) {
            }
            listener.verify(info.toString());
            listener.close(true);
        }

        @Override
        public void destroyReward() {
            listener = null;
        }
    }
}
