/*
 * Runs as a foreground service that keeps a notification up and logs how many minutes it has been
 * running. Each start command replaces the notification and restarts one self-rescheduling handler
 * message, which logs and then posts itself again a minute later. Destroying the service stops the
 * message loop and removes the notification. It cannot be bound.
 */
package com.quarero.carnet.m.main.avn;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;

/**
 * Foreground service that keeps the process running and logs its uptime every minute.
 */
public class KeepRunningService extends Service {
    public static final String TAG = "KeepRunningService";
    /**
     * The only message code the handler handles; each message logs a tick and schedules the next
     * one.
     */
    public static final int MSG_KEEP_ALIVE = 1;

    private Handler handler;
    /**
     * Ticks logged since the service was created; later start commands do not reset it. The first
     * log prints 0 and the one a minute later prints 1.
     */
    private int elapsedMinutes;
    private Notification notification;

    public KeepRunningService() {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created in onCreate with no looper argument, so messages run on the thread that creates
        // the service. Returns true for handled messages and false for any other code.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_KEEP_ALIVE:
                        logRunningMinute();
                        // 1000 * 60 is 60000 ms, so the loop repeats each minute until its
                        // messages are removed.
                        handler.sendEmptyMessageDelayed(MSG_KEEP_ALIVE, 1000 * 60);

                        return true;

                    default:
                        break;
                }

                return false;
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Removing the old foreground notification first lets each command post a fresh one.
        stopForegroundNotification();

        startForegroundNotification();

        //先取消之前的定时发送
        handler.removeMessages(MSG_KEEP_ALIVE);
        // The first tick runs right away instead of after a minute.
        handler.sendEmptyMessage(MSG_KEEP_ALIVE);

        // If the system kills the service, it restarts it and redelivers the last intent.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending ticks are dropped so none runs after the service is gone.
        handler.removeMessages(MSG_KEEP_ALIVE);
        stopForegroundNotification();
    }

    private void logRunningMinute() {
        Log.d(TAG, "KeepRunningService Running：" + elapsedMinutes + "Min");
        elapsedMinutes++;

    }

    private void startForegroundNotification() {


        Notification.Builder builder = new Notification.Builder(this);
        Intent notificationIntent = new Intent(this , BootActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping the notification opens BootActivity in a new task. Android 12 and later require
        // the immutability flag, and FLAG_UPDATE_CURRENT updates an existing intent with request
        // code 100.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 100, notificationIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT :
                        PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.screen_is_running));
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.mipmap.ic_launcher);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later the notification goes to the channel whose ID is the
            // application ID.
            builder.setChannelId(BuildConfig.APPLICATION_ID);
        }
        notification = builder.build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and later the service declares the media projection foreground type;
            // the notification ID is 1.
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(1, notification);
        }
    }

    private void stopForegroundNotification() {
        // Passing true also removes the notification.
        stopForeground(true);
    }
}
