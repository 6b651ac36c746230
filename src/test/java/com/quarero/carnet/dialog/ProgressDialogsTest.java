/*
 * Checks that each progress dialog writes its message into R.id.message, falling back to
 * progress_wait when no message or an empty one is given.
 */
package com.quarero.carnet.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.quarero.carnet.m.main.avn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogsTest {

    private static String shown(Dialog dialog) {
        // The dialog is shown first because its content view, and so R.id.message, is created when
        // it is shown.
        dialog.show();
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void bothDialogsShowTheirMessageOrPleaseWait() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String wait = activity.getString(R.string.progress_wait);
        assertEquals(wait, shown(new CustomProgressDialog(activity)));
        assertEquals("Loading", shown(new CustomProgressDialog(activity, "Loading")));
        // An empty message falls back to the wait text. The third constructor argument is not
        // checked here.
        assertEquals(wait, shown(new LoadDeviceProgressDialog(activity, "", false)));
        assertEquals("Devices", shown(new LoadDeviceProgressDialog(activity, "Devices")));
    }
}
