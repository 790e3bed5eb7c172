// Stand-in for the runtime's synchronous bridge: a page call answered at once by the service.
package io.dcloud.common.adapter.ui;

import org.json.JSONArray;

public class ReceiveJSValue {
    private final AdaWebview mWebview;

    ReceiveJSValue(AdaWebview webview) {
        mWebview = webview;
    }

    public static void addJavascriptInterface(AdaWebview awv) {
        awv.mReceiveJSValue_android42 = new ReceiveJSValue(awv);
    }

    public String __js__call__native__(String service, String action) {
        return mWebview.execScript(service, action, new JSONArray(), true);
    }
}
