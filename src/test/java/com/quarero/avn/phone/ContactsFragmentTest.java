/*
 * Robolectric tests of PhoneActivity's contacts tab, loaded from PhoneDataProvider; the provider
 * is registered again before each test. The first test covers the sorted listing and search by
 * characters, initials, pinyin and case. It also covers clearing, the index bar, direct calls and
 * the number chooser, reloading on a new contact, and ü typed as v. The second covers the
 * missing-permission message and the dialog shown when the call permission is denied.
 */
package com.quarero.avn.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.avn.phone.bean.ContactsInfo;
import com.quarero.carnet.m.main.avn.AppHost;
import com.quarero.carnet.m.main.avn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    /**
     * Waits 300 ms of AppHost time so the contact load can finish before the fragment is used.
     */
    private static ContactsFragment open() throws InterruptedException {
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        AppHost.run(300);
        return (ContactsFragment) phone.fragments[1];
    }

    /**
     * Joins the names in adapter order; an empty list gives "".
     */
    private static String names(ContactsFragment contacts) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < contacts.contactsAdapter.getCount(); i++) {
            names.append(((ContactsInfo) contacts.contactsAdapter.getItem(i)).personName).append(' ');
        }
        return names.toString().trim();
    }

    /**
     * Sets the text, then waits 200 ms of AppHost time before reading the filtered list.
     */
    private static String search(ContactsFragment contacts, String key) throws InterruptedException {
        contacts.etSearch.setText(key);
        AppHost.run(200);
        return names(contacts);
    }

    /**
     * The item is clicked with a freshly built row, and its position doubles as the id.
     */
    private static void tap(ContactsFragment contacts, int position) {
        ListView list = contacts.listView;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Before
    public void emptyPhone() {
        PhoneDataProvider.register();
    }

    @Test
    public void listsSearchesJumpsAndCalls() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE);
        PhoneDataProvider.contact(1, "张三", "ZHANG 张 SAN 三", "13800000001");
        PhoneDataProvider.contact(2, "李四", "LI 李 SI 四", "13900000002", "01088880000");
        PhoneDataProvider.contact(3, "Bob", "Bob", "5550001");
        PhoneDataProvider.contact(4, "Carl", "Carl");
        ContactsFragment contacts = open();
        // Carl has no number and is left out; the rest are sorted Bob, 李四, 张三.
        assertEquals("contacts without a number are left out", "Bob 李四 张三", names(contacts));

        assertEquals("张三", search(contacts, "张"));
        assertEquals(View.VISIBLE, contacts.deleteImage.getVisibility());
        // "zs" matches the initials of ZHANG SAN.
        assertEquals("by initials", "张三", search(contacts, "zs"));
        assertEquals("by pinyin", "李四", search(contacts, "lisi"));
        // Upper-case "BO" still finds Bob.
        assertEquals("Bob", search(contacts, "BO"));
        assertEquals("", search(contacts, "xyz"));
        assertEquals(View.VISIBLE, contacts.noMatcherText.getVisibility());
        // The delete image clears the search, and the full list and hidden no-match text come
        // back.
        contacts.deleteImage.performClick();
        AppHost.run(200);
        assertEquals("Bob 李四 张三", names(contacts));
        assertEquals(View.GONE, contacts.noMatcherText.getVisibility());

        // The index bar: touching "L" shows the letter and moves the list to 李四.
        contacts.slideBar.layout(0, 0, 40, 540);
        // The bar is 540 px high, so each of its 27 bands is 20 px and y = 20 × 12.5 = 250. That
        // is the middle of band 12, which the bar reports as "L".
        float y = (contacts.slideBar.getHeight() / 27f) * 12.5f;
        long now = SystemClock.uptimeMillis();
        contacts.slideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        assertEquals("L", contacts.indexLetterText.getText().toString());
        assertEquals(View.VISIBLE, contacts.indexLetterText.getVisibility());
        // Position 1 is 李四, the first contact under L.
        assertEquals(1, contacts.contactsAdapter.indexOf("L"));

        // Bob has one number, so the tap calls it at once with ACTION_CALL.
        tap(contacts, 0);
        Intent call = AppHost.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550001", call.getDataString());

        // Several numbers: a chooser lists them, and a tap calls the one chosen.
        tap(contacts, 1);
        AppHost.run(50);
        ChooseNumberDialogFragment chooser = (ChooseNumberDialogFragment) contacts.getChildFragmentManager().getFragments().get(0);
        ListView numbers = chooser.getDialog().findViewById(R.id.listView);
        assertEquals("李四", ((TextView) chooser.getDialog().findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(2, numbers.getAdapter().getCount());
        numbers.performItemClick(numbers.getAdapter().getView(1, null, numbers), 1, 1);
        assertEquals("tel:01088880000", AppHost.nextStarted().getDataString());

        // A new contact reloads the list.
        PhoneDataProvider.contact(5, "Anna", "Anna", "5550005");
        // No reload call is made: the wait alone shows the list reacts to the provider change.
        AppHost.run(300);
        assertEquals("Anna Bob 李四 张三", names(contacts));

        // ü is typed as v.
        PhoneDataProvider.contact(6, "吕方", "LÜ 吕 FANG 方", "5550006");
        AppHost.run(300);
        // "lv" matches LÜ FANG, since ü is matched by v.
        assertEquals("吕方", search(contacts, "lv"));
    }

    @Test
    public void withoutPermissionsTheMessageAndTheSettingsDialogShow() throws Exception {
        PhoneDataProvider.contact(3, "Bob", "Bob", "5550001");
        // No permission was granted, so the list stays empty and the permission message shows.
        ContactsFragment contacts = open();
        assertEquals(View.VISIBLE, contacts.noContentText.getVisibility());
        assertEquals(contacts.getString(R.string.no_contacts_permission), contacts.noContentText.getText().toString());

        // The call permission is asked for and denied: the settings dialog explains why.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // loadContacts is called again by hand after the grant, and the wait lets it finish.
        contacts.loadContacts();
        AppHost.run(300);
        tap(contacts, 0);
        // CALL_PHONE is not granted, so the tap requests it instead of calling.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppHost.nextStarted().getAction());
        // The denial is fed straight into the callback with the fragment's request code.
        contacts.onRequestPermissionsResult(ContactsFragment.REQUEST_CODE_CALL_PHONE,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(contacts.getString(R.string.format_rationale_one, "phone"),
                ((TextView) dialog.findViewById(R.id.tv_rational_message)).getText().toString());
        // Cancel closes the rationale dialog.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
