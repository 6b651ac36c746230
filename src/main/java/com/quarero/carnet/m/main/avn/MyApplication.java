/*
 * Sets up process-wide services when the process starts. In the main process only, it configures
 * file logging, logs a device summary, routes crashes to the log and creates AppOpenManager. Every
 * process then stores a static context and initializes the utility library, the network manager,
 * the two HTTP helpers, a notification channel and WatchDog. context is only set in onCreate, so
 * reads before then get null.
 */
package com.quarero.carnet.m.main.avn;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CrashUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.quarero.carnet.m.main.avn.network.NetworkMgr;
import com.quarero.carnet.m.main.avn.stat.HttpGetProfileV3;
import com.quarero.carnet.m.main.avn.stat.HttpSign4Vehicle;

public class MyApplication extends Application {
    public static Context context;

    public final void initLogger() {
        // Logs also go to files, which keep info level and above for seven days.
        LogUtils.getConfig().setGlobalTag("TMLog");
        LogUtils.getConfig().setLog2FileSwitch(true);
        LogUtils.getConfig().setFileFilter(LogUtils.I);
        LogUtils.getConfig().setSaveDays(7);
        LogUtils.getConfig().setLogHeadSwitch(true);

        // Logged at verbose level, so the file filter set above keeps this summary out of the log
        // files.
        LogUtils.v("====================>>Application initApp<<====================",
                "device_model: " + DeviceUtils.getModel(),
                "android_version: " + Build.VERSION.RELEASE,
                "android_sdk_version: " + Build.VERSION.SDK_INT,
                "screenW:" + ScreenUtils.getScreenWidth() + " screenH:" + ScreenUtils.getScreenHeight() + " appW:" + ScreenUtils.getAppScreenWidth() + " appH:" + ScreenUtils.getAppScreenHeight(),
                AppUtils.getAppInfo());
    }

    public final void createNotificationChannel() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from API 26, so older versions skip this; its id differs from the
        // channel MirrorService uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.quarero.carnet.m.main.avn", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            if (manager != null) manager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Logger, crash hook and app-open ad setup run only in the main process; the steps after
        // this block run in every process.
        if (ProcessUtils.isMainProcess()) {
            initLogger();
            CrashUtils.init(new CrashUtils.OnCrashListener() {
                @Override
                public void onCrash(CrashUtils.CrashInfo crashInfo) {
                    LogUtils.e("程序崩溃:", crashInfo);
                }
            });
            new AppOpenManager(this);
        }

        // Static context for code that has no Context of its own, valid from this point on.
        context = this;
        Utils.init(this);
        NetworkMgr.init(this);
        HttpGetProfileV3.init(this);
        HttpSign4Vehicle.init(this);
        createNotificationChannel();
        // WatchDog is loaded with the application and started at once; MainActivity queries it
        // before starting the keep-running service.
        WatchDog.load(this).start();
    }
}
