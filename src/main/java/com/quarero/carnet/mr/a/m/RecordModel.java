/*
 * A thread that sets up the encoder, the projection callback and the virtual display, then drains
 * encoded output until quit is called or the projection stops. Any failure, during setup or while
 * draining, sends SWSSF. The finally block always unregisters the callback and releases the
 * display, encoder and surface.
 */
package com.quarero.carnet.mr.a.m;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.quarero.carnet.mr.a.b.ActionBean;
import com.quarero.carnet.mr.a.jni.WamJni;

import java.nio.ByteBuffer;

/**
 * Phone side of the mirror: the MediaProjection's virtual display feeds an H.264 encoder, and each
 * encoded buffer goes to the head unit through WamJni.sendData, with its MediaCodec flags as the
 * frame type and its presentation time in milliseconds. The head unit is told SWSSS once recording
 * has begun, or SWSSF if it could not begin.
 */
public class RecordModel extends Thread {
    private static final String TAG = "RecordModel";
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 30;
    private static final int I_FRAME_INTERVAL = 1;
    /**
     * Each dequeue waits at most 10 ms, which bounds how long quit takes to end the loop.
     */
    private static final int TIMEOUT_US = 10000;

    private final WamJni mJni;
    private final int mWidth;
    private final int mHeight;
    private final int mBitrate;
    private final int mBitrateMode;
    private final int mDpi;
    private final MediaProjection mMp;
    /**
     * Volatile so that the drain thread sees a quit called from another thread or from the
     * main-looper callback.
     */
    private volatile boolean mQuit = false;
    // Android 14 and later refuse to capture until a callback is registered.
    private final MediaProjection.Callback mCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            quit();
        }
    };

    /**
     * bitrateMode is MediaFormat.KEY_BITRATE_MODE's value, for example 1 for a variable bitrate.
     */
    public RecordModel(Context context, WamJni jni, int width, int height, int bitrate, int bitrateMode, MediaProjection mp) {
        super(TAG);
        mJni = jni;
        mWidth = width;
        mHeight = height;
        mBitrate = bitrate;
        mBitrateMode = bitrateMode;
        mDpi = context.getResources().getDisplayMetrics().densityDpi;
        mMp = mp;
    }

    public void quit() {
        mQuit = true;
    }

    @Override
    public void run() {
        MediaCodec encoder = null;
        Surface surface = null;
        VirtualDisplay display = null;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME, mWidth, mHeight);
            // Surface input: frames come from the virtual display, not from buffers queued by
            // hand.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, mBitrateMode);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            // One key frame per second, about every 30 frames at 30 fps.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
            encoder = MediaCodec.createEncoderByType(MIME);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            surface = encoder.createInputSurface();
            encoder.start();
            // Registration has to come before createVirtualDisplay. The callback runs on the main
            // looper, and its quit ends the drain loop.
            mMp.registerCallback(mCallback, new Handler(Looper.getMainLooper()));
            // The display draws straight into the encoder's input surface at the phone's own dpi.
            display = mMp.createVirtualDisplay(TAG + "-display", mWidth, mHeight, mDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);
            Log.d(TAG, "recording " + mWidth + "x" + mHeight + " at " + mBitrate);
            // SWSSS goes out only once the display exists; drain then blocks this thread until
            // quit.
            mJni.sendCmd(new ActionBean("SWSSS").toString());
            drain(encoder);
        } catch (Exception e) {
            Log.e(TAG, "recording failed: " + e);
            // This also runs when draining fails after SWSSS was sent, so the head unit can get
            // both commands.
            mJni.sendCmd(new ActionBean("SWSSF").toString());
        } finally {
            mMp.unregisterCallback(mCallback);
            // The display is released before the encoder stops, so nothing draws into a stopped
            // codec.
            if (display != null) display.release();
            if (encoder != null) {
                try {
                    encoder.stop();
                } catch (IllegalStateException ignored) {
                    // never started
                }
                encoder.release();
            }
            if (surface != null) surface.release();
        }
    }

    private void drain(MediaCodec encoder) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (!mQuit) {
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            // Negative results, such as a timeout or a format change, carry no data; the loop goes
            // back to check mQuit.
            if (index < 0) {
                continue;
            }
            // Buffers with no data, such as a bare end-of-stream marker, are not sent but are
            // still released.
            if (info.size > 0) {
                ByteBuffer buffer = encoder.getOutputBuffer(index);
                byte[] data = new byte[info.size];
                buffer.position(info.offset);
                buffer.get(data, 0, info.size);
                // The flags pass through unchanged, so codec-config and key-frame buffers are
                // marked. A presentation time of 1,500,000 µs is sent as 1500 ms.
                mJni.sendData(data, info.size, info.flags, (int) (info.presentationTimeUs / 1000));
            }
            // Every dequeued buffer has to be released, or the encoder runs out of output buffers
            // and stalls.
            encoder.releaseOutputBuffer(index, false);
        }
    }
}
