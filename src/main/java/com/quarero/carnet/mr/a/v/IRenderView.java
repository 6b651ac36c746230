/*
 * Declares what a rendering screen supplies, namely a Context, a SurfaceView and a bitrate ratio.
 * It also declares the events it receives: APK transfer progress, install and launch, each bin
 * stage, device attach and authorization state, IP lookup, Mr connection, auth, parameters and
 * screen state, and vt adb results.
 */
package com.quarero.carnet.mr.a.v;

import android.content.Context;
import android.view.SurfaceView;

import com.quarero.carnet.mr.a.b.DeviceBean;

public interface IRenderView {
	Context getContext();
	SurfaceView getSurfaceView();
	int getBitrateRatio();
	void onApkInstallBegin();
	void onApkInstallEnd();
	void onApkInstallFail();
	void onApkLaunchBegin();
	void onApkLaunchEnd();
	void onApkPrepare();
	void onApkTransBegin();
	void onApkTransEnd();
	void onApkTransFail();
	void onApkTransPercent(int percent);
	void onBinConnected();
	void onBinEnd();
	void onBinForward();
	void onBinOk();
	void onBinParams();
	void onBinPrepare();
	void onBinStart();
	void onDeviceNotInsert();
	void onDeviceOnline();
	void onDeviceUnauthorized();
	void onIpFail();
	void onIpOk(String ip);
	void onMrAdd(DeviceBean device);
	void onMrAuth(boolean ok);
	void onMrConnected();
	void onMrConnecting();
	void onMrDisconnected();
	void onMrParams(int width, int height, int sdk, String brand, String model, String ip);
	void onMrScreen(boolean on);
	void onScreenOn(int mode);
	void onVtAdbFail();
	void onVtAdbOk();
}
