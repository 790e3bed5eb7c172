// Stand-in for the runtime's feature manager: it answers a feature's provider map (provider -> class name).
package io.dcloud;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IMgr;

import java.util.HashMap;
import java.util.Map;

public class FeatureManager implements AbsMgr {
    /** The event that asks for a feature's provider map. */
    public static final int GET_PROVIDERS = 4;
    private final Map<String, HashMap<String, String>> mProviders;

    public FeatureManager(Map<String, HashMap<String, String>> providers) {
        mProviders = providers;
    }

    @Override
    public Object processEvent(IMgr.MgrType type, int event, Object args) {
        return type == IMgr.MgrType.FeatureMgr && event == GET_PROVIDERS ? mProviders.get(args) : null;
    }
}
