/*
 * Foreground service that takes the screen capture permission reply from MainActivity and passes
 * it to the record presenter shared through CacheObject. Each start posts a notification, creates
 * its channel on API 26 and later, and enters the foreground before the presenter gets the reply.
 * On API 29 and later it enters the foreground with the media projection type. MainActivity must
 * have stored the presenter first; otherwise the reply is dropped.
 */
package com.quarero.carnet.m.main.avn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.quarero.carnet.mr.a.p.IRecordPresenter;

public class MirrorService extends Service {
    public static final String TAG = "MirrorService wcs";
    public IRecordPresenter recordPresenter;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        // Binding returns no binder; the service is only used by starting it.
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
    }

    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        Log.i(TAG, "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    public static final int NOTIFICATION_ID = 1234;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG, "MirrorService onStartCommand");
        // The same id names the notification's channel and the channel created below.
        String channelId = "123123";

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("MirrorService is running")
                .build();

        // The channel is created on each start; creating one that already exists changes only its
        // name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "ChannelDesp", NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        // From API 29 a service that captures the screen must run in the foreground with the media
        // projection type, so this happens before the reply is passed on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(123123, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(123123, notification);
        }


        // 将录屏授权结果交给 presenter
        if (null != intent) {
            // Missing extras default to -1; a null intent, as on a restart by the system, skips
            // the handoff.
            int resultCode = intent.getIntExtra("resultCode", -1);
            int requestCode = intent.getIntExtra("requestCode", -1);
            Intent data = intent.getParcelableExtra("data");
            recordPresenter = CacheObject.getInstance().getPresenter();
            if (recordPresenter != null)
                recordPresenter.doActivityResult(requestCode, resultCode, data);
        }

        // The default return value asks the system to restart the service after it is killed,
        // delivering a null intent.
        return super.onStartCommand(intent, flags, startId);
    }
}
