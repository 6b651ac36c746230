/*
 * Decodes each frame on the caller's thread, under this object's lock. The MediaCodec AVC decoder
 * is built on the first accepted frame and bound to the SurfaceView's surface. Every ready output
 * buffer is drained and rendered before onFrame returns. mDecoder and mState are shared by all
 * public methods. onSync, onBackcarStart and any decoding exception release the decoder, and the
 * next accepted frame builds a new one.
 */
package com.quarero.carnet.mr.a.m;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

/**
 * Head-unit side of the mirror: decodes the H.264 frames handed to onFrame onto the SurfaceView,
 * and reports STATE_SCREEN once the first picture is shown. While the reversing camera has the
 * screen (onBackcarStart to onBackcarStop) frames are dropped.
 */
public class RenderModel {
    private static final String TAG = "RenderModel";
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int TIMEOUT_US = 10000;

    public enum State {
        STATE_IDLE,
        STATE_SCREEN,
        STATE_BACKCAR
    }

    public interface StateListener {
        void OnStateChanged(State s);
    }

    private final SurfaceView mSurfaceView;
    private final StateListener mListener;
    private MediaCodec mDecoder;
    private State mState = State.STATE_IDLE;

    public RenderModel(SurfaceView surfaceView, StateListener listener) {
        mSurfaceView = surfaceView;
        mListener = listener;
    }

    public synchronized void onFrame(byte[] data, int offset, int length) {
        // Empty input returns here too, so no decoder is created before real data arrives.
        if (mState == State.STATE_BACKCAR || length <= 0) {
            return;
        }
        try {
            if (mDecoder == null) {
                mDecoder = createDecoder();
            }
            // Waits up to 10 ms for an input buffer; if none frees, this frame is not queued and
            // only the drain below runs.
            int in = mDecoder.dequeueInputBuffer(TIMEOUT_US);
            if (in >= 0) {
                ByteBuffer buffer = mDecoder.getInputBuffer(in);
                buffer.clear();
                buffer.put(data, offset, length);
                // Presentation time is the current time in microseconds (nanoTime / 1000), and no
                // buffer flags are set.
                mDecoder.queueInputBuffer(in, 0, length, System.nanoTime() / 1000, 0);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // A format or buffers change comes before the first picture; drain until none is ready.
            int out = mDecoder.dequeueOutputBuffer(info, 0);
            while (out != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (out >= 0) {
                    // true renders the buffer to the surface; setState notifies only on a real
                    // change, so later frames call no listener.
                    mDecoder.releaseOutputBuffer(out, true);
                    setState(State.STATE_SCREEN);
                }
                out = mDecoder.dequeueOutputBuffer(info, 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "decoding failed: " + e);
            // With mDecoder nulled, the next accepted frame builds a fresh decoder instead of
            // reusing a failed one.
            release();
        }
    }

    /** Starts over with a new decoder, which waits for the next key frame. */
    public synchronized void onSync() {
        release();
        setState(State.STATE_IDLE);
    }

    public synchronized void onBackcarStart() {
        release();
        setState(State.STATE_BACKCAR);
    }

    public synchronized void onBackcarStop() {
        // The decoder stays null here, because onBackcarStart released it and onFrame returns
        // early while in STATE_BACKCAR; the next frame creates a new one.
        setState(State.STATE_IDLE);
    }

    private MediaCodec createDecoder() throws Exception {
        // A view not yet laid out reports 0 by 0, so each side is clamped to at least 1.
        MediaFormat format = MediaFormat.createVideoFormat(MIME,
                Math.max(mSurfaceView.getWidth(), 1), Math.max(mSurfaceView.getHeight(), 1));
        MediaCodec decoder = MediaCodec.createDecoderByType(MIME);
        decoder.configure(format, mSurfaceView.getHolder().getSurface(), null, 0);
        decoder.start();
        return decoder;
    }

    private void release() {
        if (mDecoder != null) {
            try {
                mDecoder.stop();
            } catch (IllegalStateException ignored) {
                // already stopped
            }
            // release runs even when stop threw, and nulling the field lets later calls see that
            // no decoder exists.
            mDecoder.release();
            mDecoder = null;
        }
    }

    private void setState(State state) {
        // The listener runs on the calling thread while this object's monitor is held, and only
        // when the state actually changes.
        if (mState != state) {
            mState = state;
            if (mListener != null) {
                mListener.OnStateChanged(state);
            }
        }
    }
}
