// Stand-in for the runtime's own ("dcloud") splash ad handler.
package io.dcloud.feature.ad.dcloud;

import android.app.Activity;

import io.dcloud.common.adapter.util.Logger;

public class DcloudHandler implements ADBaseHandler {

    @Override
    public String getTag() {
        return "dcloud";
    }

    @Override
    public void show(Activity activity) {
        Logger.i("DcloudHandler", "splash shown in " + activity.getClass().getSimpleName());
    }
}
