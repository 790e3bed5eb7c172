package io.dcloud.feature.ad;

/**
 * One provider's rewarded or full-screen video. AD_TAG names the provider; VideoAdRequest reads it
 * to pick the provider's id from the adpids object.
 */
public abstract class IRewardModule {

    /**
     * Empty until a subclass sets it. VideoAdRequest reads it, so it must be set before the module
     * is handed over, as the test's Video does in its constructor.
     */
    public String AD_TAG = "";

    /**
     * options is this provider's id from the config, dcloudAdpid the page's adpid.
     */
    public abstract void loadReward(String options, String dcloudAdpid, IADBaseModule.RewardResultListener l);

    public abstract void showReward();

    public abstract void destroyReward();

}
