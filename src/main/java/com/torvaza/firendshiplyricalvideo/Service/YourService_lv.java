/*
 * A started service that does no work of its own and cancels the notification with id 500 when the
 * app's task is removed or the service is destroyed. App.onCreate starts it below API 26, so its
 * lifecycle callbacks can clear that notification.
 */
package com.torvaza.firendshiplyricalvideo.Service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class YourService_lv extends Service {

    public YourService_lv() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    public Boolean isOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(isOreo())
        {
            try {
                // Id 500 is the same id that App.cancelNotification cancels; any exception is
                // printed and swallowed.
                mNotificationManager.cancel(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                mNotificationManager.cancel(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only runs by being started.
        return null;
    }
    @Override
    public void onDestroy()
    {
        // The same cancel runs here as well, for when the service stops without a task removal.
        super.onDestroy();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(isOreo())
        {
            try {
                mNotificationManager.cancel(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                mNotificationManager.cancel(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
