/*
 * Runs the phone side (MainActivity and its recordPresenter) and the head-unit side (a
 * RenderPresenter drawing into a recording HeadView) in one Robolectric process, joined over
 * loopback. HeadView turns six presenter callbacks into strings, and waitFor keeps calling
 * AppHost.run until a given string shows up. The first test drives one whole session in a fixed
 * order: connect, size and screen reports, the capture grant from a proxied IMediaProjection,
 * mirror start, a frame, rate, Bluetooth, touch, a new grant, disconnect, then a second connect.
 * The second test checks that an unknown command leaves both sides unchanged.
 */
package com.quarero.carnet.mr.a.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quarero.carnet.m.main.avn.AppHost;
import com.quarero.carnet.m.main.avn.KeepRunningService;
import com.quarero.carnet.m.main.avn.MainActivity;
import com.quarero.carnet.m.main.avn.MirrorService;
import com.quarero.carnet.mr.a.b.DeviceBean;
import com.quarero.carnet.mr.a.jni.WamJni;
import com.quarero.carnet.mr.a.m.CacheModel;
import com.quarero.carnet.mr.a.v.IRenderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The xhdpi qualifier sets the phone's density to 320 dpi, and that is the densityDpi the recorded
 * display is checked against later.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MirrorTest {
    /** The head unit's screen: records what the presenter tells it. */
    static class HeadView implements IRenderView {
        /**
         * Only auth, connected, disconnected, params, screen and screenOn add a string here; every
         * other callback is a no-op, so the tests can wait only on those six.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * connect() calls surfaceChanged on this view's holder callbacks by hand, and that is how
         * the presenter learns an 800x480 size.
         */
        final SurfaceView surface = new SurfaceView(RuntimeEnvironment.getApplication());
        public Context getContext() { return RuntimeEnvironment.getApplication(); }
        public SurfaceView getSurfaceView() { return surface; }
        public int getBitrateRatio() { return 4; }
        public void onApkInstallBegin() { }
        public void onApkInstallEnd() { }
        public void onApkInstallFail() { }
        public void onApkLaunchBegin() { }
        public void onApkLaunchEnd() { }
        public void onApkPrepare() { }
        public void onApkTransBegin() { }
        public void onApkTransEnd() { }
        public void onApkTransFail() { }
        public void onApkTransPercent(int percent) { }
        public void onBinConnected() { }
        public void onBinEnd() { }
        public void onBinForward() { }
        public void onBinOk() { }
        public void onBinParams() { }
        public void onBinPrepare() { }
        public void onBinStart() { }
        public void onDeviceNotInsert() { }
        public void onDeviceOnline() { }
        public void onDeviceUnauthorized() { }
        public void onIpFail() { }
        public void onIpOk(String ip) { }
        public void onMrAdd(DeviceBean device) { }
        public void onMrAuth(boolean ok) { calls.add("auth:" + ok); }
        public void onMrConnected() { calls.add("connected"); }
        public void onMrConnecting() { }
        public void onMrDisconnected() { calls.add("disconnected"); }
        public void onMrParams(int width, int height, int sdk, String brand, String model, String ip) {
            // Brand, model and ip are dropped, so a report of width 800, height 480 and sdk 35 is
            // recorded as "params:800x480:35".
            calls.add("params:" + width + "x" + height + ":" + sdk);
        }
        public void onMrScreen(boolean on) { calls.add("screen:" + on); }
        public void onScreenOn(int mode) { calls.add("screenOn:" + mode); }
        public void onVtAdbFail() { }
        public void onVtAdbOk() { }
    }

    /**
     * Calls AppHost.run(20) at most 100 times and stops as soon as the call is present; if it
     * never comes, the assertion message lists everything that was recorded.
     */
    private static void waitFor(List<String> calls, String call) throws InterruptedException {
        for (int i = 0; i < 100 && !calls.contains(call); i++) AppHost.run(20);
        assertTrue(call + " in " + calls, calls.contains(call));
    }

    /**
     * A capture grant as the system gives it: its result carries the IMediaProjection binder, here
     * one that accepts every call.
     */
    private static Intent captureGrant() {
        Binder binder = new Binder();
        // The proxy returns the binder below for asBinder, true from any boolean method, 0 from
        // any int method and null from everything else, void methods included.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("asBinder")) return binder;
                    if (type == boolean.class) return true;
                    return type == int.class ? (Object) 0 : null;
                });
        // attachInterface makes queryLocalInterface on this binder return the proxy, so an AIDL
        // asInterface call on it hands back the proxy in-process with no IPC.
        binder.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // MediaProjectionManager.getMediaProjection reads the projection binder from the result
        // intent under this key.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    /** Starts the head, gives it an 800x480 surface and connects it to the phone. */
    private static void connect(RenderPresenter head, HeadView view) throws InterruptedException {
        head.doStart();
        // Robolectric's fake holder keeps the callbacks the presenter registered; calling
        // surfaceChanged on each does what a real layout pass would.
        for (SurfaceHolder.Callback callback : shadowOf(view.surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(view.surface.getHolder(), 0, 800, 480);
        }
        AppHost.run(50);
        head.doConnect("127.0.0.1", 17720);
        waitFor(view.calls, "connected");
    }

    @Test
    public void headAndPhoneMirrorThroughTheLink() throws Exception {
        // Encoded frames pass through Robolectric's fake codec unchanged.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(
                64 * 1024, 64 * 1024, (in, out) -> out.put(in)));
        // setup() runs create, start, postCreate, resume and visible, so the phone is up before
        // the head connects.
        ActivityController<MainActivity> phone = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = phone.get();

        HeadView view = new HeadView();
        RenderPresenter head = new RenderPresenter(view, 1);
        connect(head, view);
        // One process holds one CacheModel, so the phone reports the size the head's surface wrote there.
        waitFor(view.calls, "params:800x480:35");
        // waitFor only checks membership, so these two waits pass whatever order the callbacks
        // arrived in.
        waitFor(view.calls, "screenOn:1");

        // CWAAB: the phone asks for the screen capture grant, whose result comes through MirrorService.
        AppHost.waitUntil("the capture grant is asked for", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // The peek above leaves the request queued; getNext takes it off, so later reads see only
        // newer requests.
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        // receiveResult calls the activity's onActivityResult with RESULT_OK and the grant, just
        // as it would be called after the user accepts.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, captureGrant());
        // Robolectric only records a service start, so MirrorService is built from the recorded
        // intent and given startCommand (flags 0, start id 1) by hand.
        Intent mirror = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MirrorService.class.getName(), mirror.getComponent().getClassName());
        Robolectric.buildService(MirrorService.class, mirror).create().startCommand(0, 1);
        waitFor(view.calls, "auth:true");

        // The phone records the head's size into a display at its own density, and sends SWSSS.
        head.doStartMirror();
        // The only sign that the head received SWSSS is this line logged under the wcs tag, and
        // AppHost.logged is used to look for it.
        AppHost.waitUntil("the head gets SWSSS", () -> AppHost.logged("wcs", "J wam onReceiveCmd:action:SWSSS;"));
        // MirrorService's start was already taken off the queue, so the next recorded start is
        // KeepRunningService.
        Intent keepRunning = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(KeepRunningService.class.getName(), keepRunning.getComponent().getClassName());
        DisplayMetrics recorded = new DisplayMetrics();
        // Index 0 is the default display, so index 1 is the extra display the phone records into.
        main.getSystemService(DisplayManager.class).getDisplays()[1].getRealMetrics(recorded);
        // Width and height come from the head's surface, while the density is the phone's own 320
        // and is not taken from the head.
        assertEquals("800x480 at 320", recorded.widthPixels + "x" + recorded.heightPixels + " at " + recorded.densityDpi);

        // What RecordModel does with each encoded buffer (Robolectric's encoder gives none from its
        // surface); the head decodes it and shows the screen.
        Field jni = RecordPresenter.class.getDeclaredField("mJni");
        // mJni is declared on RecordPresenter and is not public, so reflection is needed to reach
        // it.
        jni.setAccessible(true);
        byte[] frame = {0, 0, 0, 1, 0x65, 1, 2, 3, 4, 5, 6, 7};
        ((WamJni) jni.get(main.recordPresenter)).sendData(frame, frame.length, 1, 0);
        // This proves only that onMrScreen(true) was called, not what the decoded picture holds.
        waitFor(view.calls, "screen:true");

        head.doSetRate(6);
        CacheModel cache = CacheModel.getInstance(main);
        // CacheModel is one per process, so the rate set on the head can be read here on the
        // phone's instance.
        AppHost.waitUntil("the rate reaches the phone", () -> cache.mRemoteBitrate == 6);

        // The second argument is multibyte text, so the log check below fails if the link splits
        // or re-encodes it; the double space in that expected line is part of the logged text.
        head.doBT("1234", "车载音响");
        Intent bluetooth = null;
        // The Bluetooth settings screen is an activity start, not a recorded callback, so it is
        // polled through AppHost.nextStarted for up to 50 rounds.
        for (int i = 0; i < 50 && bluetooth == null; i++) {
            AppHost.run(20);
            bluetooth = AppHost.nextStarted();
        }
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, bluetooth.getAction());
        assertTrue("the name arrives whole", AppHost.logged("MainActivity", "onBt s:1234  pin:车载音响"));

        long now = SystemClock.uptimeMillis();
        head.doTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
        // The touch at 300,200 is checked only against the exact bytes the phone logs under the
        // wam tag.
        AppHost.waitUntil("the touch reaches the phone", () -> AppHost.logged("wam", "ctrl[7] 02 00 00 2c 01 c8 00"));

        // Authorisation cancelled and begun again: the phone asks for a new grant.
        while (shadowOf(main).getNextStartedActivityForResult() != null) { }
        ((RecordPresenter) main.recordPresenter).onReceiveFromRemote("action:CWAAC;");
        ((RecordPresenter) main.recordPresenter).onReceiveFromRemote("action:CWAAB;");
        // The loop above drained every earlier request, so any request found here came from the
        // CWAAB that followed CWAAC.
        ShadowActivity.IntentForResult again = shadowOf(main).getNextStartedActivityForResult();
        // A missing request becomes code 0 instead of throwing, so the failure shows as a plain
        // assertion with its message.
        assertEquals("a new grant is asked for", MainActivity.REQUEST_CODE_CAPTURE_PERM, again == null ? 0 : again.requestCode);

        head.doDisconnect();
        waitFor(view.calls, "disconnected");
        Intent stopped = null;
        // Stopped services are queued the same way as started ones, so this polls for up to 50
        // rounds until one appears.
        for (int i = 0; i < 50 && stopped == null; i++) {
            AppHost.run(20);
            stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        }
        assertEquals("onMrStop stops the keep-running service",
                KeepRunningService.class.getName(), stopped.getComponent().getClassName());
        head.doStop();

        // Started again, the head makes a new session and connects once more.
        view.calls.clear();
        // The calls list was emptied first, so the wait for "connected" inside connect() needs a
        // callback from the new session and not the first one.
        connect(head, view);
        head.doStop();
        phone.pause().stop().destroy();
    }

    @Test
    public void bothPresentersIgnoreAnUnknownCommand() throws Exception {
        ActivityController<MainActivity> phone = Robolectric.buildActivity(MainActivity.class).setup();
        ((RecordPresenter) phone.get().recordPresenter).onReceiveFromRemote("action:ZZZZZ;ip:1;");
        HeadView view = new HeadView();
        RenderPresenter head = new RenderPresenter(view, 1);
        // Puts the command straight on the head's handler under what 2, with no connection made.
        head.mHandler.sendMessage(Message.obtain(head.mHandler, 2, "action:ZZZZZ;ip:1;"));
        AppHost.run(50);
        // No recorded call, no started activity and no started service together show that both
        // sides dropped the command.
        assertTrue(view.calls.isEmpty());
        assertNull(AppHost.nextStarted());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        phone.pause().stop().destroy();
    }
}
