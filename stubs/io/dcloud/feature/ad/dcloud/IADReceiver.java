// Stand-in for the runtime's ad config answer callback.
package io.dcloud.feature.ad.dcloud;

import org.json.JSONObject;

public interface IADReceiver {

    void onReceiver(JSONObject receiver);

    void onError(String errorCode, String msg);
}
