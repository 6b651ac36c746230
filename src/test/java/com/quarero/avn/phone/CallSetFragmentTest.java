/*
 * Robolectric tests of PhoneActivity's tabs and of its third tab, a list of call slots. Contacts
 * come from PhoneDataProvider. Tests tap a slot, follow the picker intent into
 * ContactSelectActivity, choose a contact and number, and check both CallSetManager's stored slot
 * and the slot row. One test delivers the picker's result after the activity is recreated. Another
 * checks which contact is preselected when two share a name.
 */
package com.quarero.avn.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quarero.avn.phone.bean.CallSetInfo;
import com.quarero.avn.phone.bean.ContactsInfo;
import com.quarero.avn.phone.manager.CallSetManager;
import com.quarero.carnet.dialog.TimaDialog;
import com.quarero.carnet.m.main.avn.AppHost;
import com.quarero.carnet.m.main.avn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CallSetFragmentTest {

    /**
     * Builds a fresh row from the adapter's current data, so no layout pass is needed.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsAndPagerFollowEachOther() throws Exception {
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        // A tab click moves the pager, and a pager change moves the tab selection.
        phone.tabLayout.getChildAt(2).performClick();
        assertEquals(2, phone.viewPager.getCurrentItem());
        phone.viewPager.setCurrentItem(1);
        assertTrue(phone.tabLayout.getChildAt(1).isSelected());
        assertFalse(phone.tabLayout.getChildAt(2).isSelected());
        assertEquals(phone.getString(R.string.contacts), ((TextView) phone.tabLayout.getChildAt(1)).getText().toString());
    }

    @Test
    public void aSlotTakesAChosenContactsNumberAndALongPressDeletesIt() throws Exception {
        PhoneDataProvider.register();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneDataProvider.contact(2, "李四", "LI 李 SI 四", "13900000002", "01088880000");
        PhoneDataProvider.contact(3, "Bob", "Bob", "5550001");
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        phone.tabLayout.getChildAt(2).performClick();
        AppHost.run(100);
        CallSetFragment callSet = (CallSetFragment) phone.fragments[2];
        // Four slots, with list position p showing slot p + 1: position 1 is slot 2.
        assertEquals(4, callSet.listView.getAdapter().getCount());
        assertEquals(phone.getString(R.string.number, 2), text(row(callSet.listView, 1), R.id.tvOrder));
        assertEquals("", text(row(callSet.listView, 1), R.id.tvName));

        // A long press on an empty slot offers nothing.
        callSet.listView.getOnItemLongClickListener().onItemLongClick(callSet.listView, row(callSet.listView, 1), 1, 1);
        assertEquals(null, ShadowDialog.getLatestDialog());

        // Tapping a slot starts the picker for a result, and SELECT_ORDER carries the slot number.
        callSet.listView.performItemClick(row(callSet.listView, 1), 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(phone).getNextStartedActivityForResult();
        assertEquals(2, pick.intent.getIntExtra(PhoneConstants.SELECT_ORDER, 0));
        ContactSelectActivity select = Robolectric.buildActivity(ContactSelectActivity.class, pick.intent).setup().get();
        // The wait lets the picker's contacts load before the list is used.
        AppHost.run(300);
        assertEquals(phone.getString(R.string.number, 2), select.titleText.getText().toString());

        // 李四 has two numbers: the chooser picks the second.
        ContactsFragment contacts = select.contactsFragment;
        // Position 1 is 李四, sorted after Bob.
        contacts.listView.performItemClick(row(contacts.listView, 1), 1, 1);
        AppHost.run(50);
        ChooseNumberDialogFragment chooser = (ChooseNumberDialogFragment) contacts.getChildFragmentManager().getFragments().get(0);
        ListView numbers = chooser.getDialog().findViewById(R.id.listView);
        // Row 1 is 李四's second number, 01088880000.
        numbers.performItemClick(row(numbers, 1), 1, 1);
        // Finishing the picker writes slot 2 in CallSetManager before any result reaches the
        // phone.
        select.finishButton.performClick();
        assertTrue(select.isFinishing());
        CallSetInfo saved = CallSetManager.getCallSet(2);
        assertEquals("李四", saved.personName);
        assertEquals("01088880000", saved.number);

        // The result intent is empty, so the row's new name must come from CallSetManager and not
        // from extras.
        shadowOf(phone).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        assertEquals("李四", text(row(callSet.listView, 1), R.id.tvName));

        callSet.listView.getOnItemLongClickListener().onItemLongClick(callSet.listView, row(callSet.listView, 1), 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TimaDialog);
        // button2 confirms the delete, which clears both the stored slot and its row.
        dialog.findViewById(R.id.dialog_generic_btn_button2).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(CallSetManager.getCallSet(2).isEmpty);
        assertEquals("", text(row(callSet.listView, 1), R.id.tvName));
    }

    @Test
    public void aPickerResultAfterTheScreenWasRecreatedFillsTheSlot() throws Exception {
        PhoneDataProvider.register();
        ActivityController<PhoneActivity> controller = Robolectric.buildActivity(PhoneActivity.class).setup();
        PhoneActivity phone = controller.get();
        phone.tabLayout.getChildAt(2).performClick();
        AppHost.run(100);
        CallSetFragment callSet = (CallSetFragment) phone.fragments[2];
        // Position 2 opens the picker for slot 3.
        callSet.listView.performItemClick(row(callSet.listView, 2), 2, 2);
        ShadowActivity.IntentForResult pick = shadowOf(phone).getNextStartedActivityForResult();

        // Rotated while the picker is open; the picker saves the slot and returns OK.
        controller.recreate();
        AppHost.run(100);
        // Slot 3 is written directly, as the picker would on finish.
        CallSetManager.saveCallSetNumber(3, "Bob", "5550001");
        // The original request code is delivered to the new activity.
        shadowOf(controller.get()).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent());
        // The recreated CallSetFragment is looked up from the new activity's fragment manager.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CallSetFragment) callSet = (CallSetFragment) fragment;
        }
        assertEquals("Bob", text(row(callSet.listView, 2), R.id.tvName));
    }

    @Test
    public void theSlotsOwnContactIsTickedWhenTwoShareItsName() throws Exception {
        PhoneDataProvider.register();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneDataProvider.contact(3, "Bob", "Bob", "5550001");
        PhoneDataProvider.contact(4, "Bob", "Bob", "5550002");
        // The picker opens for a slot that already holds Bob with 5550002.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), ContactSelectActivity.class)
                .putExtra(PhoneConstants.SELECT_ORDER, 1)
                .putExtra(PhoneConstants.CALL_SET_NAME, "Bob")
                .putExtra(PhoneConstants.CALL_SET_NUMBER, "5550002");
        ContactSelectActivity select = Robolectric.buildActivity(ContactSelectActivity.class, pick).setup().get();
        AppHost.run(300);
        ContactsAdapter contacts = select.contactsFragment.contactsAdapter;
        assertEquals(2, contacts.getCount());
        for (int i = 0; i < contacts.getCount(); i++) {
            boolean second = ((ContactsInfo) contacts.getItem(i)).numbers.contains("5550002");
            // Only the Bob whose numbers contain the slot's saved number is ticked, so a name
            // match alone is not enough.
            assertEquals(second, contacts.checkedMap.get(i));
        }
    }
}
