/*
 * Connects a mirroring screen to the native WamJni engine, a RenderModel that draws incoming
 * frames, and the cached settings in CacheModel. Native callbacks arrive through WamListener and
 * are posted to mHandler, so frames and commands are handled on the handler's looper thread.
 * Frames go to RenderModel, and command strings are matched by name in onC2J and passed on to the
 * IRenderView. Outgoing requests are ActionBean strings sent with mWam.sendCmd, and touch input is
 * packed into a little-endian buffer and sent with sendCtrl. The constructor copies libwam.so into
 * the cache folder before WamJni is built; start() then waits for the first surfaceChanged to
 * create and start WamJni, and stop() undoes that.
 */
package com.quarero.carnet.mr.a.p;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quarero.carnet.mr.a.b.ActionBean;
import com.quarero.carnet.mr.a.b.DeviceBean;
import com.quarero.carnet.mr.a.jni.WamJni;
import com.quarero.carnet.mr.a.m.CacheModel;
import com.quarero.carnet.mr.a.m.RenderModel;
import com.quarero.carnet.mr.a.util.AssetsUtil;
import com.quarero.carnet.mr.a.util.FileUtil;
import com.quarero.carnet.mr.a.util.ToastUtil;
import com.quarero.carnet.mr.a.v.IRenderView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Vector;

public class RenderPresenter implements IRenderPresenter {
    /**
     * Takes the frame payloads posted by the handler (case 1) and the back-car and sync calls.
     */
    private RenderModel mRender;
    /**
     * Process-wide CacheModel instance that holds local and remote screen parameters, the bitrate,
     * the adb status and the device list.
     */
    private CacheModel mCache;
    private IRenderView mView;

    private static final String TAG       = "wcs";

    private Context mContext;
    private SurfaceView mSurfaceView  = null;
    private WamJni mWam;
	/**
	 * Count of fingers on the screen: ACTION_DOWN sets it to 1, pointer-down adds one, and each up
	 * subtracts one. It is only logged.
	 */
	private int fingers = 0;
	/**
	 * Reused scratch buffer for one touch packet. Its 64 bytes fit a move event with up to 12
	 * pointers (2 + 5 * 12 = 62 bytes).
	 */
	private ByteBuffer mCtrl = ByteBuffer.allocate(64);

	/**
	 * True until the first surfaceChanged after start(); stop() sets it back so the next start
	 * creates WamJni again.
	 */
	private boolean mFirst = true;
	/**
	 * Holds the callback that start() registered, so stop() can remove that same object.
	 */
	private SurfaceHolder.Callback mSurfaceCallback;

	/**
	 * Passed unchanged to the WamJni constructor.
	 */
	private int mType = 1;

	/**
	 * Reacts to RenderModel state changes; only STATE_SCREEN is handled, and it reports mirroring
	 * as on to the view.
	 */
	private RenderModel.StateListener mRenderModelListener = new RenderModel.StateListener() {
        @Override
        public void OnStateChanged(RenderModel.State s) {
            switch (s) {
                case STATE_SCREEN:
                    onMrScreen(true);
                    break;
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the presenter, so all
     * cases below run on that thread.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // msg.what is the socket number from WamListener (1 for frame data, 2 for commands) or
            // a code posted by surfaceChanged (3 to create and start WamJni, 4 to reset
            // recording).
            switch (msg.what) {
                case 1:
                    byte[] frame = (byte[]) msg.obj;
                    int len = msg.arg1;
                    // Leaves off the last 10 bytes of the frame. testLate reads a little-endian
                    // timestamp from the first eight of those bytes.
                    mRender.onFrame(frame, 0, len - 10);
                    break;

                case 2:
                    String cmd = (String) msg.obj;
                    onC2J(cmd);
                    break;

                case 3:
                    // create() has to come before start(). This case is posted only by the first
                    // surfaceChanged after start().
                    mWam.create();
                    mWam.start();
                    break;

                case 4:
                    doRecordReset();
                    break;


                default:
                    break;
            }

        }

    };



    /**
     * The view must already supply a context, a SurfaceView and a bitrate ratio. The native
     * library is copied before WamJni is constructed.
     */
    public RenderPresenter(IRenderView v, int type) {
        Log.i(TAG, "J presenter create ");
        mView = v;
        mType = type;

        mContext = v.getContext();
        mSurfaceView = v.getSurfaceView();
        mRender = new RenderModel(mSurfaceView, mRenderModelListener);
        mCache = CacheModel.getInstance(mContext);
        // Seeds the current bitrate, so a later doSetRate with the same value sends nothing.
        mCache.mLocalBitrate = v.getBitrateRatio();

        prepareSo();

        mWam = new WamJni(mContext, mType, new WamJni.WamListener() {

            @Override
            public void onRecvCmd(int socket, String cmd) {
                // Uses the socket number as msg.what so the handler can tell command traffic from
                // frame traffic. The listener may be called from a native thread, and posting
                // moves the work onto the handler's thread.
                Message msg = Message.obtain();
                msg.what = socket;
                msg.obj = cmd;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onRecvData(int socket, byte[] dat, int len) {
                Message msg = Message.obtain();
                msg.what = socket;
                msg.obj = dat;
                msg.arg1 = len;
                mHandler.sendMessage(msg);
            }

        });
        // Points the engine at the same cache folder that prepareSo filled.
        mWam.setCachePath(mCache.getCachePath());
    }

    private void doApkPrepare() {
        // Runs mWam.prepareApk off the main thread; ApkPrepareTask.onPostExecute then sends CUAPD.
        new ApkPrepareTask().execute();
    }

    /**
     * Runs only the first element of the list as one command line. Runtime.exec splits it on
     * whitespace. Only stdout is read, until read returns -1 at end of stream, and the text is
     * returned as an Object that callers cast to String.
     */
    public static Object exec(List command) throws Exception {
        StringBuffer output = new StringBuffer();
        Process process;
        InputStreamReader inputStreamReader;
        char[] buffer = new char[1024];
        int read;

        // An empty list is rejected before any process is started.
        if (command.size() < 1) {
            throw new Exception("Need an argument to execute");
        }
        String cmd = (String) command.get(0);

        try {
            process = Runtime.getRuntime().exec(cmd);
            inputStreamReader = new InputStreamReader(process.getInputStream());

            while ((read = inputStreamReader.read(buffer)) > 0) {
                output.append(buffer, 0, read);
            }
        } catch (IOException e) {
            // Rewraps an IOException as a plain Exception that carries only the message.
            throw new Exception(e.getMessage());
        }

        return output.toString();
    }

    /**
     * Runs "ps adb" and reports true if any output line that contains " adb" also contains "root".
     * For example, a line starting with "root" and ending in " adb" gives true. Empty output, no
     * matching line, or a failed exec all give false.
     */
    private boolean isAdbRoot() {
        boolean result = false;

        Log.d(TAG, "[VT]isRoot begin");
        Vector<String> command = new Vector<String>(1, 1);
        command.add("ps adb");
        try {
            String outputStr = (String) exec(command);
            Log.i(TAG, "[VT]isRoot\n" + outputStr);

            // Splits on runs of newline characters, so blank lines produce no entries.
            String[] temp = outputStr.split("[\\n]+");
            Vector<String> rootResults = new Vector<String>();
            for (String str : temp) {
                if (str.contains(" adb")) {
                    rootResults.add(str);
                }
            }
            if (rootResults.isEmpty()) {
                Log.i(TAG, "[VT]isRoot none");
            } else {
                for (int i = 0; i < rootResults.size(); i++) {
                    String str = rootResults.get(i);
                    Log.i("carnet", "[VT]-->" + str);
                    if (str.contains("root")) {
                        result = true;
                    }
                }
                if (result == true) {
                    Log.i(TAG, "[VT]isRoot true");
                } else {
                    Log.i(TAG, "[VT]isRoot false");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "[VT]isRoot " + e.getMessage());
        }
        Log.d(TAG, "[VT]isRoot end " + Boolean.toString(result));
        return result;
    }

    /**
     * True when the "ps adb" output contains the substring "S adb" anywhere. Failure to run ps is
     * logged and gives false.
     */
    private boolean isAdbRunning() {
        boolean result = false;

        Log.d(TAG, "[VT]isServiceRunning begin");
        Vector<String> command = new Vector<String>();
        command.add("ps adb");
        try {
            String outputStr = (String) exec(command);
            Log.i(TAG, "[VT]isServiceRunning\n" + outputStr);

            result = outputStr.contains("S adb");
        } catch (Exception e) {
            Log.e(TAG, "[VT]isServiceRunning " + e.getMessage());
        }
        Log.d(TAG, "[VT]isServiceRunning end " + Boolean.toString(result));
        return result;
    }

    private void onApkInstallBegin() {
        mView.onApkInstallBegin();
    }

    private void onApkInstallEnd() {
        mView.onApkInstallEnd();
    }

    private void onApkInstallFail() {
        mView.onApkInstallFail();
    }

    private void onApkLaunchBegin() {
        mView.onApkLaunchBegin();
    }

    private void onApkLaunchEnd() {
        mView.onApkLaunchEnd();
    }

    /**
     * Tells the view first, then starts the background APK preparation.
     */
    private void onApkPrepare() {
        mView.onApkPrepare();

        doApkPrepare();
    }


    private void onApkTransBegin() {
        mView.onApkTransBegin();
    }

    private void onApkTransEnd() {
        mView.onApkTransEnd();
    }

    private void onApkTransFail() {
        mView.onApkTransFail();
    }

    private void onApkTransPercent(int percent) {
        mView.onApkTransPercent(percent);
    }

    private void onBinConnected() {
        mView.onBinConnected();
    }

    private void onBinEnd() {
        mView.onBinEnd();
    }

    private void onBinForward() {
        mView.onBinForward();
    }

    private void onBinOk() {
        mView.onBinOk();
    }

    private void onBinParams() {
        mView.onBinParams();
    }

    private void onBinPrepare() {
        mView.onBinPrepare();
    }

    private void onBinStart() {
        mView.onBinStart();
    }

    /**
     * Decodes a command string with ActionBean and dispatches by its name. Handlers that need
     * parameters get the whole raw string, not the parsed bean. The three if-chains below are
     * independent, but no name appears in more than one, so at most one handler runs; unknown
     * names do nothing. CUDRE is matched on purpose and does nothing.
     */
    private void onC2J(String cmd) {
        ActionBean action = new ActionBean();
        action.parseString(cmd);
        String name = action.getName();

        if (name.equals("CUVAO")) {
            Log.e(TAG, "J USB__________1_________");
            onVTAdbOk();
        } else if (name.equals("CUVAF")) {
            onVTAdbFail();
        } else if (name.equals("CUDNI")) {
            Log.e(TAG, "J USB__________2_________");
            onDeviceNotInsert();
        } else if (name.equals("CUDUN")) {
            Log.e(TAG, "J USB__________3_________");
            onDeviceUnauthorized();
        } else if (name.equals("CUDON")) {
            Log.e(TAG, "J USB__________4_________");
            onDeviceOnline();
        } else if (name.equals("CUBFO")) {
            Log.e(TAG, "J USB__________5_________");
            onBinForward();
        } else if (name.equals("CUBPR")) {
            Log.e(TAG, "J USB__________6_________");
            onBinPrepare();
        } else if (name.equals("CUBRB")) {
            Log.e(TAG, "J USB__________7_________");
            onBinStart();
        } else if (name.equals("CUBRE")) {
            onBinEnd();
        } else if (name.equals("CUBCO")) {
            Log.e(TAG, "J USB__________8_________");
            onBinConnected();
        } else if (name.equals("CUBPA")) {
            Log.e(TAG, "J USB__________9_________");
            onBinParams();
        } else if (name.equals("CUDAD")) {
            Log.e(TAG, "J USB__________10_________");
            onBinOk();
        } else if (name.equals("CUDRE")) {
            // nothing to do
        } else if (name.equals("CUAPR")) {
            Log.e(TAG, "J USB__________11_________");
            onApkPrepare();
        } else if (name.equals("CUATB")) {
            Log.e(TAG, "J USB__________12_________");
            onApkTransBegin();
        } else if (name.equals("CUATP")) {
            Log.e(TAG, "J USB__________13_________");
            onApkTransPercent(0);
        } else if (name.equals("CUATE")) {
            Log.e(TAG, "J USB__________14_________");
            onApkTransEnd();
        } else if (name.equals("CUATF")) {
            onApkTransFail();
        } else if (name.equals("CUAIB")) {
            Log.e(TAG, "J USB__________15_________");
            onApkInstallBegin();
        } else if (name.equals("CUAIE")) {
            Log.e(TAG, "J USB__________16_________");
            onApkInstallEnd();
        } else if (name.equals("CUAIF")) {
            onApkInstallFail();
        } else if (name.equals("CUALB")) {
            Log.e(TAG, "J USB__________17_________");
            onApkLaunchBegin();
        } else if (name.equals("CUALE")) {
            Log.e(TAG, "J USB__________18_________");
            onApkLaunchEnd();
        }

        // Second chain: IP result and rebrowse. CWADR arriving here is sent straight back out
        // through doRebrowse.
        if (name.equals("AWSIF")) {
            onIpFail();
        } else if (name.equals("AWAIO")) {
            Log.e(TAG, "J WIFI__________1_________");
            onIpOk(cmd);
        } else if (name.equals("CWADR")) {
            doRebrowse();
        }

        // Third chain: session steps. AWSCO leads to sending local parameters, an incoming AWSPA
        // leads to doAuth, and SWSAS or SWSAF carry the auth result.
        if (name.equals("AWSDA")) {
            Log.e(TAG, "J ALL__________19_________");
            onMrAdd(cmd);
        } else if (name.equals("AWSCT")) {
            Log.e(TAG, "J ALL__________20_________");
            onMrConnecting();
        } else if (name.equals("AWSCO")) {
            Log.e(TAG, "J ALL__________21_________");
            onMrConnected();
        } else if (name.equals("AWSDI")) {
            onMrDisconnected();
        } else if (name.equals("AWSPA")) {
            Log.e(TAG, "J ALL__________22_________");
            onMrParams(cmd);
        } else if (name.equals("SWSAS")) {
            Log.e(TAG, "J ALL__________23_________");
            onMrAuth(true);
        } else if (name.equals("SWSAF")) {
            onMrAuth(false);
        } else if (name.equals("SWSSS")) {
            onMrData(true);
        } else if (name.equals("SWSSF")) {
            onMrScreen(false);
        } else if (name.equals("SWSMS")) {
            onMrScreenOn(cmd);
        }

    }

    private void onDeviceNotInsert() {
        mView.onDeviceNotInsert();
    }

    private void onDeviceOnline() {
        mView.onDeviceOnline();
    }

    private void onDeviceUnauthorized() {
        mView.onDeviceUnauthorized();
    }

    private void onIpFail() {
        mView.onIpFail();

    }

    /**
     * CacheModel parses the raw command and stores mLocalIp, which is then read back for the view.
     */
    private void onIpOk(String cmd) {
        mCache.ParseIp(cmd);
        mView.onIpOk(mCache.mLocalIp);

    }

    private void onMrAdd(String cmd) {

        // The parsed bean is added to the shared device list before the view is told. Repeated
        // announcements are each added again, with no duplicate check here.
        DeviceBean bean = mCache.ParseDevice(cmd);

        mCache.mDevices.add(bean);
        Log.e(TAG, "J presenter  " + bean.toString());
        mView.onMrAdd(bean);

    }

    private void onMrAuth(boolean access) {
        mView.onMrAuth(access);
    }

    private void onMrConnected() {
        mView.onMrConnected();
        // Replies to a new connection with the local parameters, serialized by
        // CacheModel.toString, under the AWSPA name.
        ActionBean action = new ActionBean("AWSPA", CacheModel.getInstance(mContext).toString());
        mWam.sendCmd(action.toString());
    }

    private void onMrConnecting() {
        mView.onMrConnecting();
    }

    /**
     * Only logs; the view is not notified here.
     */
    private void onMrData(boolean access) {

        Log.d(TAG, "J presenter  onMrData");
    }

    private void onMrDisconnected() {
        mView.onMrDisconnected();
    }

    /**
     * Stores the peer's width, height, SDK, brand, model and IP in CacheModel, shows them, then
     * requests auth with CWAAB.
     */
    private void onMrParams(String cmd) {
        mCache.ParseRemote(cmd);
        mView.onMrParams(mCache.mRemoteWidth, mCache.mRemoteHeight, mCache.mRemoteSDK, mCache.mRemoteBrand, mCache.mRemoteModel, mCache.mRemoteIp);

        doAuth();
    }

    private void onMrScreen(boolean mirror) {
        if (mirror)
        {
            Log.e(TAG, "J __________24_________");
        }

        mView.onMrScreen(mirror);
    }

    /**
     * Reads "name:value;" pairs from the raw command and reports the value of the last "screen"
     * pair, or 1 if there is none. For example, "...;screen:0;" gives 0. A value that is not an
     * integer makes parseInt throw NumberFormatException, which is not caught.
     */
    private void onMrScreenOn(String cmd) {
        String screenKey = "screen";
        int screen = 1;

        String[] params;
        String s;
        String name;
        String value;
        params = cmd.split(";");
        for (int i = 0; i < params.length; i++) {
            s = params[i];
            String[] pair = s.split(":");
            // Segments without a colon are skipped. Only the part before the second colon counts
            // as the value.
            if (pair.length >= 2) {

                name = pair[0];
                value = pair[1];

                if (name.equals(screenKey)) {
                    screen = Integer.parseInt(value);
                }
            }

        }

        mView.onScreenOn(screen);
    }

    private void onVTAdbFail() {
        mView.onVtAdbFail();
    }

    private void onVTAdbOk() {
        mView.onVtAdbOk();
    }

    /**
     * Same mapping as onC2J for WiFi and session names, except that SWSSS reports mirroring as on
     * here and AWSCT is not handled.
     */
    private void onWifiC2J(String cmd) {
        ActionBean action = new ActionBean();
        action.parseString(cmd);
        String name = action.getName();

        if (name.equals("AWSIF")) {
            onIpFail();
        } else if (name.equals("AWAIO")) {
            onIpOk(cmd);
        } else if (name.equals("AWSDA")) {
            onMrAdd(cmd);
        } else if (name.equals("AWSCO")) {
            onMrConnected();
        } else if (name.equals("AWSDI")) {
            onMrDisconnected();
        } else if (name.equals("AWSPA")) {
            onMrParams(cmd);
        } else if (name.equals("SWSAS")) {
            onMrAuth(true);
        } else if (name.equals("SWSAF")) {
            onMrAuth(false);
        } else if (name.equals("SWSSS")) {
            onMrScreen(true);
        } else if (name.equals("SWSSF")) {
            onMrScreen(false);
        } else if (name.equals("SWSMS")) {
            onMrScreenOn(cmd);
        } else if (name.equals("CWADR")) {
            doRebrowse();
        }
    }

    /**
     * Creates the cache folder and copies libwam.so from assets into it. The path is built by
     * plain concatenation, so getCachePath must end with a separator.
     */
    private void prepareSo() {
        Log.i(TAG, "J presenter prepareSo");
        String cachePath = CacheModel.getInstance(mContext).getCachePath();
        FileUtil.createDirFile(cachePath);
        AssetsUtil.copyFilesFromAssets(mContext, "libwam.so", cachePath + "libwam.so");
    }

	/**
	 * Static, so shared by every presenter: the first and the previous stream stamps and local
	 * times used by testLate.
	 */
	public static long m_first, vt_first, m_pts, vt_pts;

	// Reads the little-endian timestamp stored near the end of a frame and logs the latency.
	private void testLate(byte[]dat, int len, int byteSize) {

		// Local clock in milliseconds from the monotonic nanoTime.
		long now = (System.nanoTime() / 1000000);
		// The bytes at byteSize-10 through byteSize-3 form a 64-bit little-endian value. Masking
		// with 0xffL stops sign extension of negative bytes.
		long stamp = dat[byteSize - 10] & 0xffL;

		stamp |= ((dat[byteSize - 9] & 0xffL) << 8);
		stamp |= ((dat[byteSize - 8] & 0xffL) << 16);
		stamp |= ((dat[byteSize - 7] & 0xffL) << 24);
		stamp |= ((dat[byteSize - 6] & 0xffL) << 32);
		stamp |= ((dat[byteSize - 5] & 0xffL) << 40);
		stamp |= ((dat[byteSize - 4] & 0xffL) << 48);
		stamp |= ((dat[byteSize - 3] & 0xffL) << 56);

		stamp /= 1000;

		// The first stamp that is 1,000,000 or more after the division becomes the stream origin.
		// Before that, m_first is still 0 and is replaced.
		if (m_first < 1000 * 1000) m_first = stamp;
		// Example: the origin stamp is 5,000,000 and the local origin is the current time. A frame
		// 1500 ms later locally with stamp 5,000,400 gives vt 1500, m 400 and drift 1100.
		if (vt_first == 0) vt_first = now;

		long vt0 = now - vt_pts;
		long vt = now - vt_first;
		long m = stamp - m_first;
		long m0 = stamp - m_pts;

		// drift is local elapsed time minus stream elapsed time. A toast appears only when it
		// exceeds 1000.
		long drift = vt - m;

		// Logs the size, byte 4, both origins, the previous values, the deltas and drift, and some
		// of the trailer bytes in hex.
		String str = String.format("J [%d]\t %02x  %d %d %d %d %d %d \t%d %d \t%d  %02x %02x %02x %02x %02x %02x %02x", byteSize, dat[4], m_first, vt_first, m_pts, vt_pts, vt0, m0, vt, m, drift
				, dat[byteSize - 10]
				, dat[byteSize - 9]
				, dat[byteSize - 8]
				, dat[byteSize - 7]
				, dat[byteSize - 6]
				, dat[byteSize - 2]
				, dat[byteSize - 1]
		);
		Log.d(TAG, str);

		if (drift > 1000) {
			ToastUtil.showToast(mContext, Long.toString(drift));
		}

		// Remembered so the next call can compute per-frame gaps vt0 and m0.
		m_pts = stamp;
		vt_pts = now;

	}

	/**
	 * Called on the main thread after prepareApk finishes, to report completion with CUAPD.
	 */
	public void doApkPrepared() {
        Log.i(TAG, "J presenter doApkPrepared ");
        ActionBean action = new ActionBean("CUAPD");
        mWam.sendCmd(action.toString());
    }

    /**
     * Sent automatically after peer parameters arrive in onMrParams.
     */
    @Override
    public void doAuth() {
        Log.i(TAG, "J presenter doAuth ");
        ActionBean action = new ActionBean("CWAAB");
        mWam.sendCmd(action.toString());
    }

    /**
     * Parameters use the same "key:value;" form that onMrScreenOn parses, with values inserted as
     * given.
     */
    @Override
    public void doBT(String code, String name) {
        Log.i(TAG, "J presenter doBT ");

        String param =
                "param1:" + code + ";"
                        + "param2:" + name + ";";

        ActionBean action = new ActionBean("CWADB", param);
        mWam.sendCmd(action.toString());
    }

    @Override
    public void doConnect(String ip, int port) {
        Log.i(TAG, "J presenter doConnect ");
        // Builds "ip:<ip>;port:<port>;" for the CWACO request.
        String param =
                "ip:" + ip + ";"
                        + "port:" + port + ";";
        ActionBean action = new ActionBean("CWACO", param);
        mWam.sendCmd(action.toString());
    }

    @Override
    public void doCtrl(byte[] data, int len) {
        mWam.sendCtrl(data, len);
    }

    @Override
    public void doDestroy() {
        Log.i(TAG, "J presenter onDestroy \n");
        mWam.destroy();
    }

    @Override
    public void doDisconnect() {
        Log.i(TAG, "J presenter doDisconnect ");
        ActionBean action = new ActionBean("CWADI");
        mWam.sendCmd(action.toString());
    }

    @Override
    public void doModelStart() {
        mRender.onBackcarStart();
    }

    @Override
    public void doModelStop() {
        mRender.onBackcarStop();
    }

    @Override
    public void doRebrowse() {
        Log.i(TAG, "J presenter doRebrowse ");
        ActionBean action = new ActionBean("CWADR");
        mWam.sendCmd(action.toString());
    }

    public void doRecordReset() {
        Log.i(TAG, "J presenter doRecordReset ");
        ActionBean action = new ActionBean("CWARR");
        mWam.sendCmd(action.toString());

    }

    @Override
    public void doScreenOn() {
        Log.i(TAG, "J presenter doScreenOn ");
        ActionBean action = new ActionBean("CWAMS");
        mWam.sendCmd(action.toString());
    }

    @Override
    public void doSetRate(int rate) {
        Log.i(TAG, "J presenter doSetRate " + rate);

        // Nothing is sent when the rate equals the stored one.
        if (mCache.mLocalBitrate == rate) {
            return;
        }

        // Only 1 to 16 is accepted. For example, 17 or 0 returns without sending or storing
        // anything.
        if (rate <= 0 || rate >= 17) {
            return;
        }

        // Example: current 4, rate 8 sends "rate:8;" and then stores 8, so a repeat call with 8
        // returns early.
        String param =
                "rate:" + rate + ";";
        ActionBean action = new ActionBean("CWAMR", param);
        mWam.sendCmd(action.toString());

        // Updated only after the command is sent, so skipped or rejected calls leave the stored
        // rate unchanged.
        mCache.mLocalBitrate = rate;
    }

    @Override
    public void doStart() {
        Log.i(TAG, "J presenter onStart \n");
        start();

    }

    /**
     * Starts the adb server only when isAdbRunning is false. Either outcome of the start re-checks
     * root with isAdbRoot. If exec throws, mAdbOk keeps its previous value, and that is what is
     * returned.
     */
    @Override
    public boolean doStartAdb() {
        if (!isAdbRunning()) {
            try {
                Vector<String> command = new Vector<String>(1, 1);
                command.add("adb start-server");
                String outputStr = (String) exec(command);
                Log.i(TAG, "[VT]startService\n" + outputStr);
                if (outputStr.contains("daemon started successfully")) {
                    // The result of the "daemon started successfully" check does not change the
                    // outcome; both branches store isAdbRoot().
                    mCache.mAdbOk = isAdbRoot();
                } else {
                    mCache.mAdbOk = isAdbRoot();
                }

            } catch (Exception e) {
                Log.w(TAG, "[VT]startService :" + e.getMessage());
            }
        } else {
            mCache.mAdbOk = isAdbRoot();
        }
        Log.d(TAG, "doStartAdb " + mCache.mAdbOk);
        return mCache.mAdbOk;
    }

    @Override
    public void doStartMirror() {
        Log.i(TAG, "J presenter doStartMirror ");
        ActionBean action = new ActionBean("CWASB");
        mWam.sendCmd(action.toString());

    }

    @Override
    public void doStop() {
        Log.i(TAG, "J presenter onStop \n");
        stop();

    }

    @Override
    public void doStopMirror() {
        Log.i(TAG, "J presenter doStopMirror ");
        ActionBean action = new ActionBean("CWASE");
        mWam.sendCmd(action.toString());

    }

    @Override
    public void doSync() {
        Log.i(TAG, "J presenter doSync ");
        mRender.onSync();
    }

    /**
     * Packs one touch event as: byte 2, the masked action, then pointer records of index byte, x
     * short and y short, little-endian. Down and up send one record (7 bytes); a move sends one
     * per pointer, for example 12 bytes for two fingers. Always returns true, so the event is
     * consumed.
     */
    @Override
    public boolean doTouchEvent(MotionEvent event) {

		// clear resets the position to 0 so each packet starts at the front of the reused buffer.
		// Old bytes beyond the new length are never sent.
		mCtrl.clear();
		mCtrl.order(ByteOrder.LITTLE_ENDIAN);
		mCtrl.put((byte) 2);
		// Masking with 0x00ff strips the pointer index bits, giving the same value as
		// getActionMasked.
		int action = event.getAction() & 0x00ff;
		int index = event.getActionIndex();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mCtrl.put((byte) action);
				mCtrl.put((byte) index);
				// getX() with no argument reads pointer 0. Coordinates are cut to int and then to
				// short, so values above 32767 wrap around.
				int x0 = (int) event.getX();
				int y0 = (int) event.getY();
				mCtrl.putShort((short) x0);
				mCtrl.putShort((short) y0);
				fingers = 1;

				Log.d(TAG, "ACTION_DOWN " + String.format("%02x %04x %04x", index, (short) x0, (short) y0) + " " + fingers);
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				mCtrl.put((byte) action);
				mCtrl.put((byte) index);
				int x1 = (int) event.getX(event.getActionIndex());
				int y1 = (int) event.getY(event.getActionIndex());
				mCtrl.putShort((short) x1);
				mCtrl.putShort((short) y1);
				fingers++;

				Log.d(TAG, "ACTION_POINTER_DOWN " + String.format("%02x %04x %04x", index, (short) x1, (short) y1) + " " + fingers);
				break;

			case MotionEvent.ACTION_MOVE:
				mCtrl.put((byte) action);

				// More than 12 pointers would exceed the 64-byte buffer and throw
				// BufferOverflowException.
				for (int i = 0; i < event.getPointerCount(); i++) {
					mCtrl.put((byte) i);
					int x2 = (int) event.getX(i);
					int y2 = (int) event.getY(i);
					mCtrl.putShort((short) x2);
					mCtrl.putShort((short) y2);
					Log.d(TAG, "ACTION_MOVE1 " + String.format("%02x %04x %04x %02x", index, (short) x2, (short) y2, i) + " " + fingers);
				}

				break;

			case MotionEvent.ACTION_POINTER_UP:
				mCtrl.put((byte) action);
				mCtrl.put((byte) index);
				int x3 = (int) event.getX(event.getActionIndex());
				int y3 = (int) event.getY(event.getActionIndex());
				mCtrl.putShort((short) x3);
				mCtrl.putShort((short) y3);
				fingers--;

				Log.d(TAG, "ACTION_POINTER_UP " + String.format("%02x %04x %04x", index, (short) x3, (short) y3) + " " + fingers);
				break;

			case MotionEvent.ACTION_UP:
				mCtrl.put((byte) action);
				mCtrl.put((byte) index);
				int x4 = (int) event.getX();
				int y4 = (int) event.getY();
				mCtrl.putShort((short) x4);
				mCtrl.putShort((short) y4);
				fingers--;

				Log.d(TAG, "ACTION_UP " + String.format("%02x %04x %04x", index, (short) x4, (short) y4) + " " + fingers);
				break;

			// Any other action, such as cancel, sends a 2-byte packet with only the type byte and
			// the action.
			default:
				break;
		}

		// Sends the backing array with the current position as length, so only the bytes written
		// for this event count.
		doCtrl(mCtrl.array(), mCtrl.position());

        return true;
    }

    public void start() {
        Log.i(TAG, "J presenter start ");
        SurfaceHolder holder = mSurfaceView.getHolder();

        // Each call to start() adds one callback, which stop() removes again.
        holder.addCallback(mSurfaceCallback = new SurfaceHolder.Callback() {


            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                Log.d(TAG, "J presenter start surfaceChanged:" + width + " " + height);
                CacheModel.getInstance(mContext).mLocalWidth = width;
                // Rounds the height down to an even number, for example 721 becomes 720. The width
                // is stored as it is.
                CacheModel.getInstance(mContext).mLocalHeight = height / 2 * 2;
                Message msg;
                // The first surfaceChanged after start creates and starts mWam. Every later one
                // sends a record reset instead, until stop() sets mFirst back to true.
                if (mFirst) {
                    mFirst = false;
                    msg = Message.obtain();
                    msg.what = 3;
                } else {
                    msg = Message.obtain();
                    msg.what = 4;
                }
                // Posting defers the work to the handler, so WamJni create and start or the reset
                // run after this callback returns.
                mHandler.sendMessage(msg);

            }

            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                Log.d(TAG, "J presenter start surfaceCreated");

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                Log.d(TAG, "J presenter start surfaceDestroyed");

            }
        });

    }

    /**
     * Sends the stop-mirror and disconnect commands while the engine is still running, then stops
     * it, sets its three stop flags and removes the surface callback. Resetting mFirst means the
     * next start() builds the engine again.
     */
    public void stop() {
        Log.i(TAG, "J presenter stop ");

        doStopMirror();
        doDisconnect();

        mWam.stop();
        mWam.mStopRecvData = true;
        mWam.mStopDoData = true;
        mWam.mStopCmd = true;
        // Removes the callback saved by the latest start(), so calls to start and stop must be
        // paired.
        mSurfaceView.getHolder().removeCallback(mSurfaceCallback);
        mFirst = true;

    }

    /**
     * Private constructor, so it is built only inside this presenter, from doApkPrepare.
     */
    public class ApkPrepareTask extends AsyncTask<Void, Void, Void> {

        private ApkPrepareTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {

            // Runs on the AsyncTask worker thread.
            mWam.prepareApk();

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the main thread once prepareApk has returned.
            doApkPrepared();
        }
    }

}
