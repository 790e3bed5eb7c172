// Stand-in for the runtime's app interface.
package io.dcloud.common.DHInterface;

import android.app.Activity;

public interface IApp {
    String obtainAppId();

    String obtainAppName();

    /** 0: the app's width in px, 2: its height in px. */
    int getInt(int which);

    String obtainConfigProperty(String key);

    StatusBarMgr obtainStatusBarMgr();

    String obtainWebviewBaseUrl();

    String obtainAppWebCachePath();

    void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);

    void unregisterSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);

    interface StatusBarMgr {
        boolean checkImmersedStatusBar(Activity activity, boolean immersed);
    }
}
