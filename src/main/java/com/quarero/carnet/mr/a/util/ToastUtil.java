package com.quarero.carnet.mr.a.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtil {

	private static Toast mToast;
	/**
	 * Created at class load, this handler binds to that thread's looper, so the first use must
	 * happen on a looper thread.
	 */
	private static Handler mHandler = new Handler();
	private static Runnable cancelTask = new Runnable() {
		@Override
		public void run() {
			mToast.cancel();
		}
	};

	/**
	 * Milliseconds passed to postDelayed, not Toast duration constants.
	 */
	public static final int LENGTH_SHORT = 2000;
	public static final int LENGTH_LONG = 3000;

	public static void showToast(Context context, int resId) {
		showToast(context, context.getResources().getString(resId), LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getResources().getString(resId), duration);
	}

	public static void showToast(Context context, String message) {
		showToast(context, message, LENGTH_SHORT);
	}

	public static void showToast(Context context, String message, int duration) {
		if (message == null) return;
		// Reuse a single toast and cancel it after the requested duration
		mHandler.removeCallbacks(cancelTask);
		if (mToast != null) {
			mToast.setText(message);
		} else {
			// The first context is kept; later calls only replace the text.
			mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		}
		// A short toast lasts about two seconds, so a longer duration needs the long one.
		mToast.setDuration(duration > LENGTH_SHORT ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		mHandler.postDelayed(cancelTask, duration);
		mToast.show();
	}
}
