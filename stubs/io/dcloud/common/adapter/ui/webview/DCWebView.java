// Stand-in for the runtime's interface of a web view engine.
package io.dcloud.common.adapter.ui.webview;

import android.view.ViewGroup;

import com.dcloud.android.v4.widget.IRefreshAble;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.DHInterface.IDCloudWebviewClientListener;

import java.util.HashMap;

import org.json.JSONObject;

public interface DCWebView {
    void init();

    void loadUrl(String url);

    float getScale();

    boolean isDidTouch();

    void setDidTouch(boolean didTouch);

    void onPageStarted();

    boolean checkWhite(String position);

    void evalJSSync(String url, ICallBack callBack);

    String getUrlStr();

    String getBaseUrl();

    void setUrlStr(String url);

    int getCacheMode();

    void setWebViewCacheMode(String mode);

    void listenPageFinishTimeout(String feature);

    void onUpdatePlusData(String plusDataJs);

    void putHeads(String url, HashMap<String, String> heads);

    boolean checkOverrideUrl(JSONObject condition, String url);

    int getWebViewScrollY();

    void closeWap2AppBlockDialog(boolean blockPage);

    void setCookie(String url, String value);

    String getCookie(String url);

    void removeAllCookie();

    void removeSessionCookie();

    void setBlockNetworkImage(boolean block);

    void setUserAgentString(String ua);

    void initScalable(boolean scalable);

    String getUserAgentString();

    ViewGroup getWebView();

    IRefreshAble.OnRefreshListener getRefreshListener();

    String getPageTitle();

    void setPageTitle(String title);

    void setDcloudwebviewclientListener(IDCloudWebviewClientListener listener);

    void onPreloadJSContent(String jsContent);

    void webReload(boolean resetDomain);

    void destroyWeb();

    /** A URL under the base URL becomes a path relative to it. */
    default String convertRelPath(String path) {
        String base = getBaseUrl();
        return base != null && path.startsWith(base) ? path.substring(base.length()) : path;
    }
}
