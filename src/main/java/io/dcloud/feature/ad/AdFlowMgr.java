/*
 * Routes ad-related JavaScript calls from a web view to third-party ad modules, which are created
 * by reflection when the manager is built and kept in a map keyed by provider tag. Feed ("getAds")
 * and rewarded or full-screen video ("load") requests first look for the cached "uniad" config;
 * when it is empty they pull it remotely, store it in SP under "uniad" and "cgk", and then
 * continue. Each request reads a comma-separated "_psp_" order, drops "" and "dcloud", reorders it
 * via AdSplashUtil.reorderList when it has more than one tag, checks that at least one tag has a
 * loaded module, and then asks those modules for ads. Video requests follow a set order:
 * "RewardedVideoAd" registers a request under a uuid, "load" fills it, "show" displays it and
 * "destroy" removes it. Failures go through flowErrorCallBack or rewardCallbackMsg, which answer
 * the page and also report each distinct code once per manager; doForFeature serves splash display
 * and rebuilds the splash from the stored config.
 */
package io.dcloud.feature.ad;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import io.dcloud.WebAppActivity;
import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.PermissionUtil;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.constant.DOMException;
import io.dcloud.common.util.JSUtil;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.StringUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.common.util.hostpicker.HostPicker;
import io.dcloud.feature.ad.dcloud.ADBaseHandler;
import io.dcloud.feature.ad.dcloud.ADHandler;
import io.dcloud.feature.ad.dcloud.IADReceiver;
import io.dcloud.feature.ad.dcloud.mgr.SplashAdManager;
import io.dcloud.feature.nativeObj.NativeBitmapMgr;
import io.dcloud.feature.nativeObj.NativeView;
import io.src.dcloud.adapter.DCloudAdapterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends NativeBitmapMgr, which provides the mNativeViews map used by the view actions. Unknown
 * actions in execute and doForFeature fall through to the base class.
 */
public class AdFlowMgr extends NativeBitmapMgr {

    /**
     * Tag-to-module map filled by the constructor from the feature config. recreateSplash may also
     * add a "dcloud" entry later. Every order tag is resolved here, and a tag with no entry is
     * skipped.
     */
    private Map<String, IADBaseModule> providerList = new HashMap();

    /**
     * Created only after a draw-flow request passes validation, then reused for all later ones.
     * doForFeature("getDrawAd") returns null while it is still unset.
     */
    private DrawAdRequest drawAd;
    /**
     * Keyed by the uuid the page passes to "RewardedVideoAd". A second registration under the same
     * uuid replaces the mapping. Only "destroy" removes an entry.
     */
    private Map<String, VideoAdRequest> videoAdRequests = new HashMap<>();

    /**
     * Starts true and changes only when setSplashAd receives exactly "true" or "false"
     * (case-insensitive). It gates both showSplash and recreateSplash in doForFeature.
     */
    private boolean canBack2Front = true;// 允许显示第三方开屏广告

    /**
     * Host list built in the constructor and handed to every ADHandler.pull config request.
     */
    private List<HostPicker.Host> mThirdConfigHosts;

    /**
     * Synchronous actions ("getProvider", "getProviders", "measureAdHeight") return a wrapped JS
     * value. The other actions return null and answer later through callback ids taken from
     * jsargs.
     */
    @Override
    public String execute(IWebview pWebViewImpl, String action, String[] jsargs) {
        switch (action) {
            case "getAds": {
                String dcloudAdId = null;
                // Count stays 10 only when "adpid" parsed but "count" exists and is not an int,
                // because getInt then throws after the id was already read. With no "count" key
                // the count is 3.
                int count = 10;
                String width = null;
                String type1 = "";
                String height = "";
                try {
                    JSONObject json_ads = new JSONObject(jsargs[1]);
                    // getString throws when "adpid" is missing; the exception is caught, the id
                    // stays null, and the emptiness check below answers -5001.
                    dcloudAdId = json_ads.getString("adpid");
                    if (json_ads.has("count")) {
                        count = json_ads.getInt("count");
                    } else {
                        count = 3;
                    }
                    width = json_ads.optString("width");
                    type1 = json_ads.optString("_t_");
                    height = json_ads.optString("height");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String getadCallbackId = jsargs[0];
                final int finalCount = count;
                final String type = type1;
                final String finalWidth = width;
                final String finalHeight = height;
                final String finalDcloudAdId = dcloudAdId;
                // type is non-null here (it starts as "" and optString returns "" for a missing
                // key), which flowErrorCallBack needs because it calls type.equals.
                if (TextUtils.isEmpty(dcloudAdId)) {
                    flowErrorCallBack(pWebViewImpl, getadCallbackId, "-5001", "adpid is empty", dcloudAdId, type);
                    return null;
                }
                // An empty cached config sends the request down the asynchronous pull path, and
                // execute returns null at once. A non-empty one is used directly below.
                JSONObject uniad = AdSplashUtil.getUniad();
                if (uniad == null || uniad.length() == 0) {
                    String appId = pWebViewImpl.obtainApp().obtainAppId();
                    ADHandler.pull(pWebViewImpl.getContext(), appId, false, mThirdConfigHosts,
                            new ADHandler.ADReceiver(pWebViewImpl.getContext()), new IADReceiver() {

                                @Override
                                public void onReceiver(JSONObject receiver) {
                                    // All three shape checks (no "data.uniad", empty "uniad",
                                    // empty "uniad.adpids") give the same -5007 answer, so the
                                    // page cannot tell them apart.
                                    JSONObject body = receiver.optJSONObject("data");
                                    if (body == null || !body.has("uniad")) {
                                        flowErrorCallBack(pWebViewImpl, getadCallbackId, "-5007", pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5007), finalDcloudAdId, type);
                                        return;
                                    }
                                    JSONObject uniad = body.optJSONObject("uniad");
                                    if (uniad == null || uniad.length() <= 0) {
                                        flowErrorCallBack(pWebViewImpl, getadCallbackId, "-5007", pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5007), finalDcloudAdId, type);

                                        return;
                                    }
                                    JSONObject adpids = uniad.optJSONObject("adpids");
                                    if (adpids == null || adpids.length() <= 0) {
                                        flowErrorCallBack(pWebViewImpl, getadCallbackId, "-5007", pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5007), finalDcloudAdId, type);

                                        return;
                                    }

                                    // Storing the pulled config makes the next call take the
                                    // cached branch instead of pulling again. The same string is
                                    // written under both keys.
                                    SP.setsBundleData(ADHandler.AdTag, "uniad", body.optString("uniad"));
                                    //备份一份 uniad 配置
                                    SP.setsBundleData(ADHandler.AdTag, "cgk", body.optString("uniad"));

                                    // Only draw_flow uses the pulled object directly. The normal
                                    // feed path reloads its ids through AdSplashUtil.getAdpId
                                    // inside requireFlowAds.
                                    if (type.equals("draw_flow")) {
                                        // The pulled config nests ad ids under "adpids". The
                                        // cached path below looks the id up directly in the
                                        // cached object.
                                        requireDrawFlowAds(adpids.optJSONObject(finalDcloudAdId), pWebViewImpl, getadCallbackId, finalWidth, finalHeight, finalCount, finalDcloudAdId, type);
                                    } else {
                                        requireFlowAds(pWebViewImpl, getadCallbackId, finalDcloudAdId, finalCount, finalWidth);
                                    }

                                    // Runs only after a successful pull. The back-to-front splash
                                    // setup must run on the UI thread, so it is posted to the
                                    // activity when that activity is a WebAppActivity.
                                    final Activity mainActivity = pWebViewImpl.getActivity();
                                    if (mainActivity instanceof WebAppActivity) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((WebAppActivity) mainActivity).initBackToFrontSplashAd();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError(String errorCode, String msg) {
                                    // A purely numeric message is treated as an HTTP status. For
                                    // example, "404" is sent to the page as "http:404", while
                                    // "timeout" is passed through unchanged. errorCode is not
                                    // used.
                                    int code = -1;
                                    try {
                                        code = Integer.parseInt(msg);
                                    } catch (Exception e) {
                                    }
                                    flowErrorCallBack(pWebViewImpl, getadCallbackId, "-5007", (code != -1) ? "http:" + msg : msg, finalDcloudAdId, type);
                                }
                            });
                    return null;
                }

                if (type.equals("draw_flow")) {
                    requireDrawFlowAds(uniad.optJSONObject(finalDcloudAdId), pWebViewImpl, getadCallbackId, finalWidth, finalHeight, finalCount, finalDcloudAdId, type);
                } else {
                    requireFlowAds(pWebViewImpl, getadCallbackId, finalDcloudAdId, finalCount, finalWidth);
                }

                break;
            }
            case "show":
                String uuid = jsargs[0];
                // The uuid must have been registered by "RewardedVideoAd"; an unknown or destroyed
                // one has no callback to answer, so the call is ignored. With no module loaded
                // yet, the page gets -5006.
                VideoAdRequest ad = videoAdRequests.get(uuid);
                if (ad == null) {
                    break;
                }
                // A registered request only has a current module after a load has chosen one.
                // "show" before any successful load therefore reports -5006 on the registered
                // callback.
                if (ad.getCurrentModule() != null) {
                    ad.show();
                } else {
                    rewardCallbackMsg(pWebViewImpl, ad.getCallbackId(), "error", -5006, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5006), ad.getDCloudId(), ad.getType());
                }
                break;
            case "getProvider":
                uuid = jsargs[0];
                ad = videoAdRequests.get(uuid);
                // An unknown uuid returns null, not an empty string, to the page.
                return ad == null ? null : JSUtil.wrapJsVar(ad.getProvider(), true);
            case "load":
                uuid = jsargs[0];
                ad = videoAdRequests.get(uuid);
                if (ad == null) {
                    break;
                }
                // The ad id, callback id and type all come from the registration made by
                // "RewardedVideoAd", not from this call's arguments.
                String dcloudAdId = ad.getDCloudId();
                final String finalCallbackId = ad.getCallbackId();
                final String finalType = ad.getType();
                if (TextUtils.isEmpty(dcloudAdId)) {
                    rewardCallbackMsg(pWebViewImpl, finalCallbackId, "error", -5001, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5001), dcloudAdId, finalType);
                    return null;
                }

                // Refuses to start a second load while the previous one for this uuid is still
                // running, and answers -5009 on the registered callback.
                if (!ad.isLoadFinished()) {
                    rewardCallbackMsg(pWebViewImpl, finalCallbackId, "error", -5009, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5009), dcloudAdId, finalType);
                    return null;
                }

                // Same cached-or-pull pattern as "getAds", except that every error goes through
                // rewardCallbackMsg as an "error" event.
                JSONObject uniad = AdSplashUtil.getUniad();
                final String finalUuid = uuid;
                if (uniad == null || uniad.length() == 0) {
                    ADHandler.pull(pWebViewImpl.getContext(), pWebViewImpl.obtainApp().obtainAppId(), false, mThirdConfigHosts, new ADHandler.ADReceiver(pWebViewImpl.getContext()), new IADReceiver() {
                        @Override
                        public void onReceiver(JSONObject receiver) {
                            JSONObject body = receiver.optJSONObject("data");
                            if (body == null || !body.has("uniad")) {
                                rewardCallbackMsg(pWebViewImpl, finalCallbackId, "error", -5007, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5007), dcloudAdId, finalType);
                                return;
                            }
                            JSONObject uniad = body.optJSONObject("uniad");
                            if (uniad == null || uniad.length() <= 0) {
                                rewardCallbackMsg(pWebViewImpl, finalCallbackId, "error", -5007, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5007), dcloudAdId, finalType);

                                return;
                            }
                            JSONObject adpids = uniad.optJSONObject("adpids");
                            if (adpids == null || adpids.length() <= 0) {
                                rewardCallbackMsg(pWebViewImpl, finalCallbackId, "error", -5007, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5007), dcloudAdId, finalType);

                                return;
                            }

                            SP.setsBundleData(ADHandler.AdTag, "uniad", body.optString("uniad"));

                            //备份一份 uniad 配置
                            SP.setsBundleData(ADHandler.AdTag, "cgk", body.optString("uniad"));

                            // The pulled config nests the per-id entry under "adpids", so the id
                            // is looked up there. A missing id gives null, which
                            // requireRewardedAds answers with -5002.
                            requireRewardedAds(pWebViewImpl, finalUuid, dcloudAdId, finalCallbackId, adpids.optJSONObject(dcloudAdId), finalType);

                            final Activity mainActivity = pWebViewImpl.getActivity();
                            if (mainActivity instanceof WebAppActivity) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((WebAppActivity) mainActivity).initBackToFrontSplashAd();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(String errorCode, String msg) {
                            // As in "getAds", a numeric message becomes "http:<code>"; otherwise
                            // it is forwarded unchanged, always with -5007.
                            int code = -1;
                            try {
                                code = Integer.parseInt(msg);
                            } catch (Exception e) {
                            }
                            rewardCallbackMsg(pWebViewImpl, finalCallbackId, "error", -5007, (code != -1) ? "http:" + msg : msg, dcloudAdId, finalType);
                        }
                    });
                    return null;
                } else {
                    // The cached config is looked up directly by ad id here. The freshly pulled
                    // config is looked up under "adpids" in onReceiver above.
                    JSONObject adpids = uniad.optJSONObject(dcloudAdId);
                    // The boolean only says whether an error callback fired. Both outcomes leave
                    // execute returning null.
                    if (requireRewardedAds(pWebViewImpl, uuid, dcloudAdId, finalCallbackId, adpids, finalType)) return null;
                }

                break;
            // jsargs[0] is the uuid, jsargs[1] the options JSON and jsargs[2] the event callback
            // id. A JSON failure leaves adpid and type null, so the reward branch is used and a
            // later "load" answers -5001.
            case "RewardedVideoAd":
                uuid = jsargs[0];
                String rewardCallbackId = jsargs[2];
                String adpid = null;
                String type = null;
                JSONObject urlCallback = null;
                try {
                    JSONObject json_ads = new JSONObject(jsargs[1]);
                    type = json_ads.optString("__type");
                    adpid = json_ads.getString("adpid");
                    urlCallback = json_ads.optJSONObject("urlCallback");
                } catch (JSONException e) {
                }
                // One video object is built per loaded provider, keyed by its AD_TAG. Nothing is
                // requested yet; "load" later picks from this map in the configured order.
                Map<String, IRewardModule> videoAds = new HashMap();
                // Only the exact "__type" value "fullScreenVideo" selects full-screen objects. A
                // missing or any other value builds rewarded ones.
                if (!PdrUtil.isEmpty(type) && type.equals("fullScreenVideo")) {
                    for (IADBaseModule f : providerList.values()) {
                        videoAds.put(f.AD_TAG, f.getFullScreenVideoAd(adpid, urlCallback, pWebViewImpl.getActivity()));
                    }
                } else {
                    for (IADBaseModule f : providerList.values()) {
                        videoAds.put(f.AD_TAG, f.getReward(adpid, urlCallback, pWebViewImpl.getActivity()));
                    }
                }
                videoAdRequests.put(uuid, new VideoAdRequest(videoAds, adpid, rewardCallbackId, type));
                break;
            // The tags come in HashMap iteration order, not the configured order. The same list is
            // both passed to the callback and returned synchronously.
            case "getProviders":
                JSONArray array = new JSONArray();
                for (String l : providerList.keySet()) {
                    array.put(l);
                }
                String callbackId = jsargs[0];
                String jsonStr = JSUtil.wrapJsVar(array);
                JSUtil.execCallback(pWebViewImpl, callbackId, array.toString(), JSUtil.OK, true, false);
                return jsonStr;
            // jsargs[1] is the native view id and jsargs[2] the ad JSON carrying "provider". When
            // the JSON fails to parse, provider stays null and the action does nothing.
            case "bind":
            case "renderingBind":
                String viewId = jsargs[1];
                JSONObject jsonObject = null;
                String provider = null;
                try {
                    jsonObject = new JSONObject(jsargs[2]);
                    provider = jsonObject.optString("provider");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // After a successful parse optString yields "" rather than null for a missing key.
                // The map lookup then returns null and nothing is bound.
                if (provider != null) {
                    IADBaseModule adModule = providerList.get(provider);
                    if (adModule != null) {
                        Object ads = adModule.findADs(jsonObject);
                        Map adpidMap = adModule.findAdpIdMap(jsonObject);
                        String adid_ad = (String) adpidMap.get(IADBaseModule.ADID_KEY_ad);
                        String adid_dcloud = (String) adpidMap.get(IADBaseModule.ADID_KEY_dcloud);

                        final AdFlowView adView = (AdFlowView) mNativeViews.get(viewId);
                        if (adView != null) {
                            // A flow view is created on every bind. It is attached only when the
                            // AdFlowView has no child yet, so later binds reuse the first child.
                            IADFlowView adFlowView = adModule.createADFlowView(adView, adid_ad, adid_dcloud);
                            if (adView.getChildView() == null) {
                                adView.setChildView(adFlowView);
                            }
                            // The action name decides between the two binding modes of the same
                            // view and ad data.
                            if (action.equalsIgnoreCase("bind")) {
                                adView.bind(ads);
                            } else {
                                adView.renderingBind(ads);
                            }
                        }
                    }
                }
                break;
            // jsargs[0] is the id, jsargs[1] the view id, jsargs[2] the styles JSON (invalid JSON
            // becomes empty) and the optional jsargs[3] the view type, which defaults to
            // "nativeView".
            case "createAdView":
                final String _id = jsargs[0];
                final String _viewId = jsargs[1];
                JSONObject _styles;
                String viewType;
                viewType = jsargs.length > 3 ? jsargs[3] : "nativeView";
                try {
                    _styles = new JSONObject(jsargs[2]);
                } catch (JSONException e) {
                    _styles = new JSONObject();
                }
                NativeView mUniAdView = null;
                // A view id that already exists is left untouched. Only the "UniAdView" type
                // creates anything; every other type adds no view.
                if (!mNativeViews.containsKey(_viewId)) {
                    if (viewType.equals("UniAdView")) {
                        try {
                            // The height is forced to "1000px" whatever the page's styles asked
                            // for.
                            _styles.put("height", "1000px");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mUniAdView = new AdFlowView(pWebViewImpl.getContext(), pWebViewImpl, _viewId, _id, _styles);
                    }
                    if (mUniAdView != null) {
                        mNativeViews.put(mUniAdView.mUUID, mUniAdView);
                    }
                }
                break;
            // jsargs[0] is a width in page units and jsargs[1] the ad JSON with "provider". An
            // unknown provider or missing ads returns null.
            case "measureAdHeight":
                int adWidth = Integer.parseInt(jsargs[0]);
                try {
                    JSONObject jsonObject1 = new JSONObject(jsargs[1]);
                    String provider1 = jsonObject1.optString("provider");
                    IADBaseModule adModule = providerList.get(provider1);

                    if (adModule != null) {
                        Object ads = adModule.findADs(jsonObject1);
                        if (ads != null) {
                            // The module measures in screen pixels, so the width is scaled up and
                            // the height scaled back down. For example, width 360 at scale 2 is
                            // measured at 720; a total height of 1000 returns "500".
                            float totalHeight = adModule.getTotalHeight(pWebViewImpl.getContext(), ads, (int) (adWidth * pWebViewImpl.getScale()));
                            return JSUtil.wrapJsVar("" + (int) (totalHeight / pWebViewImpl.getScale()), true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Only "true" or "false" (any case) are stored, lowercased, under
            // AdConfig/SplashAdEnable, and also mirrored into canBack2Front. Any other value
            // changes nothing.
            case "setSplashAd":
                String status = jsargs[0];
                if (status != null) {
                    if (status.equalsIgnoreCase("true")) {
                        SP.setsBundleData(pWebViewImpl.getContext(), "AdConfig", "SplashAdEnable", status.toLowerCase());
                        canBack2Front = Boolean.parseBoolean(status);
                    } else if (status.equalsIgnoreCase("false")) {
                        SP.setsBundleData(pWebViewImpl.getContext(), "AdConfig", "SplashAdEnable", status.toLowerCase());
                        canBack2Front = Boolean.parseBoolean(status);
                    }
                }
                break;
            // The listener actions look the view up by jsargs[1] and pass the whole argument array
            // on. A missing view makes the call a no-op.
            case "setDislikeListener":
                uuid = jsargs[0];
                viewId = jsargs[1];
                AdFlowView adFlowView = (AdFlowView) mNativeViews.get(viewId);
                if (adFlowView != null) {
                    adFlowView.setDislikeListener(pWebViewImpl, jsargs);
                }
                break;
            case "setDownloadListener":
                uuid = jsargs[0];
                viewId = jsargs[1];
                adFlowView = (AdFlowView) mNativeViews.get(viewId);
                if (adFlowView != null) {
                    adFlowView.setDownloadListener(pWebViewImpl, jsargs);
                }
                break;
            case "setRenderingListener":
                uuid = jsargs[0];
                viewId = jsargs[1];
                adFlowView = (AdFlowView) mNativeViews.get(viewId);
                if (adFlowView != null) {
                    adFlowView.setRenderingListener(pWebViewImpl, jsargs);
                }
                break;
            case "setAdClickedListener":
                viewId = jsargs[1];
                adFlowView = (AdFlowView) mNativeViews.get(viewId);
                if (adFlowView != null) {
                    adFlowView.setClickedListener(pWebViewImpl, jsargs);
                }
                break;
            case "changeDownloadStatus":
                uuid = jsargs[0];
                viewId = jsargs[1];
                adFlowView = (AdFlowView) mNativeViews.get(viewId);
                if (adFlowView != null) {
                    adFlowView.changeDownloadStatus();
                }
                break;
            // jsargs[0] is the ad JSON naming the provider. The module receives it with a null
            // second argument.
            case "releaseAdData":
                try {
                    JSONObject jsonObject1 = new JSONObject(jsargs[0]);
                    String provider1 = jsonObject1.optString("provider");
                    IADBaseModule adModule = providerList.get(provider1);
                    if (adModule != null) {
                        adModule.releaseAdData(jsonObject1, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Removes before destroying, so a later "show", "load" or "getProvider" with this uuid
            // behaves as if it was never registered.
            case "destroy":
                uuid = jsargs[0];
                ad = videoAdRequests.remove(uuid);
                if (ad != null) {
                    ad.destroy();
                }
                break;
            // jsargs[0] is the options JSON and jsargs[1] the callback id. A missing or empty
            // "adpid" answers -5001 at once, without a config check.
            case "showContentPage":
                try {
                    JSONObject json = new JSONObject(jsargs[0]);
                    final String sub = jsargs[1];
                    String adpid1 = null;
                    if (json.has("adpid")) {
                        adpid1 = json.optString("adpid");
                    }
                    if (PdrUtil.isEmpty(adpid1)) {
                        JSUtil.execCallback(pWebViewImpl, sub, DOMException.toJSON(-5001, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5001)), JSUtil.ERROR, true, false);
                        return null;
                    }
                    final String finalAdpid1 = adpid1;
                    // The config check is asynchronous. Its body is keyed by ad id, and each entry
                    // carries its provider order in "_psp_" and one id per provider tag.
                    AdSplashHandler.getInstance().checkConfig(pWebViewImpl.getContext(), pWebViewImpl.obtainApp().obtainAppId(), new AdSplashHandler.CheckConfigListener() {
                        @Override
                        public void onSuccess(JSONObject body) {
                            JSONObject ad = body.optJSONObject(finalAdpid1);
                            if (ad == null || ad.length() <= 0) {

                                JSUtil.execCallback(pWebViewImpl, sub, DOMException.toJSON(-5002, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5002)), JSUtil.ERROR, true, false);
                                return;
                            }
                            String psp = ad.optString("_psp_");

                            if (TextUtils.isEmpty(psp)) {
                                JSUtil.execCallback(pWebViewImpl, sub, DOMException.toJSON(-5003, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5003)), JSUtil.ERROR, true, false);
                                return;
                            }

                            // Content pages are supported only for the "ks" tag. The test is a
                            // substring match on the raw "_psp_" string, and anything else answers
                            // -5004.
                            if (psp.contains("ks")) {
                                String providerTag = "ks";
                                String adId = ad.optString(providerTag);
                                if (PdrUtil.isEmpty(adId)) {
                                    JSUtil.execCallback(pWebViewImpl, sub, DOMException.toJSON(-5003, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5003)), JSUtil.ERROR, true, false);
                                    return;
                                }
                                // The "ks" id must be present (-5003 otherwise), and a "ks" module
                                // must be loaded (-5004 otherwise).
                                if (providerList.containsKey(providerTag)) {
                                    IADBaseModule ks = providerList.get(providerTag);
                                    ks.showContentPageAds(pWebViewImpl.getContext(), finalAdpid1, adId, pWebViewImpl.obtainApp().obtainAppId(), json, new IADBaseModule.ContentPageListener() {
                                        @Override
                                        public void success() {
                                            JSUtil.execCallback(pWebViewImpl, sub, "", JSUtil.OK, false, false);
                                        }

                                        @Override
                                        public void fail(int code, String msg) {
                                            // The failure is sent as an object literal, for
                                            // example code 40001 with message "x" becomes
                                            // {code:40001,message:'x'}.
                                            String result = StringUtil.format("{code:%d,message:'%s'}", code, msg);
                                            JSUtil.execCallback(pWebViewImpl, sub, result, JSUtil.ERROR, true, false);
                                        }
                                    });
                                } else {
                                    JSUtil.execCallback(pWebViewImpl, sub, DOMException.toJSON(-5004, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5004)), JSUtil.ERROR, true, false);
                                }
                            } else {
                                JSUtil.execCallback(pWebViewImpl, sub, DOMException.toJSON(-5004, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5004)), JSUtil.ERROR, true, false);
                            }
                        }

                        @Override
                        public void onFail(int code, String msg, boolean request_success) {
                            // The localized text replaces the message only when the request itself
                            // succeeded and the code is -5007. All other failures forward the
                            // given code and message.
                            if (request_success)
                                if (code == -5007) {
                                    msg = pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5007);
                                }
                            JSUtil.execCallback(pWebViewImpl, sub, DOMException.toJSON(code, msg), JSUtil.ERROR, true, false);
                        }
                    });
                } catch (JSONException e) {
                }
                break;
            default:
                return super.execute(pWebViewImpl, action, jsargs);
        }
        return null;
    }

    /**
     * Returns true exactly when it has sent an error event. A uuid that is not registered gets no
     * callback and returns false.
     */
    private boolean requireRewardedAds(IWebview pWebViewImpl, String uuid, String dcloudAdId, String callbackId, JSONObject adpids, String type) {
        if (adpids == null || adpids.length() == 0) {
            rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5002, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5002), dcloudAdId, type);
            return true;
        }

        String psp = null;
        if (adpids.has("_psp_")) {
            psp = adpids.optString("_psp_");
        }

        if (TextUtils.isEmpty(psp)) { //服务器错误-未设置广告广告投放顺序
            rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5003, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5003), dcloudAdId, type);
            return true;
        }

        // Worked order: "dcloud,csj,gdt" splits into three tags and ends as [csj, gdt]. remove
        // drops only the first "" and the first "dcloud", so any extra empty tag stays in the list
        // and simply matches no module.
        List<String> orderList = new ArrayList<>(Arrays.asList(psp.split(",")));
        orderList.remove("");
        orderList.remove("dcloud");
        // A single tag needs no reordering. Longer lists are reordered using this entry's "_w_"
        // and "_m_" objects.
        if (orderList.size() > 1) {
            orderList = AdSplashUtil.reorderList(orderList, dcloudAdId, adpids.optJSONObject("_w_"), adpids.optJSONObject("_m_"), false);
        }

        if (orderList.isEmpty()) {
            rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5003, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5003), dcloudAdId, type);
            return true;
        }

        // On the rewarded path, having no provider modules at all answers -5005. The feed and draw
        // paths answer -5004 for the same case.
        if (providerList.size() == 0) {
            rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5005, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5005), dcloudAdId, type);
            return true;
        }

        boolean has = false;
        // One loaded module among the order tags is enough to continue. The tags are not filtered,
        // so unloaded tags stay in the list handed to the request.
        for (int i = 0; i < orderList.size(); i++) { // 至少有一个投放平台已集成
            if (providerList.size() > 0 && providerList.get(orderList.get(i)) != null) {
                has = true;
                break;
            }
        }

        if (!has) {
            rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5004, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5004), dcloudAdId, type);
            return true;
        }

        // The request must have been registered earlier by "RewardedVideoAd"; without it nothing
        // is loaded and no error is sent.
        VideoAdRequest ad = videoAdRequests.get(uuid);
        if (ad != null) {
            if (ad.getVideoAds() == null || ad.getVideoAds().size() == 0) {
                rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5004, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5004), dcloudAdId, type);
                return true;
            }
            // The order has to be set before request is called, since the request picks modules
            // from its video-ad map in this order.
            ad.setOrderList(orderList);
            ad.request(adpids, pWebViewImpl, this);
        }
        return false;
    }

    /**
     * Runs the same validation as the rewarded path and reports through flowErrorCallBack with the
     * given type. The modules are then handed to the shared DrawAdRequest in configured order.
     */
    public void requireDrawFlowAds(JSONObject adpids, final IWebview pWebViewImpl, final String drawadCallbackId, String width, String height, int count, String drawDAdId, String type) {
        if (adpids == null || adpids.length() == 0) {
            flowErrorCallBack(pWebViewImpl, drawadCallbackId, String.valueOf(-5002), pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5002), drawDAdId, type);
            return;
        }

        String psp = null;
        if (adpids.has("_psp_")) {
            psp = adpids.optString("_psp_");
        }

        if (TextUtils.isEmpty(psp)) { //服务器错误-未设置广告广告投放顺序
            flowErrorCallBack(pWebViewImpl, drawadCallbackId, String.valueOf(-5003), pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5003), drawDAdId, type);
            return;
        }

        List<String> orderList = new ArrayList<>(Arrays.asList(psp.split(",")));
        orderList.remove("");
        orderList.remove("dcloud");

        if (orderList.size() > 1) {
            // This reorder passes the callback id where the other paths pass the ad id.
            orderList = AdSplashUtil.reorderList(orderList, drawadCallbackId, adpids.optJSONObject("_w_"), adpids.optJSONObject("_m_"), false);
        }

        if (orderList.isEmpty()) {
            flowErrorCallBack(pWebViewImpl, drawadCallbackId, String.valueOf(-5003), pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5003), drawDAdId, type);
            return;
        }

        if (providerList.size() == 0) {
            flowErrorCallBack(pWebViewImpl, drawadCallbackId, String.valueOf(-5004), pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5004), drawDAdId, type);
            return;
        }
        boolean has = false;
        for (int i = 0; i < orderList.size(); i++) { // 至少有一个投放平台已集成
            if (providerList.size() > 0 && providerList.get(orderList.get(i)) != null) {
                has = true;
                break;
            }
        }

        if (!has) {
            flowErrorCallBack(pWebViewImpl, drawadCallbackId, String.valueOf(-5004), pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5004), drawDAdId, type);
            return;
        }

        if (drawAd == null) {
            drawAd = new DrawAdRequest();
        }
        // Tags with no loaded module add null entries, so the list stays aligned with orderList
        // position by position.
        ArrayList<IADBaseModule> list = new ArrayList<IADBaseModule>();
        for (String p : orderList) {
            list.add(providerList.get(p));
        }

        IApp app = pWebViewImpl.obtainApp();
        // The page's width and height strings are converted to screen integers with the web view
        // scale. The app.getInt(0) and app.getInt(2) values serve as reference sizes.
        int widthPx = PdrUtil.convertToScreenInt(width, app.getInt(0), app.getInt(0), pWebViewImpl.getScale());
        int heightPx = PdrUtil.convertToScreenInt(height, app.getInt(2), app.getInt(2), pWebViewImpl.getScale());
        drawAd.loadDrawAds(list, adpids, pWebViewImpl, drawDAdId, count, widthPx, heightPx, new IADBaseModule.ADsRequestResultListener() {
            @Override
            public void success(JSONArray ads, String provider) {
                JSONObject result = new JSONObject();
                try {
                    result.put("ads", ads);
                } catch (JSONException e) {
                }
                JSUtil.execCallback(pWebViewImpl, drawadCallbackId, result, JSUtil.OK, false);
            }

            @Override
            public void fail(JSONObject msg, String provider) {
                flowErrorCallBack(pWebViewImpl, drawadCallbackId, String.valueOf(-5005), pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5005) + " " + msg.optString("message"), drawDAdId, type);
            }
        });

    }

    /**
     * Handles the normal feed request. Its config string comes from AdSplashUtil.getAdpId, and its
     * errors pass an empty type, so they are reported with the "f" tag.
     */
    public void requireFlowAds(final IWebview pWebViewImpl, final String getadCallbackId, String dcloudAdId, int count, String width) {

        String _adpids = AdSplashUtil.getAdpId(pWebViewImpl.obtainApp(), dcloudAdId);
        JSONObject adpids;
        try {
            // A config string that does not parse answers -5002 before any order handling.
            adpids = new JSONObject(_adpids);
        } catch (Exception e) {
            flowErrorCallBack(pWebViewImpl, getadCallbackId, "-5002", pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5002), dcloudAdId, "");
            return;
        }

        String psp = null;
        if (adpids.has("_psp_")) {
            psp = adpids.optString("_psp_");
        }

        if (TextUtils.isEmpty(psp)) { //服务器错误-未设置广告广告投放顺序 5003
            flowErrorCallBack(pWebViewImpl, getadCallbackId, "-5003", pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5003), dcloudAdId, "");
            return;
        }

        List<String> orderList = new ArrayList<>(Arrays.asList(psp.split(",")));
        orderList.remove("");
        orderList.remove("dcloud");
        if (orderList.size() > 1) {
            orderList = AdSplashUtil.reorderList(orderList, dcloudAdId, adpids.optJSONObject("_w_"), adpids.optJSONObject("_m_"), false);
        }
        // This check runs before the emptiness check below, so an empty order already answers
        // -5004 here.
        boolean has = false;
        for (int i = 0; i < orderList.size(); i++) { // 至少有一个投放平台已集成
            if (providerList.size() > 0 && providerList.get(orderList.get(i)) != null) {
                has = true;
                break;
            }
        }

        if (!has) {
            flowErrorCallBack(pWebViewImpl, getadCallbackId, "-5004", pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5004), dcloudAdId, "");
            return;
        }

        // Special case on EMUI with Android O or later: if "csj" leads a multi-tag order, more
        // than one module is loaded, and READ_PHONE_STATE is denied, the order is shuffled.
        boolean isEmui = PermissionUtil.isEMUIRom(pWebViewImpl.getActivity());
        if (isEmui && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && orderList.size() > 1) {
            if ("csj".equals(orderList.get(0)) && providerList.size() > 1) {
                int checkSelfPermission = PermissionUtil.checkSelfPermission(pWebViewImpl.getActivity(), Manifest.permission.READ_PHONE_STATE, pWebViewImpl.obtainApp().obtainAppName());
                if (checkSelfPermission == PackageManager.PERMISSION_DENIED) {
                    Collections.shuffle(orderList);
                    // After the shuffle, "csj" still in first place is asked for only 1 ad;
                    // otherwise the requested count is kept.
                    count = "csj".equals(orderList.get(0)) ? 1 : count;
                }
            }
        }

        if (orderList.isEmpty()) {
            flowErrorCallBack(pWebViewImpl, getadCallbackId, "-5003", pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5003), dcloudAdId, "");
            return;
        }

        if (providerList.size() == 0) { //当前包未集成任何第三方广告 5004
            flowErrorCallBack(pWebViewImpl, getadCallbackId, "-5004", pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5004), dcloudAdId, "");
            return;
        }

        // "_type_" is accepted only as "template" or "custom". A missing or any other value falls
        // back to "template".
        String _type = adpids.optString("_type_");
        String type = "template";
        if (!TextUtils.isEmpty(_type)) {
            if (_type.equals("template") || _type.equals("custom"))
                type = _type;
        }

        Activity aty = pWebViewImpl.getActivity();
        // A one-element array lets the listener callbacks append to one error summary shared by
        // every provider of this call.
        String[] errorMsg = new String[1];
        errorMsg[0] = "";
        // Every loaded provider in the order is asked at once. Their answers race, and the ranking
        // logic in the callbacks decides which result reaches the page.
        for (int i = 0; i < orderList.size(); i++) {
            IADBaseModule ad = providerList.get(orderList.get(i));
            // Each provider's own ad id is stored in the config under its tag. A missing tag gives
            // "".
            String adpid = adpids.optString(orderList.get(i));
            if (ad != null) {
                final List<String> finalOrderList = orderList;
                ad.getADs(pWebViewImpl.obtainApp(), aty, adpid, dcloudAdId, count, type, width, new IADBaseModule.ADsRequestResultListener() {
                    @Override
                    public void success(JSONArray ads, String provider) {
                        // A success waits on its own thread so that higher-ranked providers can
                        // still win. The sleep would otherwise block the caller of the listener.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Delay example: in [gdt, ks] a ks success waits 1×300 ms. In
                                // [csj, gdt] a gdt success waits 2500 ms because csj ranks ahead.
                                // The first-ranked provider waits 0 ms.
                                boolean containCSJAdId = false;
                                for (int i = 0; i < finalOrderList.indexOf(provider); i++) {
                                    if ("csj".equals(finalOrderList.get(i))) {
                                        containCSJAdId = true;
                                        break;
                                    }
                                }
                                if (containCSJAdId) {
                                    SystemClock.sleep(2500);
                                } else {
                                    SystemClock.sleep(finalOrderList.indexOf(provider) * 300);
                                }
                                // After the wait, the result is dropped if any higher-ranked
                                // provider's adStatus for its own tag is 2.
                                for (int i = 0; i < finalOrderList.indexOf(provider); i++) {
                                    IADBaseModule ad = providerList.get(finalOrderList.get(i));
                                    if (ad != null) {
                                        Integer statuscode = ad.adStatus.get(finalOrderList.get(i));
                                        if (statuscode != null && statuscode == 2) {
                                            return; //排在前面的广告供应商已返回广告，不再回调
                                        }
                                    }
                                }
                                JSONObject result = new JSONObject();
                                try {
                                    // A null ad list is still sent as a success, with an empty
                                    // "ads" array.
                                    if (ads != null)
                                        result.put("ads", ads);
                                    else //无广告时返回空数组
                                        result.put("ads", new JSONArray());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                JSUtil.execCallback(pWebViewImpl, getadCallbackId, result, JSUtil.OK, false);

                            }
                        }).start();

                    }

                    @Override
                    public void fail(JSONObject msg, String provider) {
                        // Only failures that carry a code add to the summary. For example, csj
                        // then gdt failing gives "csj:40001;gdt:6000(msg);".
                        String _code = msg.optString("code");
                        String code;
                        if (!PdrUtil.isEmpty(_code)) {
                            code = _code;
                            if (provider.equals("gdt") && _code.equals("6000")) {
                                code = code + "(" + msg.optString("message") + ")";
                            }
                            errorMsg[0] = errorMsg[0] + provider + ":" + code + ";";
                        }
                        // The error is held back while any loaded module in the order still
                        // reports getAdStutus() 0 or 1. The last failing provider therefore sends
                        // -5005 with the whole summary.
                        for (int i = 0; i < finalOrderList.size(); i++) {
                            IADBaseModule ad = providerList.get(finalOrderList.get(i));
                            if (ad != null) {
                                if (ad.getAdStutus() == 0) {
                                    return;
                                } else if (ad.getAdStutus() == 1) {
                                    return;
                                }
                            }
                        }
                        flowErrorCallBack(pWebViewImpl, getadCallbackId, "-5005", pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5005) + " " + errorMsg[0], dcloudAdId, "");
                    }
                });
            }
        }
    }

    /**
     * Sends one event object on the callback id with status OK, even for errors. The event is
     * "error" with code and message, "load", "close" with isEnded true only when code is 1,
     * "verify" with msg inserted as raw JSON, or "adClicked". Any other evt sends nothing.
     */
    protected void rewardCallbackMsg(IWebview pWebViewImpl, String callbackId, String evt, int code, String msg, final String adpid, String type) {
        if ("error".equals(evt)) {
            JSUtil.execCallback(pWebViewImpl, callbackId, "{'evt':'" + evt + "','args':{'code':" + code + ",'message':'" + msg + "'}}", JSUtil.OK, true, true);

            // The report step is skipped when the app's package name equals this fixed value; the
            // page still gets the error event.
            if (pWebViewImpl.getContext().getPackageName().equals("io.dcloud.HBuilder")) return;

            // Each distinct code is reported once per manager instance. For example, a second
            // -5004 still reaches the page but adds no report task.
            if (codes.contains(code)) {
                return;
            }
            codes.add(code);
            ThreadPool.self().addThreadTask(new Runnable() {
                @Override
                public void run() {
                    // The report runs on a ThreadPool task and tags the kind as "fs" for
                    // "fullScreenVideo", otherwise "r".
                    TestUtil.PointTime.pre(adpid, String.valueOf(code), msg, (PdrUtil.isEmpty(type) || !type.equals("fullScreenVideo")) ? "r" : "fs");
                }
            });
        } else if ("load".equals(evt)) {
            JSUtil.execCallback(pWebViewImpl, callbackId, "{'evt':'" + evt + "','args':{}}", JSUtil.OK, true, true);
        } else if ("close".equals(evt)) {
            JSUtil.execCallback(pWebViewImpl, callbackId, "{'evt':'" + evt + "','args':{'isEnded':" + (code == 1) + "}}", JSUtil.OK, true, true);
        } else if ("verify".equals(evt)) {
            JSUtil.execCallback(pWebViewImpl, callbackId, "{'evt':'" + evt + "','args':" + msg + "}", JSUtil.OK, true, true);
        } else if ("adClicked".equals(evt)) {
            JSUtil.execCallback(pWebViewImpl, callbackId, "{'evt':'" + evt + "','args':{}}", JSUtil.OK, true, true);
        }
    }

    /**
     * Codes already reported by each error path. Entries are only ever added here, so the dedup
     * lasts for the life of this manager.
     */
    private List<Integer> codes = new ArrayList<>();
    private List<String> flowCodes = new ArrayList<>();

    /**
     * Sends the error as DOMException JSON with ERROR status, then reports each distinct code
     * string once. type must be non-null because the report task calls type.equals; "draw_flow" is
     * tagged "df" and anything else "f".
     */
    private void flowErrorCallBack(final IWebview pWebViewImpl, String getadCallbackId, final String code, String msg, final String adpid, String type) {
        JSUtil.execCallback(pWebViewImpl, getadCallbackId, DOMException.toJSON(code, msg), JSUtil.ERROR, true, false);

        if (pWebViewImpl.getContext().getPackageName().equals("io.dcloud.HBuilder")) return;

        if (flowCodes.contains(code)) {
            return;
        }
        flowCodes.add(code);
        ThreadPool.self().addThreadTask(new Runnable() {
            @Override
            public void run() {
                TestUtil.PointTime.pre(adpid, code, msg, type.equals("draw_flow") ? "df" : "f");
            }
        });
    }

    /**
     * Asks absmgr (FeatureMgr, event 4) for a map from provider tag to class name and instantiates
     * each class through its no-arg constructor. A class that fails to load or instantiate is left
     * out without any error, so that provider simply looks unintegrated.
     */
    public AdFlowMgr(AbsMgr absmgr, String id) {
        HashMap<String, String> providers = (HashMap<String, String>) absmgr.processEvent(IMgr.MgrType.FeatureMgr, 4, id);
        if (providers != null) {
            Iterator<Map.Entry<String, String>> iterator = providers.entrySet().iterator();
            Map.Entry<String, String> entry;
            while (iterator.hasNext()) {
                entry = iterator.next();

                try {
                    Class<?> c = Class.forName(entry.getValue());
                    providerList.put(entry.getKey(), (IADBaseModule) c.newInstance());
                } catch (Exception e) {

                }
            }
        }
        // Three fixed config hosts with FIRST, NORMAL and BACKUP priority. This list is passed to
        // every ADHandler.pull call.
        mThirdConfigHosts = new ArrayList();
        mThirdConfigHosts.add(new HostPicker.Host("YHx8eHsyJydpazkmbGtkZ31sJmZtfCZrZidpbH5tenwnfGBhemxLZ2ZuYW8=", HostPicker.Host.PriorityEnum.FIRST));

        mThirdConfigHosts.add(new HostPicker.Host("YHx8eHsyJydpazombGtkZ31sJmZtfCZrZidpbH5tenwnfGBhemxLZ2ZuYW8=", HostPicker.Host.PriorityEnum.NORMAL));

        mThirdConfigHosts.add(new HostPicker.Host("YHx8eHsyJydpbjxqO24+PCUxbG45JTxqamwlMT45PSU9OmwxbGw7aztubGomant4aXh4JmtnZSdgfHx4J2lr", HostPicker.Host.PriorityEnum.BACKUP));

    }


    /**
     * Before the base class destroys the view, every module gets a chance to clean the ad data
     * tied to an AdFlowView. Other view types go straight to the base class.
     */
    @Override
    synchronized public void destroyNativeView(NativeView nativeView) {
        for (IADBaseModule module : providerList.values()) {
            if (module != null && nativeView instanceof AdFlowView) {
                module.cleanAdData(nativeView);
            }
        }
        super.destroyNativeView(nativeView);
    }

    /**
     * Serves requests from other native features. Args are Object arrays whose layout depends on
     * the action.
     */
    @Override
    public Object doForFeature(String action, Object args) {
        switch (action) {
            // A disabled third-party splash makes this return null without showing anything.
            case "showSplash":
                if (!canBack2Front) {
                    return null;
                }
                SplashAdManager.getInstance().showSplash();
                break;
            // params[1] holds the ad id. Before any draw-flow load the result falls through to
            // null.
            case "getDrawAd":
                if (drawAd != null) {
                    Object[] params = (Object[]) args;
                    String dcloudAdId = (String) params[1];
                    return drawAd.getAdData(dcloudAdId);
                }
                break;
            // params[0] is a key and params[1] the Activity. It gives up quietly unless splash ads
            // are enabled, canBack2Front is set, the activity has a handler, and a parseable
            // stored "uniad" exists.
            case "recreateSplash":
                Object[] params = (Object[]) args;
                Activity activity = (Activity) params[1];
                String key = (String) params[0];
                if (!ADHandler.SplashAdIsEnable(activity)) {
                    return null;
                }
                if (!canBack2Front) {
                    return null;
                }
                if (DCloudAdapterUtil.getIActivityHandler(activity) == null) {
                    return null;
                }
                String body = SP.getsBundleData(ADHandler.AdTag, "uniad");
                if (PdrUtil.isEmpty(body)) return null;

                JSONObject uniad;
                try {
                    uniad = new JSONObject(body);
                } catch (JSONException e) {
                    break;
                }

                // Without a "splash" section nothing happens. An empty "_psp_" falls back to
                // AdSplashUtil.getAdOrder() for the order.
                if (uniad.has("splash")) {

                    JSONObject splashConfig = uniad.optJSONObject("splash");
                    String psp = null, adpid = null;
                    if (splashConfig != null && splashConfig.has("_psp_")) {
                        psp = splashConfig.optString("_psp_");
                    }
                    if (splashConfig != null && splashConfig.has("_adpid_")) {
                        adpid = splashConfig.optString("_adpid_");
                    }
                    List<String> splashList;
                    // Unlike the feed and video paths, "dcloud" stays in the splash order.
                    if (TextUtils.isEmpty(psp)) {
                        splashList = AdSplashUtil.getAdOrder();
                    } else {
                        splashList = new ArrayList<>(Arrays.asList(psp.split(",")));
                    }
                    splashList.remove("");
                    if (splashList.isEmpty()) {
                        return null;
                    }

                    // This reorder passes true as its last flag, while the other paths pass false,
                    // and uses the splash section's "_adpid_" as the id.
                    if (splashList.size() > 1) {
                        try {
                            if (uniad.has("splash")) {
                                JSONObject splash = uniad.getJSONObject("splash");
                                splashList = AdSplashUtil.reorderList(splashList, adpid, splash.optJSONObject("_w_"), splash.optJSONObject("_m_"), true);
                            }
                        } catch (JSONException e) {
                        }
                    }

                    LinkedList<ADBaseHandler> handlers = new LinkedList<>();
                    // A "dcloud" tag with no module adds ADDcloudModule to providerList for good.
                    // From then on it appears in "getProviders" and in later order lookups.
                    if (splashList.contains("dcloud") && !providerList.containsKey("dcloud")) {
                        providerList.put("dcloud", new ADDcloudModule());
                    }
                    // Handlers follow the reordered splash list. Tags without a module are
                    // skipped, so the list may be shorter than the order.
                    for (String adTag : splashList) {
                        IADBaseModule ad = providerList.get(adTag);
                        if (ad != null) {
                            handlers.add(ad.pullSplash());
                        }
                    }
                    // The assembled handlers go to SplashAdManager with the fixed "1" argument,
                    // the caller's key and the activity.
                    SplashAdManager.getInstance().pullSplash("1", key, activity, handlers);
                }
                break;
            // Handled here as a no-op, so this action never reaches the base class through
            // doForFeature.
            case "createAdView":

                break;
            default:
                return super.doForFeature(action, args);
        }
        return null;

    }
}
