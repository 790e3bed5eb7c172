// Stand-in for the runtime's splash ad handler type: one provider's splash in the splash chain.
package io.dcloud.feature.ad.dcloud;

import android.app.Activity;

public interface ADBaseHandler {

    /** The provider tag this handler shows splash ads for. */
    String getTag();

    void show(Activity activity);
}
