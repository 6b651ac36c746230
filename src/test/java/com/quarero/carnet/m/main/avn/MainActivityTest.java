/*
 * Tests the main screen: speed-dial slots edited through EditDialActivity, the entry buttons, the
 * localhost servers it opens on ports 17720 and 21212, the guard against a second instance, and
 * KeepRunningService's minute ticks. open keeps the controller so that close can tear the activity
 * down after a test that left it running. Destroying the activity closes both ports, as the third
 * test checks.
 */
package com.quarero.carnet.m.main.avn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.avn.filetransfer.TransferActivity;
import com.quarero.avn.phone.EditDialActivity;
import com.quarero.avn.phone.PhoneActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @After
    public void close() {
        // An activity already destroyed by the test itself, as in the third test, is skipped.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    private static String text(View slot, int id) {
        return ((TextView) slot.findViewById(id)).getText().toString();
    }

    private static int icon(View slot) {
        // The ImageView's drawable reports the resource it was created from, so the icon can be
        // compared to a drawable id.
        return shadowOf(((ImageView) slot.findViewById(R.id.contact_action)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void speedDialSlotsShowWhatTheEditorSavedAndDialOrEdit() throws Exception {
        MainActivity main = open();
        // An unsaved slot shows def_phone_number formatted with its slot number, the add icon, and
        // no number line.
        assertEquals(main.getString(R.string.def_phone_number, 2), text(main.item2, R.id.contact_name));
        assertEquals(R.drawable.contact_add, icon(main.item2));
        assertEquals(View.GONE, main.item2.findViewById(R.id.contact_number).getVisibility());

        main.item2.performClick();
        Intent edit = AppHost.nextStarted();
        assertEquals(EditDialActivity.class.getName(), edit.getComponent().getClassName());
        // Tapping an empty slot opens the editor with pos set to that slot's number, counted from
        // 1.
        assertEquals(2, edit.getIntExtra("pos", 0));
        EditDialActivity editor = AppHost.launch(edit);
        // Lets the editor's posted focus request run before checking it.
        AppHost.run(50);
        assertTrue(editor.name2Input.hasFocus());
        editor.name2Input.setText("Garage");
        editor.num2Input.setText("10086");
        editor.findViewById(R.id.btn_save).performClick();

        // The pause and resume are enough for the main screen to read the saved slots again: name,
        // number and the call icon.
        controller.pause().resume();
        assertEquals("Garage", text(main.item2, R.id.contact_name));
        assertEquals("10086", text(main.item2, R.id.contact_number));
        assertEquals(R.drawable.contact_call, icon(main.item2));

        main.item2.performClick();
        Intent dial = AppHost.nextStarted();
        // A filled slot dials with ACTION_DIAL, which opens a dialer rather than calling at once.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // A long click opens the editor for any slot, whether filled like slot 2 or still empty
        // like slot 4.
        main.item2.performLongClick();
        assertEquals(2, AppHost.nextStarted().getIntExtra("pos", 0));
        main.item4.performLongClick();
        assertEquals(4, AppHost.nextStarted().getIntExtra("pos", 0));
    }

    @Test
    public void entriesOpenAboutThePhoneScreenAndFileTransfer() throws Exception {
        MainActivity main = open();
        main.findViewById(R.id.btn_about).performClick();
        AboutActivity about = AppHost.launch(AppHost.nextStarted());
        // The about screen shows the version text formatted with BuildConfig.VERSION_NAME.
        assertEquals(about.getString(R.string.version, BuildConfig.VERSION_NAME),
                ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());

        main.findViewById(R.id.btn_phone).performClick();
        Intent dial = AppHost.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone button sends a bare ACTION_DIAL with no number, and the package manager
        // resolves it to the app's own PhoneActivity.
        assertNull(dial.getData());
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(dial, 0);
        assertEquals(PhoneActivity.class.getName(), target.activityInfo.name);

        // No consent was given here, so no interstitial is loaded and the screen opens at once.
        main.findViewById(R.id.btn_file).performClick();
        // With no ad loaded, the file button starts TransferActivity straight away.
        assertEquals(TransferActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    private static boolean listening(int port) {
        // A successful connect means a server is listening on that localhost port. The socket is
        // closed at once by try-with-resources.
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void destroyingStopsTheLinksAndASecondLaunchFinishesAtOnce() throws Exception {
        MainActivity main = open();
        AppHost.run(200);
        // 200 ms of looper time is allowed for both servers to start listening.
        assertTrue(listening(17720));
        assertTrue(listening(21212));

        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class);
        // Marking the second instance as not the task root makes it finish inside onCreate.
        shadowOf(second.get()).setIsTaskRoot(false);
        // Finished in onCreate, it goes straight to onDestroy, as on a device.
        second.create();
        assertTrue(second.get().isFinishing());
        // A null recordPresenter shows that onCreate returned before setting up the screen.
        assertNull(second.get().recordPresenter);
        second.destroy();
        assertTrue("the first instance's transfer server stays", listening(21212));
        // Destroying the second instance stopped no service, so the first instance's keep-running
        // service still runs.
        assertNull("and its keep-running service", shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());

        controller.pause().stop().destroy();
        AppHost.run(200);
        // Destroying the first instance closes both ports.
        assertFalse(listening(17720));
        assertFalse(listening(21212));
        // No UpLoadScreenBroadCastReceiver may stay registered for the transfer message action
        // after destroy.
        for (android.content.BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent("com.quarero.carnet.transfer.RECEIVE_MESSAGE_ACTION"))) {
            assertFalse(receiver instanceof MainActivity.UpLoadScreenBroadCastReceiver);
        }
    }

    @Test
    public void theKeepRunningServiceTicksUntilItIsStopped() {
        // Creates the service and delivers one start command with flags 0 and start id 1.
        ServiceController<KeepRunningService> service = Robolectric.buildService(KeepRunningService.class).create().startCommand(0, 1);
        // Advancing the main looper clock by one minute makes the service log its first minute
        // tick.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertTrue(AppHost.logged(KeepRunningService.TAG, "KeepRunningService Running：1Min"));
        service.destroy();
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        // After destroy, two more minutes of clock time produce no second tick, so the service's
        // timer stops with it.
        assertFalse("no tick after destroy", AppHost.logged(KeepRunningService.TAG, "KeepRunningService Running：2Min"));
    }
}
