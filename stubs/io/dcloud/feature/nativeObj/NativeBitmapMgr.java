// Stand-in for the runtime's native view feature: it keeps the page's native views by id.
package io.dcloud.feature.nativeObj;

import android.view.ViewGroup;

import io.dcloud.common.DHInterface.IWebview;

import java.util.HashMap;
import java.util.Map;

public abstract class NativeBitmapMgr {
    protected Map<String, NativeView> mNativeViews = new HashMap<>();

    /** The runtime's own action: "destroyNativeView" with the view id first. */
    public String execute(IWebview webview, String action, String[] args) {
        if ("destroyNativeView".equals(action) && mNativeViews.containsKey(args[0])) {
            destroyNativeView(mNativeViews.get(args[0]));
        }
        return null;
    }

    public void destroyNativeView(NativeView view) {
        mNativeViews.remove(view.mUUID);
        view.clearNativeViewData();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** No feature action of its own. */
    public Object doForFeature(String action, Object args) {
        return null;
    }
}
