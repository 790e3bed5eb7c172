/*
 * A provider module under the tag "dcloud" that turns down every ad request. List and draw
 * requests fail at once through their listeners, lookups and factory methods return null, and
 * every height measurement returns zero. Only pullSplash yields a real handler. Callers that try
 * modules in a chain, such as DrawAdRequest, move straight past this one.
 */
package io.dcloud.feature.ad;

import android.app.Activity;
import android.content.Context;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.feature.ad.dcloud.ADBaseHandler;
import io.dcloud.feature.ad.dcloud.DcloudHandler;
import io.dcloud.feature.nativeObj.NativeView;

import java.util.Map;

import org.json.JSONObject;

public class ADDcloudModule extends IADBaseModule {

    public ADDcloudModule() {
        // The tag is the key that callers read from the adpids JSON for this module, and the
        // provider name in failures.
        AD_TAG = "dcloud";
    }

    @Override
    public void getADs(IApp pApp, Activity activity, String adpid, String dcloudAdpid, int count, String type, String width, ADsRequestResultListener listener) {
        // Before failing, the overall status is set to -1 and 3 is stored under "dcloud", so
        // getAdStutus returns -1 afterwards.
        mAdStutus = -1;
        adStatus.put("dcloud", 3);
        // The failure is reported synchronously with an empty JSON object, before getADs returns.
        listener.fail(new JSONObject(), "dcloud");
    }

    @Override
    public ADBaseHandler pullSplash() {
        return new DcloudHandler();
    }

    @Override
    public Object findADs(JSONObject info) {
        return null;
    }

    @Override
    public float getTopHeight(Context context, Object ad) {
        return 0;
    }

    @Override
    public float getBottomHeight(Context context) {
        return 0;
    }

    @Override
    public float getContentHeight(Context context, int width, Object ad) {
        return 0;
    }

    @Override
    public float getTotalHeight(Context context, Object ad, int width) {
        return 0;
    }

    @Override
    public IADFlowView createADFlowView(AdFlowView pView, String adpid, String dcloudAdpid) {
        return null;
    }

    @Override
    public void releaseAdData(JSONObject info, AdFlowView pView) {

    }

    @Override
    public Map findAdpIdMap(JSONObject adpids) {
        return null;
    }

    @Override
    public void cleanAdData(NativeView nativeView) {

    }

    @Override
    public void getDrawAds(Context context, int count, String options, String dcloudAdpid, int width, int height, DrawAdResultListener listener) {
        // "-9999" is the code that DrawAdRequest's chain leaves out of its combined error text, so
        // this module adds nothing to that message.
        listener.fail("-9999", "dcloud");
    }

    @Override
    public IRewardModule getReward(String options, JSONObject data, Activity activity) {
        return null;
    }

    @Override
    public IRewardModule getFullScreenVideoAd(String options, JSONObject data, Activity activity) {
        return null;
    }

}
