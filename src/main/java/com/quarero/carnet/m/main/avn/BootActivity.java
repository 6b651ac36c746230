/*
 * Registers a local receiver in onCreate and removes it in onDestroy. When AppOpenManager's splash
 * broadcast carries a true finish flag, openMain starts MainActivity and closes this screen.
 */
package com.quarero.carnet.m.main.avn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Splash screen: waits until AppOpenManager broadcasts that the splash ad is over, then opens the
 * main screen in a fresh task, so that MainActivity is its root.
 */
public class BootActivity extends Activity {
    public BroadcastReceiver splashReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as false, so only an explicit finish opens the main screen.
            if (intent.getBooleanExtra(AppOpenManager.NOTIFY_SPLASH_AD_FINISH, false)) {
                openMain();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boot);
        LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver,
                new IntentFilter(AppOpenManager.INTENT_ACTION_SPLASH_AD));
    }

    public final void openMain() {
        Intent main = new Intent(this, MainActivity.class);
        // Clearing the task removes this splash screen, so Back from the main screen does not
        // return here.
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(main);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a broadcast sent after destruction is not
        // delivered here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
    }
}
