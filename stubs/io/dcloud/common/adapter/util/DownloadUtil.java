// Stand-in for the runtime's download helper.
package io.dcloud.common.adapter.util;

import android.content.Context;

import io.dcloud.common.DHInterface.ILoadCallBack;
import io.dcloud.common.util.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadUtil {
    private static DownloadUtil sInstance;
    private long mLastId;

    public static synchronized DownloadUtil getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new DownloadUtil();
        }
        return sInstance;
    }

    /**
     * Copies url (file: or http:) into dir/fileName on a background thread. Then calls
     * cb.onCallBack(1, ctx, path of the file) on success, or cb.onCallBack(-1, null, null) on failure.
     * Returns the request id.
     */
    public synchronized long startRequest(final Context ctx, final String url, String mimetype, final String dir, final String fileName, final ILoadCallBack cb) {
        ThreadPool.self().addThreadTask(() -> {
            File f = new File(dir, fileName);
            try {
                f.getParentFile().mkdirs();
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(f)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
            } catch (Exception e) {
                Logger.w("DownloadUtil", e);
                cb.onCallBack(-1, null, null);
                return;
            }
            cb.onCallBack(1, ctx, f.getPath());
        });
        return ++mLastId;
    }
}
