// Stand-in for the runtime's manager that features ask for their settings.
package io.dcloud.common.DHInterface;

public interface AbsMgr {
    Object processEvent(IMgr.MgrType type, int event, Object args);
}
