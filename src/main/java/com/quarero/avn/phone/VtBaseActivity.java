/*
 * A base activity that can pin the screen orientation, either from the static isOrientationLand
 * flag at creation or from local broadcasts received while running. Each instance registers its
 * own OrientationReceiver in onCreate and unregisters it in onDestroy. Both paths act only when
 * followOrientationChanges is true. That flag starts false, and while it stays false, broadcasts
 * are only logged.
 */
package com.quarero.avn.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class VtBaseActivity  extends AppCompatActivity {
    public static final String TAG = "VtBaseActivity";

    public static final String IS_LANDSCAPE = "isLandscape";
    public static final String ACTION_LOCAL_ORIENTATION_CHANGE = "action_local_orientation_change";
    public boolean followOrientationChanges = false;
    public OrientationReceiver orientationReceiver;
    public static boolean isLaunched = false;
    /**
     * Static, so it is shared by every activity in the process; applyOrientation reads it each
     * time one of them is created.
     */
    public static boolean isOrientationLand;

    public class OrientationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_LOCAL_ORIENTATION_CHANGE)) {
                // A broadcast without the extra counts as landscape, because the default is true.
                boolean isLandscape = intent.getBooleanExtra(IS_LANDSCAPE, true);
                Log.d(TAG, "OrientationBroadcastReceiver isLandscape: " + isLandscape);
                if (followOrientationChanges) {
                    if (isLandscape) {
                        // A change is requested only when the current configuration differs, so a
                        // repeated broadcast for the orientation already in effect does nothing.
                        if (VtBaseActivity.this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                            VtBaseActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    } else {
                        if (VtBaseActivity.this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                            VtBaseActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, getClass().getName() +
                " onCreate isOrientationLand: " + isOrientationLand + " orientation: " +
                getResources().getConfiguration().orientation);
        applyOrientation();
        // The null check keeps at most one registered receiver per instance, and onDestroy
        // unregisters that same object.
        if (orientationReceiver == null) {
            orientationReceiver = new OrientationReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_LOCAL_ORIENTATION_CHANGE);
            LocalBroadcastManager.getInstance(this).registerReceiver(orientationReceiver, filter);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged orientation: " + newConfig.orientation);
    }

    public void applyOrientation() {
        if (followOrientationChanges) {
            setRequestedOrientation(isOrientationLand ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, getClass().getName() + " onDestroy");
        if (orientationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(orientationReceiver);
        }
    }
}
