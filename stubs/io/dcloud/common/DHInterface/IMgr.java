// Stand-in for the runtime's manager kinds.
package io.dcloud.common.DHInterface;

public interface IMgr {
    enum MgrType {
        FeatureMgr
    }
}
