// Stand-in for the "ks" ad network, the one that serves content pages.
package adnetworks;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class KsAdModule extends NetworkAdModule {

    public KsAdModule() {
        AD_TAG = "ks";
    }

    // AdFlowMgr passes: the page's adpid, this network's id, the app id, the page's options.
    @Override
    public void showContentPageAds(Context context, String data, String aid, String adpid, JSONObject options, ContentPageListener listener) {
        if (TextUtils.isEmpty(aid)) {
            listener.fail(NO_ID, "no ad id for " + AD_TAG);
        } else {
            listener.success();
        }
    }
}
