package io.dcloud.feature.ad;

import android.content.Context;

import io.dcloud.common.adapter.util.SP;
import io.dcloud.feature.ad.dcloud.ADHandler;
import io.dcloud.feature.ad.dcloud.IADReceiver;

import org.json.JSONObject;

/**
 * Makes sure the uniad config is there: the cached one, or one pulled from the config server and
 * cached the same way AdFlowMgr does.
 */
public class AdSplashHandler {

    /**
     * One shared instance for every caller.
     */
    private static final AdSplashHandler instance = new AdSplashHandler();

    public interface CheckConfigListener {
        void onSuccess(JSONObject body);

        void onFail(int code, String msg, boolean requestSuccess);
    }

    public static AdSplashHandler getInstance() {
        return instance;
    }

    /**
     * onSuccess gets the adpids object. onFail gets -5007, with requestSuccess true when the
     * server answered without a usable config and false when the request itself failed.
     */
    public void checkConfig(Context ctx, String appId, final CheckConfigListener listener) {
        // A non-empty cached adpids object answers without a request.
        JSONObject adpids = AdSplashUtil.getUniad();
        if (adpids != null && adpids.length() > 0) {
            listener.onSuccess(adpids);
            return;
        }
        ADHandler.pull(ctx, appId, false, null, new ADHandler.ADReceiver(ctx), new IADReceiver() {
            @Override
            public void onReceiver(JSONObject receiver) {
                JSONObject body = receiver.optJSONObject("data");
                JSONObject uniad = body == null ? null : body.optJSONObject("uniad");
                JSONObject adpids = uniad == null ? null : uniad.optJSONObject("adpids");
                // No data, no uniad, no adpids or an empty adpids: the server answered, so
                // requestSuccess is true.
                if (adpids == null || adpids.length() <= 0) {
                    listener.onFail(-5007, "no uniad config", true);
                    return;
                }
                // The uniad object's text is stored under both "uniad" and "cgk"; AdSplashUtil
                // reads "uniad". The test a1 checks that both hold the same text.
                SP.setsBundleData(ADHandler.AdTag, "uniad", body.optString("uniad"));
                SP.setsBundleData(ADHandler.AdTag, "cgk", body.optString("uniad"));
                listener.onSuccess(adpids);
            }

            @Override
            public void onError(String errorCode, String msg) {
                // As in AdFlowMgr: a message that parses as an int is an HTTP status.
                int code = -1;
                try {
                    // For example, "404" becomes "http:404". A message that is not an int is
                    // passed on unchanged.
                    code = Integer.parseInt(msg);
                } catch (Exception e) {
                }
                listener.onFail(-5007, (code != -1) ? "http:" + msg : msg, false);
            }
        });
    }

}
