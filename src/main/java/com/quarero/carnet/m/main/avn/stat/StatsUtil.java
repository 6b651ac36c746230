package com.quarero.carnet.m.main.avn.stat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class StatsUtil {
    /** The installed version name, or "" when the package cannot be read. */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The device's serial for the backend: its Android ID. */
    public static String getMobileSeriesNo(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
