/*
 * Loads one rewarded or full-screen video ad by trying reward modules in ranked order, and reports
 * each event to JavaScript under a fixed callback id and type. setOrderList builds the queue from
 * the provider map. Each request call removes the next module and loads it; a non-final error
 * moves on to the next module, while a load sets currentModule. After a load, show, getProvider
 * and destroy act on that module. isLoadFinished tells callers whether a chain is still running.
 */
package io.dcloud.feature.ad;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.PdrUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VideoAdRequest {
    private String dCloudId;
    private String callbackId;
    /**
     * Maps provider names to modules; setOrderList picks from it by name.
     */
    private Map<String, IRewardModule> videoAds;
    private IRewardModule currentModule;
    private LinkedList<IRewardModule> modules = new LinkedList();
    private String errorMsg = "";
    /**
     * Starts true, so a new request counts as finished until request is called.
     */
    private boolean isLoadEnd = true;
    private String type;

    public VideoAdRequest(Map<String, IRewardModule> videoAds, String dCloudId, String callbackId, String type) {
        this.videoAds = videoAds;
        this.dCloudId = dCloudId;
        this.callbackId = callbackId;
        this.type = type;

    }

    /**
     * Keeps only names found in videoAds, in the given order. Providers left over from an earlier
     * load are dropped, so each load starts from the best-ranked provider.
     */
    public void setOrderList(List<String> videoOrder) {
        this.modules.clear();
        for (String videoProvider : videoOrder) {
            IRewardModule module = this.videoAds.get(videoProvider);
            if (module != null) {
                this.modules.add(module);
            }
        }
    }

    /**
     * 请求激励广告，如果失败则请求下一个广告商
     */

    public void request(final JSONObject adpids, final IWebview pWebViewImpl, final AdFlowMgr rewardedAdManager) {
        // Stays false until a provider loads, the list runs out or a provider's error ends the load.
        isLoadEnd = false;
        // The queue empties as modules are tried, so a second load needs setOrderList called again
        // first.
        if (modules.size() > 0) {
            final IRewardModule module = this.modules.removeFirst();
            final String providerId = module.AD_TAG;
            module.loadReward(adpids.optString(providerId), this.dCloudId, new IADBaseModule.RewardResultListener() {
                @Override
                public void load() {
                    isLoadEnd = true;
                    // Recording the module lets show and destroy reach the provider that actually
                    // loaded.
                    currentModule = module;
                    rewardedAdManager.rewardCallbackMsg(pWebViewImpl, callbackId, "load", 0, null, null, type);
                    // Cleared so that a later failed chain reports only its own errors.
                    errorMsg = "";
                }

                @Override
                public void error(int code, String msg, boolean isEnd) {
                    // A final error is reported straight to JavaScript: -9999 becomes -5006, -9998
                    // becomes -5008, and anything else becomes -5100 with the provider and code.
                    // The chain stops here, so the load has ended.
                    if (isEnd) {
                        isLoadEnd = true;
                        if (code == -9999) {
                            rewardedAdManager.rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5006, msg, dCloudId, type);
                        } else if (code == -9998) {
                            rewardedAdManager.rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5008, msg, dCloudId, type);
                        } else {
                            rewardedAdManager.rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5100, "其他错误，聚合广告商内部错误 " + providerId + ":" + code, dCloudId, type);
                        }

                    }
                    // The codes -9999 and -9998 add nothing to the error text; for example,
                    // provider "x" with 6000 and message "no fill" adds "x:6000(no fill),", and an
                    // empty message adds "x:6000(),".
                    if (code != -9999&&code!=-9998) {
                        errorMsg += providerId;
                        String error = String.valueOf(code);
                        if (code == 6000) {
                            if (PdrUtil.isEmpty(msg)) {
                                msg = "";
                            }
                            error = error + "(" + msg + ")";
                        }
                        errorMsg += ":" + error + ",";
                    }
                    if (!isEnd) {
                        // Calls itself with the same arguments, so the next provider reports to
                        // the same callback id.
                        request(adpids, pWebViewImpl, rewardedAdManager);
                    }
                }

                @Override
                public void close(boolean isEnded) {
                    // Whether the video ended is sent as a number: 1 if it ended, otherwise 0.
                    rewardedAdManager.rewardCallbackMsg(pWebViewImpl, callbackId, "close", isEnded ? 1 : 0, null, null, type);
                }

                @Override
                public void verify(String info) {
                    rewardedAdManager.rewardCallbackMsg(pWebViewImpl, callbackId, "verify", 0, info, null, type);
                }

                @Override
                public void click() {
                    rewardedAdManager.rewardCallbackMsg(pWebViewImpl, callbackId, "adClicked", 0, null, null, type);
                }
            });
        } else {
            isLoadEnd = true;
            // Every provider has failed without a final error: -5005 is reported with the gathered
            // text, which is then cleared.
            rewardedAdManager.rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5005, "广告加载失败，请稍后重试 " + errorMsg, dCloudId, type);
            errorMsg = "";
        }
    }


    public boolean isLoadFinished() {
        return isLoadEnd;
    }

    public IRewardModule getCurrentModule() {
        return currentModule;
    }

    public String getDCloudId() {
        return dCloudId;
    }

    public String getCallbackId() {
        return callbackId;
    }

    /**
     * Call only after load has fired; before then, currentModule is null.
     */
    public void show() {
        currentModule.showReward();
    }

    public String getProvider() {
        // Returns "" when no provider has loaded or after destroy.
        return currentModule == null ? "" : currentModule.AD_TAG;
    }

    public Map<String, IRewardModule> getVideoAds() {
        return videoAds;
    }

    public void destroy() {
        if (currentModule != null) {
            // The module is released and the reference dropped, so show needs a new load before it
            // can be used.
            currentModule.destroyReward();
        }
        currentModule = null;
    }

    public String getType() {
        return type;
    }

}
