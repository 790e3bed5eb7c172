// Stand-in for the runtime's key handler that its activity implements.
package io.dcloud;

import android.view.KeyEvent;

import io.dcloud.common.DHInterface.ISysEventListener;

public interface IKeyHandler {
    boolean onKeyEventExecute(ISysEventListener.SysEventType type, int keyCode, KeyEvent event);
}
