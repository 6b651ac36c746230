/*
 * Runs the mirroring session on the capturing device. Commands from the native WamJni bridge are
 * posted to a Handler, parsed by ActionBean name in onReceiveFromRemote and dispatched to connect,
 * auth, record and rate handlers, which reply through mJni.sendCmd. Capture needs a
 * MediaProjection granted through the system dialog opened in onAuthBegin and returned through
 * doActivityResult; without it onScreenBegin only logs. ScreenModel's on/off changes are posted to
 * the same Handler and forwarded as SWSMS commands. start must run before any command arrives, and
 * stop tears down the recorder, projection, handler and bridge in that order.
 */
package com.quarero.carnet.mr.a.p;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.quarero.carnet.mr.a.b.ActionBean;
import com.quarero.carnet.mr.a.jni.WamJni;
import com.quarero.carnet.mr.a.m.CacheModel;
import com.quarero.carnet.mr.a.m.RecordModel;
import com.quarero.carnet.mr.a.m.ScreenModel;
import com.quarero.carnet.mr.a.v.IRecordView;

public class RecordPresenter implements IRecordPresenter {
	private static final String TAG = "wcs";
	private IRecordView mView = null;
	private Activity mContext = null;
	private View mTopView = null;
	private ImageView ivImage = null;
	private ScreenModel mScreen = null;
	private CacheModel mCache = null;
	private MediaProjectionManager mMpm = null;
	private MediaProjection mMp = null;
	private RecordModel mRecorder = null;
	private WamJni mJni = null;
	/**
	 * Last known screen state as 1 for on and 0 for off, sent to the remote side on connect.
	 */
	private int mScreenOn = 1;
	/**
	 * Set once a projection is granted; a later auth request then succeeds without showing the
	 * capture dialog again.
	 */
	private boolean mAuthed = false;
	private ScreenModel.ScreenStateListener screenListener = new ScreenModel.ScreenStateListener() {
		@Override
		public void onScreenOn() {
			Log.i(TAG, "J presenter Listener onScreenOn ");
			mScreenOn = 1;
			// mHandler is nulled by stop, so screen callbacks arriving after stop are dropped.
			if (mHandler != null) {
				Message msg = Message.obtain();
				msg.what = 3;
				msg.arg1 = mScreenOn;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onScreenOff() {
			Log.i(TAG, "J presenter Listener onScreenOff ");
			mScreenOn = 0;
			if (mHandler != null) {
				Message msg = Message.obtain();
				msg.what = 3;
				msg.arg1 = mScreenOn;
				mHandler.sendMessage(msg);
			}
		}
	};

	// message handler
	public Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// what 2 carries a remote command string in obj; what 3 carries the screen state in
			// arg1, and obj is then null.
			int id = msg.what;
			String cmd = (String) msg.obj;

			switch (id)
			{
				case 2:
					onReceiveFromRemote(cmd);
					break;

				case 3:
					onReceiveFromScreen(msg.arg1);
					break;

				default:
					break;
			}
		}
	};
	/**
	 * mThreadHandler and mThread are not referenced anywhere in this class.
	 */
	private Handler mThreadHandler = null;
	private HandlerThread mThread = null;
	private final static int MR_REQUEST_CODE = 511;
	private final static int ALERT_REQUEST_CODE = 512;

	public RecordPresenter(IRecordView v)
	{
		Log.d(TAG, "J RecordPresenter create");

		mView = v;
		mContext = mView.getContext();
		mTopView = mView.inflateTopView();
		ivImage = mView.inflateImageView();

		mScreen = new ScreenModel(mContext, mTopView, ivImage);
		mJni = new WamJni(mContext, 2, new WamJni.WamListener()
		{
			@Override
			public void onRecvData(int type, byte[] data, int flag)
			{
			}

			@Override
			public void onRecvCmd(int type, String cmd)
			{
				Log.d(TAG, "J onRecvCmd mHandler=" + mHandler);
				if (mHandler != null)
				{
					Message msg = Message.obtain();
					// The bridge's command type becomes the message id, so only type 2 reaches
					// onReceiveFromRemote; other types fall to the default branch.
					msg.what = type;
					msg.obj = cmd;
					boolean result = mHandler.sendMessage(msg);
					Log.d(TAG, "J onRecvCmd result=" + result);
				}
			}
		});
		mCache = CacheModel.getInstance(mContext);

		requestAlertWindowPermission();
	}

	private void requestAlertWindowPermission()
	{
		mView.onRequestAlertPermission();
	}

	private void onConnected()
	{
		mView.onMrConnected();
		Log.e(TAG, "J RecordPresenter onConnected begin");
		// Registering the listener immediately fires one callback, which updates mScreenOn before
		// it is sent a few lines below.
		mScreen.requestScreenStateUpdate(screenListener);
		mScreen.setScreenOnAlways(true);
		mScreen.powerOn();
		// Sends the current screen state as "screen:1;" or "screen:0;", followed by the cached
		// parameters.
		ActionBean param = new ActionBean("CWAMS", "screen:" + mScreenOn + ";");
		mJni.sendCmd(param.toString());
		param = new ActionBean("AWSPA", CacheModel.getInstance(mContext).toString());
		mJni.sendCmd(param.toString());
		Log.e(TAG, "J RecordPresenter onConnected end");
	}

	private void onDisconnected()
	{
		Log.e(TAG, "J RecordPresenter onDisconnected begin");
		if (mRecorder != null)
		{
			// The recorder is quit before the screen receiver and overlay are removed, and the
			// view is told only after teardown.
			mRecorder.quit();
			mRecorder = null;
			Log.e(TAG, "recorder end");
		}
		mScreen.stopScreenStateUpdate();
		mScreen.setScreenOnAlways(false);
		Log.e(TAG, "J RecordPresenter onDisconnected end");
		mView.onMrDisconnected();
	}

	private void onIpFail()
	{
		mView.onIpFail();
	}

	private void onIpOk(String cmd)
	{
		mCache.ParseIp(cmd);
		mView.onIpOk(mCache.mLocalIp);
	}

	private void onParams(String cmd)
	{
		mCache.ParseRemote(cmd);
		mView.onMrParams(mCache.mRemoteWidth, mCache.mRemoteHeight);
		Log.e(TAG, "provider=" + mCache.getRemoteProvider());
	}

	private void onAuthBegin()
	{
		mView.onMrAuthBegin();
		Log.d(TAG, "J RecordPresenter onAuthBegin begin");
		// Below API 21, MediaProjection does not exist, so the remote side is answered with SWSAF
		// straight away.
		if (mCache.mLocalSDK < Build.VERSION_CODES.LOLLIPOP)
		{
			ActionBean param = new ActionBean("SWSAF");
			mJni.sendCmd(param.toString());
			return;
		}
		else
		{
			Log.d(TAG, "J RecordPresenter onAuthBegin 1 " + mAuthed);
			if (mAuthed)
			{
				mView.onMrAuthResult(true);
				ActionBean param = new ActionBean("SWSAS");
				mJni.sendCmd(param.toString());
			}
			else
			{
				if (mMpm == null) {
					mMpm = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
				}
				Intent intent = null;
				try {
					intent = mMpm.createScreenCaptureIntent();
					// The grant comes back through doActivityResult with MR_REQUEST_CODE.
					mContext.startActivityForResult(intent, MR_REQUEST_CODE);
				} catch (Exception e) {
					e.printStackTrace();
					Log.w(TAG, "J RecordPresenter onAuthBegin startActivityForResult ");
				}
			}
		}
		Log.d(TAG, "J RecordPresenter onAuthBegin end");
	}

	private void onAuthCancel()
	{
		if (mMp != null)
		{
			// Stopping the projection means the next auth request must show the capture dialog
			// again.
			mMp.stop();
			mMp = null;
		}
		mAuthed = false;
	}

	private void onScreenBegin()
	{
		Log.e(TAG, "J RecordPresenter onScreenBegin");
		if (mMp == null){
			Log.e(TAG, "mMp == null");
		}else if (mRecorder == null)
		{
			Log.e(TAG, "recorder begin");
			int bitrateMode = 1;
			// A remote size of 800x1090 is recorded at 768x1080 instead; the bitrate is ratio
			// times pixel count, so a ratio of 4 gives 4 × 768 × 1080 = 3,317,760.
			mRecorder = mCache.mRemoteWidth == 800 && mCache.mRemoteHeight == 1090 ? new RecordModel(mContext, mJni, 768, 1080, mCache.getBitrateRatio() * 768 * 1080, bitrateMode, mMp)
					: new RecordModel(mContext, mJni, mCache.mRemoteWidth, mCache.mRemoteHeight,
					mCache.getBitrateRatio() * mCache.mRemoteWidth * mCache.mRemoteHeight, bitrateMode, mMp);
			mRecorder.start();
		}
	}

	private void onScreenEnd()
	{
		Log.e(TAG, "J RecordPresenter onScreenEnd");
		if (mRecorder != null)
		{
			mRecorder.quit();
			mRecorder = null;
		}
	}

	private void onMrActivityResult(int resultCode, Intent data)
	{
		// mMpm was created in onAuthBegin before the capture intent was launched.
		mMp = mMpm.getMediaProjection(resultCode, data);
		if (mMp == null)
		{
			Log.e(TAG, "media projection is null");
			ActionBean param = new ActionBean("SWSAF");
			mJni.sendCmd(param.toString());
			mAuthed = false;
		}
		else
		{
			ActionBean param = new ActionBean("SWSAS");
			mJni.sendCmd(param.toString());
			mAuthed = true;
		}
		mView.onMrAuthResult(mAuthed);

	}

	private void onAlertActivityResult(int resultCode, Intent data)
	{
		Log.e(TAG, "********************onAlertActivityResult " + resultCode);
	}

	private void onScreenOn(String cmd) {
		Log.i(TAG, "J presenter onScreenOn ");
		mScreen.powerOn();
	}

	private void onSetRate(String cmd) {
		Log.i(TAG, "J presenter onSetRate ");
		// Reads fields split on ";" with key and value split on ":", so "rate:3" yields 3; the
		// last rate field wins, 1 is kept if none is present, and a non-numeric value throws
		// NumberFormatException.
		String vals[] = cmd.split(";");
		int rate = 1;
		for (int i=0; i<vals.length; i++) {
			String pairs[] = vals[i].split(":");
			if (pairs.length >= 2) {
				String name = pairs[0];
				String value = pairs[1];
				if (name.equals("rate")) {
					rate = Integer.parseInt(value);
				}
			}
		}
		mCache.mRemoteBitrate = rate;
	}

	private void onBT(String cmd)
	{
		// Same field format as onSetRate: param1 supplies the name and param2 the address, each
		// left empty when missing.
		String vals[] = cmd.split(";");
		String name = "";
		String addr = "";
		for (int i = 0; i < vals.length; i++)
		{
			String pairs[] = vals[i].split(":");
			if (pairs.length >= 2)
			{
				String key = pairs[0];
				String val = pairs[1];
				if (key.equals("param1"))
				{
					name = val;
				}
				else if (key.equals("param2"))
				{
					addr = val;
				}
			}
		}
		mView.onBT(name, addr);
	}

	/**
	 * 接收远端过来的控制命令
	 * 
	 * @param cmd
	 */
	public void onReceiveFromRemote(String cmd)
	{
		Log.e(TAG, "J->[c2j] " + cmd);
				 
		// Dispatch goes by the parsed command name only; each handler reparses the full string
		// when it needs fields, and unknown names are ignored.
		ActionBean param = new ActionBean();
		param.parseString(cmd);
		String name = param.getName();
		if (name.equals("AWSCO"))
		{
			onConnected();
		}
		else if (name.equals("AWSDI"))
		{
			onDisconnected();
			mView.onMrStop();
		}
		else if (name.equals("AWSPA"))
		{
			onParams(cmd);
		}
		else if (name.equals("AWAIO"))
		{
			onIpOk(cmd);
		}
		else if (name.equals("AWSIF"))
		{
			onIpFail();
		}
		else if (name.equals("CWAAB"))
		{
			onAuthBegin();
		}
		else if (name.equals("CWAAC"))
		{
			onAuthCancel();
		}
		else if (name.equals("CWASB"))
		{
			mView.onMrStart();
			onScreenBegin();
		}
		else if (name.equals("CWASE"))
		{
			onScreenEnd();
		}
		else if (name.equals("CWADB"))
		{
			onBT(cmd);
		} else if (name.equals("CWAMS")) {
			onScreenOn(cmd);
		} else if (name.equals("CWAMR")) {
			// Stores the new rate, then restarts the recorder so it is rebuilt from the current
			// cache values.
			onSetRate(cmd);
			onScreenEnd();
			onScreenBegin();
		} else if (name.equals("CWARR")) {
			onScreenEnd();
			onScreenBegin();
		} else
		{
			return;
		}
	}

	public void onReceiveFromScreen(int val)
	{
		// Reports a screen change as "screen:1;" or "screen:0;".
		String msg = "screen:" + val + ";";
		ActionBean param = new ActionBean("SWSMS", msg);
		mJni.sendCmd(param.toString());
	}

	public void start()
	{
		Log.d(TAG, "J RecordPresenter start");
		// The bridge is created before it is started.
		mJni.create();
		mJni.start();
	}

	@Override
	public void doStart()
	{
		this.start();
	}
	
	@Override
	public void doStop()
	{
		this.stop();
	}
	

	public void stop()
	{
		Log.d(TAG, "J RecordPresenter stop");
		if (mRecorder != null)
		{
			mRecorder.quit();
			mRecorder = null;
		}
		// Releases the capture grant, as an auth cancel does.
		onAuthCancel();
		if (mHandler != null)
		{
			// Pending commands are discarded before the handler is dropped, so none run after the
			// bridge is destroyed.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if (mJni != null)
		{
			mJni.stop();
			mJni.destroy();
			mJni = null;
		}
	}

	@Override
	public void doActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.e(TAG, "J RecordPresenter doActivityResult " + requestCode);
		if (requestCode == MR_REQUEST_CODE)
		{
			onMrActivityResult(resultCode, data);
		}
		else if (requestCode == ALERT_REQUEST_CODE)
		{
			// An alert-window result is only logged.
			onAlertActivityResult(resultCode, data);
		}
	}
}
