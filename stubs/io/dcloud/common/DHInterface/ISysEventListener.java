// Stand-in for the runtime's system event listener.
package io.dcloud.common.DHInterface;

public interface ISysEventListener {
    enum SysEventType {
        onActivityResult, onKeyDown, onKeyUp
    }

    boolean onExecute(SysEventType eventType, Object eventData);
}
