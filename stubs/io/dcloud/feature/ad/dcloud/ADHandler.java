// Stand-in for the runtime's ad config client: pulls the ad config and keeps the splash switch.
package io.dcloud.feature.ad.dcloud;

import android.app.Activity;
import android.content.Context;

import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.common.util.hostpicker.HostPicker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONObject;

public class ADHandler {

    /** SharedPreferences name of the cached config ("uniad", "cgk"). */
    public static String AdTag = "ad_config";

    public static class ADReceiver {
        public final Context context;

        public ADReceiver(Context ctx) {
            context = ctx;
        }
    }

    /**
     * Reads the server's answer from the URL in the system property "dcloud.ad.config.url" (a
     * file: or local http: URL) on a background thread. The hosts are not used here.
     */
    public static void pull(Context ctx, String appId, boolean b, List<HostPicker.Host> hosts, ADReceiver r, final IADReceiver cb) {
        final String url = System.getProperty("dcloud.ad.config.url");
        ThreadPool.self().addThreadTask(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    URLConnection conn = new URL(url).openConnection();
                    if (conn instanceof HttpURLConnection) {
                        int status = ((HttpURLConnection) conn).getResponseCode();
                        if (status != 200) {
                            cb.onError(String.valueOf(status), String.valueOf(status));
                            return;
                        }
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                    answer = new JSONObject(out.toString("UTF-8"));
                } catch (Exception e) {
                    cb.onError("-1", e.toString());
                    return;
                }
                cb.onReceiver(answer);
            }
        });
    }

    /** Splash ads are on unless the page stored "false". */
    public static boolean SplashAdIsEnable(Activity a) {
        return !"false".equals(SP.getsBundleData("AdConfig", "SplashAdEnable"));
    }
}
