/*
 * Contract for the presenter on the rendering side: lifecycle calls, connecting to a remote
 * address, authorisation, mirror start and stop, bitrate, and forwarding touch, Bluetooth and raw
 * control data.
 */
package com.quarero.carnet.mr.a.p;

import android.view.MotionEvent;

public interface IRenderPresenter {
	// init
	public void doStart();
	public void doModelStart();
	public void doModelStop();
	public void doStop();
	public void doDestroy();

	//connect
	public void doSync();
	public void doConnect(String ip, int port);
	public void doDisconnect();

	//auth
	public void doRebrowse();
	public void doAuth();

	public void doScreenOn();
	public void doStartMirror();
	public void doStopMirror();

	public void doSetRate(int rate);

	/**
	 * Returns a boolean, so the caller can tell whether the touch event was consumed.
	 */
	public boolean doTouchEvent(MotionEvent e);
	public void doBT(String name, String addr);
	/**
	 * len gives how many bytes of data are to be sent.
	 */
	public void doCtrl(byte[] data, int len);
	public boolean doStartAdb();
}
