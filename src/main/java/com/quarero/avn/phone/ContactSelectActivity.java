/*
 * Lets the user pick a contact for the call-setting slot given by the intent's "order" extra, and
 * stores that choice. onCreate reads the slot and the current name and number, then bindListeners
 * wires the buttons and shows a ContactsFragment in edit mode with those values. The finish button
 * reads the fragment's checked contact, saves it with CallSetManager, returns RESULT_OK and
 * closes. A change to landscape or portrait builds a new fragment, which resets its checks to the
 * starting values.
 */
package com.quarero.avn.phone;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quarero.avn.phone.bean.CallSetInfo;
import com.quarero.avn.phone.manager.CallSetManager;
import com.quarero.carnet.m.main.avn.R;

/**
 * 呼叫设置-选择联系人
 */

public class ContactSelectActivity extends VtBaseActivity {


    public TextView finishButton;
    public int order;
    public String callSetName;
    public String callSetNumber;
    /**
     * Replaced on each call to showContactsFragment, so the finish button always reads the
     * fragment most recently shown.
     */
    public ContactsFragment contactsFragment;
    public ImageView backButton;
    public TextView titleText;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new fragment is built from the original name and number, so a check made before the
        // rotation is not kept.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showContactsFragment();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = getIntent().getIntExtra("order", -1);

        // A missing "order" extra closes the activity, because no slot can be saved without it.
        if (order == -1) finish();
        setContentView(R.layout.activity_contact_select);
        backButton = findViewById(R.id.ivBack);
        titleText = findViewById(R.id.tvTitleMsg);
        finishButton = findViewById(R.id.tvFinish);
        Intent intent = getIntent();
        // Reads the same extra again; it was present at this point, so the default of 0 is not
        // used.
        order = intent.getIntExtra("order", 0);
        callSetName = intent.getStringExtra("call_set_name");
        callSetNumber = intent.getStringExtra("call_set_number");
        bindListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public final void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The slot number fills the number string resource, giving the title for that slot.
        titleText.setText(String.format(getString(R.string.number), order));
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment's checked contact is saved as the name and number for this slot
                // before the result is set.
                CallSetInfo checked = contactsFragment.getChecked();
                CallSetManager.saveCallSetNumber(order, checked.personName, checked.number);
                // The result carries no extras; the caller only learns that a save happened.
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            }
        });
        showContactsFragment();
    }

    public final void showContactsFragment() {
        contactsFragment = new ContactsFragment();
        Bundle bundle = new Bundle();
        // Edit mode makes the fragment show check boxes, with the current name and number checked
        // when the fragment finds them.
        bundle.putBoolean("edit_mode", true);
        bundle.putString("call_set_name", callSetName);
        bundle.putString("call_set_number", callSetNumber);
        contactsFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, contactsFragment).commit();
    }


}
