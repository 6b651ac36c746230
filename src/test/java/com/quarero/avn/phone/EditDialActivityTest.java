/*
 * Robolectric tests for the speed-dial editor, driven through its public input fields and the
 * static getContacts reader. The open helper starts the editor for one slot through the same "pos"
 * extra the main screen sends. The first test saves through the save button, reads the four slots
 * back, then reopens the editor to check that saved text is refilled. Each test runs in a fresh
 * Robolectric application, so the second test sees no slot that the first one saved.
 */
package com.quarero.avn.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quarero.avn.phone.bean.CallSetInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditDialActivityTest {

    private EditDialActivity open(int pos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditDialActivity.class);
        intent.putExtra("pos", pos);
        ActivityController<EditDialActivity> controller =
                Robolectric.buildActivity(EditDialActivity.class, intent).setup();
        // Drains the main looper so that work posted during setup has run before the caller
        // asserts. This includes the focus on the requested slot checked at the end of the first
        // test.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void savedSlotsAreReadBackAndAnEmptySlotKeepsItsPlaceholder() {
        EditDialActivity editor = open(2);
        editor.name1Input.setText("Home");
        editor.num1Input.setText("110");
        editor.name3Input.setText("Office");
        editor.num3Input.setText("120");
        // The save button both stores the slots and finishes the editor, which is why isFinishing
        // holds right after the click.
        editor.findViewById(com.quarero.carnet.m.main.avn.R.id.btn_save).performClick();
        assertTrue(editor.isFinishing());

        // getContacts only needs a Context, so the finishing editor serves as well as the
        // application does in the next test.
        List<CallSetInfo> contacts = EditDialActivity.getContacts(editor);
        // Exactly four slots come back. Slots 1 and 3 were filled; slots 2 and 4 were left blank
        // and come back flagged isEmpty.
        assertEquals(4, contacts.size());
        assertEquals("Home", contacts.get(0).personName);
        assertEquals("110", contacts.get(0).number);
        assertFalse(contacts.get(0).isEmpty);
        assertEquals("Office", contacts.get(2).personName);
        assertTrue(contacts.get(1).isEmpty);
        assertTrue(contacts.get(3).isEmpty);

        // Reopened, the editor shows what was saved and focuses the slot it was opened for.
        EditDialActivity again = open(4);
        assertEquals("Office", again.name3Input.getText().toString());
        // Opened with pos 4, the editor gives focus to the fourth name field, so pos counts slots
        // from 1.
        assertTrue(again.name4Input.hasFocus());
    }

    @Test
    public void neverSavedSlotsGiveNumPlaceholders() {
        List<CallSetInfo> contacts = EditDialActivity.getContacts(RuntimeEnvironment.getApplication());
        assertEquals("Num1", contacts.get(0).personName);
        assertEquals("Num4", contacts.get(3).personName);
        assertTrue(contacts.get(3).isEmpty);
    }
}
