// Stand-in for the runtime's notification helper.
package io.dcloud.common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

public class NotificationUtil {
    static final String CHANNEL = "downloads";

    /** Posts title/content; tapping starts intent. a and b are not used; flag: cancel on tap. */
    public static void showNotification(Context ctx, String title, String content, Intent i, int a, int b, int id, boolean flag) {
        PendingIntent pi = PendingIntent.getActivity(ctx, id, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder nb = builder(ctx).setContentTitle(title).setContentText(content)
                .setSmallIcon(android.R.drawable.stat_sys_download_done).setContentIntent(pi).setAutoCancel(flag);
        manager(ctx).notify(id, nb.build());
    }

    /** Posts a notification with the app icon; tapping fires pi. */
    public static void createSystemViewNotification(Context ctx, String title, Bitmap icon, String appName, String path, int id, PendingIntent pi) {
        Notification.Builder nb = builder(ctx).setContentTitle(title).setContentText(path).setSubText(appName).setLargeIcon(icon)
                .setSmallIcon(android.R.drawable.stat_sys_download_done).setContentIntent(pi).setAutoCancel(true);
        manager(ctx).notify(id, nb.build());
    }

    private static NotificationManager manager(Context ctx) {
        return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification.Builder builder(Context ctx) {
        if (Build.VERSION.SDK_INT >= 26) {
            manager(ctx).createNotificationChannel(new NotificationChannel(CHANNEL, "Downloads", NotificationManager.IMPORTANCE_DEFAULT));
            return new Notification.Builder(ctx, CHANNEL);
        }
        return new Notification.Builder(ctx);
    }
}
