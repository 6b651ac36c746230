/*
 * Declares what a recording screen supplies and hears: its Activity and inflated views, plus
 * events for Bluetooth, IP lookup, Mr connection, auth, stream size, start/stop and alert
 * permission.
 */
package com.quarero.carnet.mr.a.v;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

public interface IRecordView {
	Activity getContext();
	ImageView inflateImageView();
	View inflateTopView();
	void onBT(String name, String addr);
	void onIpFail();
	void onIpOk(String ip);
	void onMrAuthBegin();
	void onMrAuthResult(boolean ok);
	void onMrConnected();
	void onMrDisconnected();
	void onMrParams(int width, int height);
	void onMrStart();
	void onMrStop();
	void onRequestAlertPermission();
}
