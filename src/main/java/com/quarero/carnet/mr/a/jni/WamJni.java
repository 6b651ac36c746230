/*
 * Wraps the native "wam" library behind a handle mP that create() obtains and every other native
 * call receives, so create() must come before start, send or stop calls. start() launches a
 * receiving thread that polls getData and queues each chunk as a Frame, and a dispatch thread that
 * drains the queue into the listener's onRecvData with key 1; type 2 skips both threads. stop()
 * stops the native side, then raises the flags that end the loops. onReceiveCmd and onReceive
 * forward to the listener directly, and onFetchData answers numbered lookups for paths and device
 * details.
 */
package com.quarero.carnet.mr.a.jni;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.quarero.carnet.mr.a.m.CacheModel;
import com.quarero.carnet.mr.a.util.AssetsUtil;
import com.quarero.carnet.mr.a.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Wam JNI基类
 */
public class WamJni {
    private static final String TAG = "wcs";

    public static WamJni mJni;

    // native 对象句柄
    public long mP;
    /**
     * Session type passed to native create; type 2 starts no Java data threads.
     */
    private int mType;

    /**
     * Loop flags for the receive and dispatch threads, raised by stop() and cleared by start().
     */
    public boolean mStopRecvData = false;
    public boolean mStopDoData = false;
    private DataRecvThread mDataRecvThread = null;
    private DataDoThread mDataDoThread = null;
    public boolean mStopCmd = false;
    private CmdThread mCmdThread = null;

    public String mCachePath = "";

    /**
     * Shared receive buffer of 0x7d000 = 512000 bytes, reused by every getData call, so each chunk
     * is copied out before the next call overwrites it.
     */
    private byte[] mData = new byte[0x7d000];
    private Context mContext;
    private WamListener mListener;
    private FrameQueue mFrameQueue;
    public int mCount = 0;

    static {
        try {
            System.loadLibrary("wam");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public WamJni(Context context, int type, WamListener listener) {
        Log.d(TAG, "J wam construct " + Long.toString(mP));
        mContext = context;
        mType = type;
        mListener = listener;
        // Zero until create() stores the native handle.
        mP = 0;
        mFrameQueue = new FrameQueue();
    }

    public native long create(int type);

    public void create() {
        // Every wrapper below passes mP, so this must run before start, sendCmd, sendCtrl,
        // sendData or stop.
        mP = create(mType);
        Log.d(TAG, "J wam create " + Long.toString(mP));
    }

    public native void destroy(long handle);

    public void destroy() {
        Log.d(TAG, "J wam destroy begin " + Long.toString(mP));
        destroy(mP);
        Log.d(TAG, "J wam destroy end");
    }

    public native void sendCmd(long handle, byte[] data, int size);

    public void sendCmd(String control) {
        Log.i(TAG, "J --->[" + control.length() + "]" + control + " " + Long.toString(mP));
        // getBytes uses the platform default charset, so the size sent is the byte count, which
        // for non-ASCII text exceeds the character count logged above.
        byte[] bytes = control.getBytes();
        sendCmd(mP, bytes, bytes.length);
    }

    public native void sendCtrl(long handle, byte[] data, int size);

    public void sendCtrl(byte[] dat, int size) {
        sendCtrl(mP, dat, size);
    }

    public native void sendData(long handle, byte[] data, int size, long frameType, int timeStamp);

    public void sendData(byte[] data, int size, long frameType, int timeStamp) {
        sendData(mP, data, size, frameType, timeStamp);
    }

    public native int getData(long handle, byte[] buffer);

    public native int getCmd(long handle, byte[] buffer);

    public native void start(long handle);

    public void start() {
        Log.d(TAG, "J wam start " + Long.toString(mP));
        // 类型 2 不启动数据线程
        if (mType != 2) {
            // Cleared here, so a session started again after stop() runs its threads.
            mStopRecvData = false;
            mStopDoData = false;
            mDataRecvThread = new DataRecvThread();
            mDataRecvThread.start();
            mDataDoThread = new DataDoThread();
            mDataDoThread.start();
        }

        // Native start runs for every type, after any data threads are already polling.
        start(mP);
    }

    public native void stop(long handle);

    public void stop() {
        Log.d(TAG, "J wam stop begin " + Long.toString(mP));
        // Flags are raised after the native stop; each loop ends at its next flag check, so a
        // thread inside a native call finishes only after that call returns.
        stop(mP);

        mStopCmd = true;
        mStopRecvData = true;
        mStopDoData = true;
        Log.d(TAG, "J wam stop end");
    }

    /**
     * Polls getCmd into a 4 KB buffer, decodes each positive-length reply as a default-charset
     * string and forwards it to onRecvCmd with key 2.
     */
    public class CmdThread extends Thread {
        @Override
        public void run() {
            Log.i(TAG, "J wam CmdThread begin");
            byte[] cmdBuffer = new byte[1024 * 4];

            while (!mStopCmd) {
                int length = getCmd(mP, cmdBuffer);
                if (length <= 0) {
                    continue;
                }

                byte[] temp = new byte[length];
                // Copying exactly length bytes keeps stale bytes from earlier, longer commands out
                // of the string.
                System.arraycopy(cmdBuffer, 0, temp, 0, length);
                String control = new String(temp);

                Log.i(TAG, "J<---[" + control.length() + "]" + control);

                if (mListener != null) {
                    mListener.onRecvCmd(2, control);
                }
            }

            if (mStopCmd) {
                Thread.currentThread().interrupt();
            }

            Log.i(TAG, "J wam CmdThread end");
        }
    }

    /**
     * Producer side: each positive-length getData result becomes a Frame appended to mFrameQueue,
     * with mParams left unset.
     */
    public class DataRecvThread extends Thread {
        @Override
        public void run() {
            Log.i(TAG, "J wam DataThread begin");

            while (!mStopRecvData) {
                int length = getData(mP, mData);
                if (length <= 0) {
                    continue;
                }

                byte[] temp = new byte[length];
                System.arraycopy(mData, 0, temp, 0, length);
                mCount++;

                Frame frame = new Frame();
                frame.mDataSize = length;
                frame.mData = temp;
                mFrameQueue.addLast(frame);
            }

            if (mStopRecvData) {
                Thread.currentThread().interrupt();
            }

            Log.i(TAG, "J wam DataThread end");
        }
    }

    public int index = 0;

    /**
     * Consumer side: hands frames to onRecvData with key 1 in arrival order, sleeping 5 ms
     * whenever the queue is empty so the loop does not spin.
     */
    public class DataDoThread extends Thread {
        @Override
        public void run() {
            Log.i(TAG, "J wam DataDoThread begin");

            while (!mStopDoData) {
                if (mFrameQueue.getCount() <= 0) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                Frame frame = mFrameQueue.removeHead();

                mCount++;
                if (mListener != null) {
                    mListener.onRecvData(1, frame.mData, frame.mDataSize);
                    index++;
                }
            }

            if (mStopDoData) {
                Thread.currentThread().interrupt();
            }

            // Frames still queued when the loop ends are discarded rather than delivered.
            mFrameQueue.removeAll();

            Log.i(TAG, "J wam DataDoThread end");
        }
    }

    /**
     * Rebuilds the CacheModel cache folder from scratch and copies the asset mr.dat into it;
     * prepareMrw does the same with mrw.dat, and both run only through onFetchData keys 1 and 7.
     */
    private void prepareMr() {
        String filePath = CacheModel.getInstance(mContext).getCachePath();
        FileUtil.delFolder(filePath);
        FileUtil.createDirFile(filePath);

        // 去掉原有记录
        String tmp = filePath + "mr.dat";
        FileUtil.delFile(tmp);
        AssetsUtil.copyFilesFromAssets(mContext, "mr.dat", tmp);
    }

    private void prepareMrw() {
        String filePath = CacheModel.getInstance(mContext).getCachePath();
        FileUtil.delFolder(filePath);
        FileUtil.createDirFile(filePath);

        // 去掉原有记录
        String tmp = filePath + "mrw.dat";
        FileUtil.delFile(tmp);
        AssetsUtil.copyFilesFromAssets(mContext, "mrw.dat", tmp);
    }

    /**
     * Unlike prepareMr, keeps the cache folder and replaces only timastar.apk, copied from the
     * first entry AssetsUtil.getFileList returns for "m" and ".apk"; with an empty list the old
     * file is deleted and nothing is copied.
     */
    public void prepareApk() {
        Log.i(TAG, "J wam prepareApk");
        String filePath = CacheModel.getInstance(mContext).getCachePath();
        FileUtil.createDirFile(filePath);

        String tmp = filePath + "timastar.apk";

        // 去掉原有记录
        FileUtil.delFile(tmp);

        ArrayList<File> fileList = AssetsUtil.getFileList(mContext, true, "m", ".apk");

        Log.i(TAG, "J wam prepareApk " + fileList.size());
        if (fileList.size() > 0) {
            Log.i(TAG, "J wam prepareApk " + fileList.get(0).getName());
            AssetsUtil.copyFilesFromAssets(mContext, "m/" + fileList.get(0).getName(), tmp);
        }

        Log.i(TAG, "J wam prepareApk end");
    }

    public void setCachePath(String path) {
        mCachePath = path;
    }

    /**
     * Delivers a command with key 2, the same key CmdThread uses, on the calling thread.
     */
    public void onReceiveCmd(String action) {
        Log.i(TAG, "J wam onReceiveCmd:" + action);
        if (mListener != null) {
            mListener.onRecvCmd(2, action);
        }
    }

    /**
     * Forwards to onRecvData with key 1 directly, bypassing mFrameQueue; data must hold at least
     * five bytes, since the first five are formatted first, or an ArrayIndexOutOfBoundsException
     * is thrown.
     */
    public void onReceive(byte[] data, int size, long frameType, int timeStamp) {
        String str = String.format("<RTP 1>[%d] %02x %02x %02x %02x %02x", size, data[0], data[1], data[2], data[3], data[4]);

        if (mListener != null) {
            mListener.onRecvData(1, data, size);
        }
    }

    /**
     * Both reserved arguments are ignored. Keys 1, 2 and 7 prepare files under the CacheModel path
     * but return mCachePath, which is set only by setCachePath; unknown keys give an empty string.
     */
    public String onFetchData(int key, int reserved1, int reserved2) {
        Log.i(TAG, "J wam onFetchData " + key);
        switch (key) {
        case 0:
            return mCachePath;

        case 1:
            prepareMr();
            return mCachePath;

        case 2:
            prepareApk();
            return mCachePath;

        case 3:
            // Width and height joined by "x", so 1280 and 720 give "1280x720".
            return CacheModel.getInstance(mContext).mLocalWidth + "x" + CacheModel.getInstance(mContext).mLocalHeight;

        case 4:
            return Integer.toString(Build.VERSION.SDK_INT);

        case 5:
            return Build.MODEL;

        case 6:
            return Build.MANUFACTURER;

        case 7:
            prepareMrw();
            return mCachePath;

        default:
            return "";
        }
    }

    /**
     * Wam JNI回调接口
     */
    public interface WamListener {
        /**
         * 返回Wam的数据
         *
         * @param key
         *            数据标记
         * @param data
         *            数据
         * @param length
         *            数据长度
         */
        void onRecvData(int key, byte[] data, int length);

        /**
         * 返回Wam的命令数据
         *
         * @param key
         *            数据标记
         * @param control
         *            控制数据
         */
        void onRecvCmd(int key, String control);
    }
}
