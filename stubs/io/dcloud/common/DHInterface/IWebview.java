// Stand-in for the runtime's page web view interface, as the ad feature sees it.
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

public interface IWebview {
    Context getContext();

    IApp obtainApp();

    Activity getActivity();

    float getScale();

    /** Runs the script in the page. */
    void executeScript(String js);
}
