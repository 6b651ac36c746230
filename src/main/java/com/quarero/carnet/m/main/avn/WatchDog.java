/*
 * Decides when the application as a whole leaves or re-enters the foreground, and announces each
 * change with a local broadcast. The registered lifecycle callbacks feed resumes and pauses into a
 * shared activity count. When the count falls to zero, a task is posted for BACKGROUND_DELAY_MS;
 * only if no activity resumes first does it mark the app background and send ACTION_BACKGROUND.
 * The next resume from zero then sends ACTION_FOREGROUND. Both flags are static, so all instances
 * share them.
 */
package com.quarero.carnet.m.main.avn;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class WatchDog {
    /**
     * Set only by the delayed task, so a switch between activities that is shorter than the delay
     * leaves it false.
     */
    public static boolean appInBackground;
    /**
     * Set as soon as the count reaches zero, without waiting for the delay.
     */
    public static boolean appInRealtimeBackground;
    public static final long BACKGROUND_DELAY_MS = 5000;
    public static final String ACTION_FOREGROUND = "com.quarero.carnet.m.main.avn.activity_fg";
    public static final String ACTION_BACKGROUND = "com.quarero.carnet.m.main.avn.activity_bg";

    public Application application;
    public int activityCount;

    public Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Created without a looper, so it posts to the looper of the thread that constructs the
     * WatchDog.
     */
    public Handler handler = new Handler();
    public Runnable backgroundTask = new Runnable() {
        @Override
        public void run() {
            Log.d("WatchDog", "Timing background executed");
            sendAction(ACTION_BACKGROUND);
            appInBackground = true;
        }
    };

    public WatchDog(Application application) {
        this.application = application;

        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                WatchDog.this.activityResumed();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                WatchDog.this.activityPaused();
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
    }

    public synchronized void stop() {
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public synchronized WatchDog start() {
        // Unregistering first keeps a repeated start from adding the callbacks twice.
        stop();
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        return this;
    }

    /**
     * Example: a pause at 0 s and a resume at 3 s cancel the pending task, so neither broadcast is
     * sent. A resume at 6 s finds appInBackground true and sends ACTION_FOREGROUND.
     */
    public final synchronized void activityResumed() {
        appInRealtimeBackground = false;
        handler.removeCallbacks(backgroundTask);

        if (activityCount == 0 && appInBackground) {
            appInBackground = false;
            Log.d("WatchDog", "App run into foreground");
            sendAction(ACTION_FOREGROUND);
        }

        activityCount++;
    }

    public final synchronized void activityPaused() {
        activityCount--;
        if (activityCount <= 0) {
            appInRealtimeBackground = true;
            if (!appInBackground) {
                Log.d("WatchDog", "App run into background");
                handler.postDelayed(backgroundTask, BACKGROUND_DELAY_MS);
            }
        }
    }

    public final synchronized void sendAction(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    /**
     * Returns a new, unstarted instance on each call.
     */
    public static WatchDog load(Application application) {
        return new WatchDog(application);
    }

    public static boolean isAppInBackground() {
        return appInBackground;
    }

    public static boolean isAppInRealtimeBackground() {
        return appInRealtimeBackground;
    }
}
