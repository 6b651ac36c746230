/*
 * Lets the user edit four name and number slots kept in a private SharedPreferences file, and
 * offers a static reader that returns them as CallSetInfo objects. onCreate binds eight EditText
 * fields, then posts the load-and-focus step. Save writes every key and closes; Back closes
 * without writing. The keys name1..name4 and num1..num4 are shared by getContacts, loadFields and
 * saveFields, so a key renamed in one must be renamed in all three.
 */
package com.quarero.avn.phone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quarero.avn.phone.bean.CallSetInfo;
import com.quarero.carnet.m.main.avn.R;

import java.util.ArrayList;
import java.util.List;

public class EditDialActivity extends VtBaseActivity {
    /**
     * getContacts reads this file from any Context, so the name must match the one used by
     * loadFields and saveFields.
     */
    public static final String SP_NAME = "dial_sp";

    public EditText name1Input;
    public EditText name2Input;
    public EditText name3Input;
    public EditText name4Input;
    public EditText num1Input;
    public EditText num2Input;
    public EditText num3Input;
    public EditText num4Input;


    /**
     * Always returns exactly four entries, in slot order 1 to 4, even when nothing has been saved.
     * Unsaved names fall back to "Num1".."Num4" and unsaved numbers to an empty string. A name
     * saved as empty stays empty, because the default applies only when the key is absent.
     */
    public static List<CallSetInfo> getContacts(Context context) {
        List<CallSetInfo> contacts = new ArrayList<>();
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, MODE_PRIVATE);
        CallSetInfo contact1 = new CallSetInfo(sp.getString("name1", "Num1"),
                sp.getString("num1", ""));
        CallSetInfo contact2 = new CallSetInfo(sp.getString("name2", "Num2"),
                sp.getString("num2", ""));
        CallSetInfo contact3 = new CallSetInfo(sp.getString("name3", "Num3"),
                sp.getString("num3", ""));
        CallSetInfo contact4 = new CallSetInfo(sp.getString("name4", "Num4"),
                sp.getString("num4", ""));
        contacts.add(contact1);
        contacts.add(contact2);
        contacts.add(contact3);
        contacts.add(contact4);
        return contacts;
    }


    public void clickBack(View view) {
        finish();
    }

    /**
     * Saving comes before finish so the values are written and the toast is shown before the
     * activity closes.
     */
    public void clickSave(View view) {
        saveFields();
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_dial);

        name1Input = findViewById(R.id.name1);
        name2Input = findViewById(R.id.name2);
        name3Input = findViewById(R.id.name3);
        name4Input = findViewById(R.id.name4);
        num1Input = findViewById(R.id.num1);
        num2Input = findViewById(R.id.num2);
        num3Input = findViewById(R.id.num3);
        num4Input = findViewById(R.id.num4);

        // Posting defers loading and focusing to a later turn of the main thread's message queue,
        // after onCreate has returned.
        name4Input.post(new Runnable() {
            @Override
            public void run() {
                loadFields();
                focusPosition();
            }
        });
    }


    /**
     * Reads the "pos" extra: 1 to 4 focus the matching name field, while 0 (the default when the
     * extra is absent) or any other value leaves focus alone. For example, pos 3 focuses
     * name3Input.
     */
    public final void focusPosition() {
        Intent intent = getIntent();
        EditText textView;
        switch (intent.getIntExtra("pos", 0)) {
            case 1:
                textView = name1Input;
                break;
            case 2:
                textView = name2Input;
                break;
            case 3:
                textView = name3Input;
                break;
            case 4:
                textView = name4Input;
                break;
            default:
                return;
        }
        textView.requestFocus();
    }

    /**
     * Unlike getContacts, a missing name loads here as an empty string rather than "NumN".
     */
    public final void loadFields() {
        SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        name1Input.setText(sp.getString("name1", ""));
        name2Input.setText(sp.getString("name2", ""));
        name3Input.setText(sp.getString("name3", ""));
        name4Input.setText(sp.getString("name4", ""));
        num1Input.setText(sp.getString("num1", ""));
        num2Input.setText(sp.getString("num2", ""));
        num3Input.setText(sp.getString("num3", ""));
        num4Input.setText(sp.getString("num4", ""));
    }

    /**
     * All eight keys go into one editor, so saving overwrites every slot, including slots left
     * blank.
     */
    public final void saveFields() {
        SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        sp.edit().putString("num1", num1Input.getText().toString())
                .putString("num2", num2Input.getText().toString())
                .putString("num3", num3Input.getText().toString())
                .putString("num4", num4Input.getText().toString())
                .putString("name1", name1Input.getText().toString())
                .putString("name2", name2Input.getText().toString())
                .putString("name3", name3Input.getText().toString())
                .putString("name4", name4Input.getText().toString()).apply();
        Toast.makeText(this, R.string.edit_dial_saved, Toast.LENGTH_SHORT).show();
    }
}
