// Stand-in for the runtime's app: its id, name, config properties and system event listeners.
package io.dcloud;

import android.app.Activity;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebApp implements IApp {
    private final Activity mActivity;
    private final String mAppId;
    private final String mName;
    private final JSONObject mConfig;
    private final List<Object[]> mListeners = new ArrayList<>();

    public WebApp(Activity activity, String appId, String name, JSONObject config) {
        mActivity = activity;
        mAppId = appId;
        mName = name;
        mConfig = config;
    }

    @Override
    public String obtainAppId() {
        return mAppId;
    }

    @Override
    public String obtainAppName() {
        return mName;
    }

    @Override
    public int getInt(int which) {
        return which == 0 ? mActivity.getResources().getDisplayMetrics().widthPixels : mActivity.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public String obtainConfigProperty(String key) {
        return mConfig.has(key) ? mConfig.optString(key) : null;
    }

    @Override
    public StatusBarMgr obtainStatusBarMgr() {
        return (activity, immersed) -> immersed;
    }

    @Override
    public String obtainWebviewBaseUrl() {
        return "file:///android_asset/apps/" + mAppId + "/www/";
    }

    @Override
    public String obtainAppWebCachePath() {
        return mActivity.getCacheDir() + "/webcache/";
    }

    @Override
    public void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
        mListeners.add(new Object[]{listener, type});
    }

    @Override
    public void unregisterSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
        mListeners.removeIf(entry -> entry[0] == listener && entry[1] == type);
    }

    /** Hands a system event to its listeners; true when one of them consumed it. */
    public boolean onSysEvent(ISysEventListener.SysEventType type, Object data) {
        boolean consumed = false;
        for (Object[] entry : new ArrayList<>(mListeners)) {
            if (entry[1] == type) {
                consumed |= ((ISysEventListener) entry[0]).onExecute(type, data);
            }
        }
        return consumed;
    }
}
