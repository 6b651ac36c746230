package com.quarero.carnet.mr.a.m;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.quarero.carnet.m.main.avn.BuildConfig;
import com.quarero.carnet.mr.a.b.DeviceBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One per process: this side's screen, device and link parameters (local) and what the other side
 * sent of its own (remote). toString writes the local values as the "key:value;" pairs that the
 * other side's ParseRemote reads back.
 */
public class CacheModel {
    /** Bitrate per pixel used until the other side asks for another rate. */
    public static final int DEFAULT_BITRATE_RATIO = 4;

    private static CacheModel instance;

    public int mLocalWidth;
    public int mLocalHeight;
    public int mLocalSDK;
    public String mLocalBrand;
    public String mLocalModel;
    public String mLocalIp = "";
    public int mLocalBitrate = DEFAULT_BITRATE_RATIO;

    public int mRemoteWidth;
    public int mRemoteHeight;
    public int mRemoteSDK;
    public String mRemoteBrand;
    public String mRemoteModel;
    public String mRemoteIp;
    public String mRemoteProvider;
    public int mRemoteBitrate = DEFAULT_BITRATE_RATIO;

    public boolean mAdbOk = false;
    public List<DeviceBean> mDevices = new ArrayList<>();

    private final String mCachePath;

    private CacheModel(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mLocalWidth = metrics.widthPixels;
        mLocalHeight = metrics.heightPixels / 2 * 2;
        mLocalSDK = Build.VERSION.SDK_INT;
        mLocalBrand = Build.BRAND;
        mLocalModel = Build.MODEL;
        mCachePath = context.getCacheDir().getAbsolutePath() + File.separator + "wam" + File.separator;
    }

    public static synchronized CacheModel getInstance(Context context) {
        if (instance == null) {
            instance = new CacheModel(context.getApplicationContext());
        }
        return instance;
    }

    /** The folder WamJni prepares its files in, ending in a separator. */
    public String getCachePath() {
        return mCachePath;
    }

    public String getRemoteProvider() {
        return mRemoteProvider;
    }

    /** The rate the other side asked for (CWAMR or AWSPA's bitrate), in bits per pixel. */
    public int getBitrateRatio() {
        return mRemoteBitrate;
    }

    @Override
    public String toString() {
        return "width:" + mLocalWidth + ";"
                + "height:" + mLocalHeight + ";"
                + "sdk:" + mLocalSDK + ";"
                + "brand:" + mLocalBrand + ";"
                + "model:" + mLocalModel + ";"
                + "ip:" + mLocalIp + ";"
                + "bitrate:" + mLocalBitrate + ";"
                + "provider:" + BuildConfig.SOLUTION_PROVIDER + ";";
    }

    /** Reads the other side's AWSPA parameters into the remote fields; absent keys keep theirs. */
    public void ParseRemote(String cmd) {
        for (String[] pair : pairs(cmd)) {
            String value = pair[1];
            switch (pair[0]) {
                case "width":
                    mRemoteWidth = Integer.parseInt(value);
                    break;
                case "height":
                    mRemoteHeight = Integer.parseInt(value);
                    break;
                case "sdk":
                    mRemoteSDK = Integer.parseInt(value);
                    break;
                case "brand":
                    mRemoteBrand = value;
                    break;
                case "model":
                    mRemoteModel = value;
                    break;
                case "ip":
                    mRemoteIp = value;
                    break;
                case "bitrate":
                    mRemoteBitrate = Integer.parseInt(value);
                    break;
                case "provider":
                    mRemoteProvider = value;
                    break;
                default:
                    break;
            }
        }
    }

    /** AWAIO carries this side's own address as "ip:". */
    public void ParseIp(String cmd) {
        for (String[] pair : pairs(cmd)) {
            if (pair[0].equals("ip")) {
                mLocalIp = pair[1];
            }
        }
    }

    /** An AWSDA announcement: a device found on the link. */
    public DeviceBean ParseDevice(String cmd) {
        DeviceBean bean = new DeviceBean();
        for (String[] pair : pairs(cmd)) {
            switch (pair[0]) {
                case "name":
                    bean.mName = pair[1];
                    break;
                case "sdk":
                    bean.mSdk = pair[1];
                    break;
                case "brand":
                    bean.mManu = pair[1];
                    break;
                case "model":
                    bean.mModel = pair[1];
                    break;
                case "other":
                    bean.mOther = pair[1];
                    break;
                case "ip":
                    bean.mIp = pair[1];
                    break;
                case "port":
                    bean.mPort = pair[1];
                    break;
                default:
                    break;
            }
        }
        return bean;
    }

    /** The "key:value" pairs of a ";"-separated command, as the presenters split them. */
    private static List<String[]> pairs(String cmd) {
        List<String[]> pairs = new ArrayList<>();
        for (String part : cmd.split(";")) {
            String[] pair = part.split(":");
            if (pair.length >= 2) {
                pairs.add(pair);
            }
        }
        return pairs;
    }
}
