/*
 * Tests the recent-calls tab of PhoneActivity against the in-memory call log, which is
 * re-registered empty before each test. The open helper builds PhoneActivity and lets the looper
 * and the loading threads run for 200 ms. It then takes the first fragment as the recent-calls
 * list. Rows are rendered straight through the adapter's getView, so their views can be checked
 * without scrolling the ListView.
 */
package com.quarero.avn.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.carnet.m.main.avn.AppHost;
import com.quarero.carnet.m.main.avn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecentCallFragmentTest {

    private static RecentCallFragment open() throws InterruptedException {
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        AppHost.run(200);
        // Position 0 of the activity's fragments array is expected to be the recent-calls
        // fragment; the cast fails otherwise.
        return (RecentCallFragment) phone.fragments[0];
    }

    private static View row(ListView list, int position) {
        // Passing null as the recycled view makes the adapter inflate a fresh row for the
        // position.
        return list.getAdapter().getView(position, null, list);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tvName)).getText().toString();
    }

    @Before
    public void emptyPhone() {
        PhoneDataProvider.register();
    }

    @Test
    public void listsTheNewestFiftyCallsWithNamesColoursAndMarksAndCallsOnTap() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // 50 old incoming calls dated 1000 to 1049, then three newer ones, 53 in all. Only the
        // newest 50 are listed, so Old 0 to Old 2 drop out.
        for (int i = 0; i < 50; i++) PhoneDataProvider.call("555" + i, "Old " + i, CallLog.Calls.INCOMING_TYPE, 1000 + i);
        PhoneDataProvider.call("10086", null, CallLog.Calls.MISSED_TYPE, 9000);
        PhoneDataProvider.call("13800000000", "Alice", CallLog.Calls.OUTGOING_TYPE, 9100);
        PhoneDataProvider.call("", "", CallLog.Calls.INCOMING_TYPE, 9200);
        RecentCallFragment recent = open();

        assertEquals(50, recent.listView.getAdapter().getCount());
        // Rows are newest first: the blank call at 9200, Alice at 9100, 10086 at 9000, then Old 49
        // at 1049.
        View unknown = row(recent.listView, 0);
        View alice = row(recent.listView, 1);
        View missed = row(recent.listView, 2);
        // A call with an empty number and an empty cached name is shown as not_known.
        assertEquals(recent.getString(R.string.not_known), name(unknown));
        assertEquals("Alice", name(alice));
        assertEquals(View.VISIBLE, alice.findViewById(R.id.ivCallOut).getVisibility());
        // With no cached name the number is shown instead. A missed call takes the missed colour
        // and hides the outgoing mark, while Alice's outgoing call shows it.
        assertEquals("10086", name(missed));
        assertEquals(recent.getResources().getColor(R.color.call_log_missed),
                ((TextView) missed.findViewById(R.id.tvName)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, missed.findViewById(R.id.ivCallOut).getVisibility());
        assertEquals("Old 49", name(row(recent.listView, 3)));
        assertEquals(View.GONE, recent.emptyView.getVisibility());

        // Without CALL_PHONE a tap asks for it; with it the number is called.
        recent.listView.performItemClick(alice, 1, 1);
        // Without CALL_PHONE, tapping a row starts the permission request activity for CALL_PHONE,
        // not a call.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppHost.nextStarted().getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(recent.getActivity()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once CALL_PHONE is granted, the same tap starts ACTION_CALL with the row's number as a
        // tel: URI.
        recent.listView.performItemClick(alice, 1, 1);
        Intent call = AppHost.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000000", call.getDataString());

        // A new call in the log reloads the list.
        PhoneDataProvider.call("10010", "Bank", CallLog.Calls.INCOMING_TYPE, 9900);
        // call() notifies the call log URI. The fragment's observer reloads, which is given 300
        // ms, and the new call at 9900 becomes row 0.
        AppHost.run(300);
        assertEquals("Bank", name(row(recent.listView, 0)));
    }

    @Test
    public void anEmptyLogOrAMissingPermissionShowsItsMessage() throws Exception {
        // READ_CALL_LOG is not granted here, so the empty view explains the missing permission
        // instead of showing a list.
        RecentCallFragment recent = open();
        assertEquals(View.VISIBLE, recent.emptyView.getVisibility());
        assertEquals(recent.getString(R.string.no_call_log_permission), recent.emptyView.getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // Granting the permission sends no change notification, so the load is started by hand.
        // With an empty log, the message changes to no_call_log_content.
        recent.loadCallLogs();
        AppHost.run(300);
        assertEquals(recent.getString(R.string.no_call_log_content), recent.emptyView.getText().toString());
    }
}
