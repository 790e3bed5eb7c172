// Stand-in for the runtime's listener of a web view's page loads.
package io.dcloud.common.DHInterface;

public interface IDCloudWebviewClientListener {
    void onPageStarted(String url);

    void onPageFinished(String url);
}
