/*
 * Two services that call startForeground with a bare Notification. The outer one does so only
 * below API level 18, and it returns START_NOT_STICKY so the system does not recreate it after a
 * kill. The nested one enters and leaves the foreground state and stops itself within one start
 * command. Both refuse binding by returning null.
 */
package com.jaltalio.mic;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class GrayService extends Service {

    /**
     * Notification id shared by both services' startForeground calls.
     */
    private final static int GRAY_SERVICE_ID = 1001;

    public GrayService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //让后台服务以前台优先级运行
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(GRAY_SERVICE_ID, new Notification());
            Log.i("GrayService", "GrayService SDK_INT < 18");
        }
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public static class GrayInnerService extends Service {
        public GrayInnerService() {

        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(GRAY_SERVICE_ID, new Notification());
            //结束自身服务
            stopForeground(true);
            this.stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
