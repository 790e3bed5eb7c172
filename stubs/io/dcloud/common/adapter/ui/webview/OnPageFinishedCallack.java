// Stand-in for the runtime's callback when a web view's page has finished.
package io.dcloud.common.adapter.ui.webview;

public interface OnPageFinishedCallack {
    void onLoad(String url);
}
