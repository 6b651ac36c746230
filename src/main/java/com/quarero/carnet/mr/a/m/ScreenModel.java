/*
 * Keeps the device screen awake and reports its on/off state to a listener. The constructor
 * resolves PowerManager.isScreenOn by reflection and prepares layout params for an overlay window.
 * requestScreenStateUpdate stores the listener, registers a receiver for screen-on/off broadcasts
 * and reports the current state at once; stopScreenStateUpdate unregisters that receiver.
 * setScreenOnAlways adds or removes the overlay view, whose keep-screen-on flag holds the display
 * awake while its image pulses. Other methods wake the screen with a brief wake lock and read or
 * write the system brightness setting.
 */
package com.quarero.carnet.mr.a.m;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.lang.reflect.Method;

public class ScreenModel {

    private static String TAG = "ScreenModel";
    private WindowManager mWM = null;
    /**
     * True while the overlay is meant to be attached, so repeated setScreenOnAlways(true) calls do
     * not add the same view twice.
     */
    private boolean mIsAdded = false;
    private Context mContext = null;
    private View mTopView = null;
    private ImageView ivImage = null;
    /**
     * Built once in initTopView and reused for every addView of the overlay.
     */
    private WindowManager.LayoutParams mParams;
    private ScreenStateListener mScreenStateListener = null;
    private ScreenBroadcastReceiver mScreenReceiver = null;

    public ScreenModel(Context context, View topView, ImageView imageView) {
        mContext = context;
        mTopView = topView;
        ivImage = imageView;
        try {
            // If the lookup fails, the static field stays null and isScreenOn then reports the
            // screen as off.
            mReflectScreenState = PowerManager.class.getMethod("isScreenOn");
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "API < 7," + e);
        }

        initTopView();
        requestAlertPermission();
    }

    private static Method mReflectScreenState;

    private static boolean isScreenOn(PowerManager pm) {
        boolean screenState = false;
        try {
            // With a null method or any invocation failure, the exception is swallowed and false
            // is returned.
            screenState = (Boolean) mReflectScreenState.invoke(pm);
        } catch (Exception e) {
        }
        return screenState;
    }

    private void requestAlertPermission() {
    }

    private void initTopView() {
        try {
            // Any failure below leaves mWM null, and setScreenOnAlways then skips adding or
            // removing the overlay.
            mWM = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            mParams = new WindowManager.LayoutParams();
            mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            // The overlay never takes focus or touches, so the app underneath keeps receiving
            // input; FLAG_KEEP_SCREEN_ON stops the display timing out while the view is attached.
            mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            mParams.format = PixelFormat.TRANSLUCENT;
            // Window type by API level: 26 and up use TYPE_APPLICATION_OVERLAY, exactly 25 uses
            // TYPE_SYSTEM_ALERT, and 24 or lower uses TYPE_TOAST.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            } else {
                mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
            mParams.gravity = Gravity.LEFT | Gravity.TOP;
            mParams.setTitle("top");
        } catch (Exception e) {
            e.printStackTrace();
            mWM = null;
        }
    }

    /**
     * Sends one initial callback matching the current state, so the listener does not wait for the
     * next broadcast; with no listener set nothing is reported.
     */
    private void firstGetScreenState() {
        try {
            PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // 如果为true，则表示屏幕“亮”了，否则屏幕“暗”了。
            boolean isScreenOn = isScreenOn(powerManager);
            if (isScreenOn) {
                if (mScreenStateListener != null) {
                    mScreenStateListener.onScreenOn();
                }
            } else {
                if (mScreenStateListener != null) {
                    mScreenStateListener.onScreenOff();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int getScreenBrightness(){      //获取屏幕的亮度  
        // Falls back to 255 when the system has no brightness value stored.
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    public void powerOn(){
         try{
             PowerManager  powerManager  = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
             // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken; acquiring and
             // releasing immediately gives just that wake-up, and ON_AFTER_RELEASE lets the screen
             // stay lit for its normal timeout afterwards.
             PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                     | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
             wakeLock.acquire();
             wakeLock.release();
         }catch(Exception e){
             e.printStackTrace();
         }
    }

    public void requestScreenStateUpdate(ScreenStateListener listener) {
        mScreenStateListener = listener;
        // The receiver is registered before the first state read, so a change between the two
        // steps is still delivered.
        startScreenBroadcastReceiver();

        firstGetScreenState();
    }

    public void stopScreenStateUpdate() {
        if (mScreenReceiver != null) {
            try {
                mContext.unregisterReceiver(mScreenReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when unregistering throws, so the next request registers a fresh
            // receiver.
            mScreenReceiver = null;
        }
    }

    private void startScreenBroadcastReceiver() {
        try {
            // Repeated calls while a receiver exists register nothing new and only replace the
            // listener.
            if (mScreenReceiver == null) {
                mScreenReceiver = new ScreenBroadcastReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                mContext.registerReceiver(mScreenReceiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //保持屏幕常亮
    public void setScreenOnAlways(boolean on) {
        try {
            if (on) {
                if (!mIsAdded) {
                    try {
                        if (mWM != null) {
                            // Needs the overlay-window permission on newer systems; a failure is
                            // logged and mIsAdded stays false, so a later call retries.
                            mWM.addView(mTopView, mParams);
                            startAlphaAnimation();
                        }
                        mIsAdded = true;
                    } catch (Exception e) {
                        Log.e("mirroring", "setScreenOnAlways:" + e.getMessage());
                    }
                }
            } else {
                // Cleared before removal, so even if removeView throws, a later
                // setScreenOnAlways(true) tries to add the view again.
                mIsAdded = false;
                if (mWM != null) {
                    stopAlphaAnimation();
                    mWM.removeView(mTopView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startAlphaAnimation() {
        // Fades from full opacity to 0.2 over 1000 ms, then reverses back, repeating forever: one
        // pulse every two seconds until clearAnimation.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.2f);
        alphaAnimation.setDuration(1000L);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setFillBefore(true);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        ivImage.startAnimation(alphaAnimation);
    }

    private void stopAlphaAnimation() {
        ivImage.clearAnimation();
    }


    public interface ScreenStateListener {

        void onScreenOn();

        void onScreenOff();

    }

    /**
     * Inner class, so it reads the outer mScreenStateListener set by requestScreenStateUpdate at
     * the moment each broadcast arrives.
     */
    public class ScreenBroadcastReceiver extends BroadcastReceiver {

        private String action = null;

        private ScreenBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mScreenStateListener.onScreenOn();
            }
            else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mScreenStateListener.onScreenOff();
            }
        }
    }

    public void setScreenBrightness(int brightness){      //设置屏幕的亮度  
        // Values of 1 or less, such as 0 or -5, become 1; there is no upper bound, so values above
        // the system range pass through unchanged.
        if (brightness <= 1) {
            brightness = 1;
        }
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);  
    }
}
