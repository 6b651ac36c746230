/*
 * Shows a contact's phone numbers in a centered, untitled dialog with a transparent background,
 * and acts on the number the user taps. onCreate copies the launch arguments into fields, and
 * onCreateView builds a ChooseNumberAdapter from them in setupViews. In edit mode a tap toggles
 * that row's check box and passes the adapter's checked number to the registered
 * OnChooseNumberListener. Otherwise a tap checks the CALL_PHONE permission and, if it is held,
 * dials the tapped number through ContactsManager. Both branches close the dialog.
 */
package com.quarero.avn.phone;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.quarero.avn.phone.manager.ContactsManager;
import com.quarero.carnet.m.main.avn.R;
import com.quarero.lib.litepermissions.LitePermissions;

import java.util.List;

public class ChooseNumberDialogFragment extends DialogFragment {

    /**
     * Bundle keys the caller must use when building the arguments that onCreate reads.
     */
    public static final String NAME = "name";
    public static final String NUMBERS = "numbers";
    public static final String EDITMODE = "editMode";
    public static final String SELECTED_NUMBER = "selectedNumber";

    /**
     * Passed to LitePermissions with the CALL_PHONE check, so the permission result comes back to
     * onRequestPermissionsResult under this code.
     */
    public static final int CALL_PHONE_REQUEST_CODE = 2;
    public String contactName;
    public Context hostContext;
    public List<String> numbers;
    public boolean editMode = false;
    public String selectedNumber;

    public OnChooseNumberListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken after super.onCreate, once the fragment is attached; setupViews later uses it for
        // the adapter and for placing the call.
        hostContext = getActivity();
        Bundle arguments = getArguments();
        // Without arguments, editMode stays false and contactName, numbers and selectedNumber stay
        // null, so the adapter receives a null list.
        if (arguments != null) {
            contactName = arguments.getString(NAME);
            numbers = arguments.getStringArrayList(NUMBERS);
            editMode = arguments.getBoolean(EDITMODE);
            selectedNumber = arguments.getString(SELECTED_NUMBER);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent because the dialog's window, not a container, holds the view.
        View view = inflater.inflate(R.layout.dilaog_choose_number, null);
        setupViews(view);
        setCancelable(true);
        // The window changes below apply to the dialog that DialogFragment creates before
        // onCreateView runs.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result goes to LitePermissions with this fragment as the target; the
        // callback takes no action.
        LitePermissions.processResult(this, null, requestCode, permissions, grantResults, new LitePermissions.PermissionCallbacks() {
            @Override
            public void onPermissionCallback(int requestCode, List<String> permissions, boolean isAllGranted) {
            }
        });
    }


    /**
     * Only the edit-mode branch in setupViews uses this listener, and it is skipped while the
     * listener is null.
     */
    public void setOnChooseNumberListener(OnChooseNumberListener listener) {
        this.listener = listener;
    }

    public final void setupViews(View view) {
        TextView titleView = view.findViewById(R.id.tvTitle);
        ListView listView = view.findViewById(R.id.listView);
        titleView.setText(contactName);
        ChooseNumberAdapter adapter = new ChooseNumberAdapter(hostContext, numbers);
        // In edit mode the adapter is told which number is selected at the start, so its check box
        // can show it.
        if (editMode) {
            adapter.setEditMode(true, selectedNumber);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode) {
                    // The dialog is dismissed first, and the check box toggle and listener call
                    // below still run on the row's holder.
                    ChooseNumberDialogFragment.this.dismiss();
                    // Each row view carries its ChooseNumberViewHolder as its tag, so the tapped
                    // row's check box is reached without another lookup.
                    ChooseNumberAdapter.ChooseNumberViewHolder holder = (ChooseNumberAdapter.ChooseNumberViewHolder) view.getTag();
                    holder.checkBox.toggle();
                    // The adapter's selection state follows the toggled check box, and getChecked
                    // then reports the number for that state.
                    adapter.setSelectMap(position, holder.checkBox.isChecked());
                    if (listener != null) {
                        listener.onNumberSelected(adapter.getChecked());
                    }
                } else {
                    // The dialog stays open and no call is placed unless the permission is already
                    // held.
                    if (LitePermissions.hasPermissions(ChooseNumberDialogFragment.this, CALL_PHONE_REQUEST_CODE, new String[]{Manifest.permission.CALL_PHONE})) {
                        ChooseNumberDialogFragment.this.dismiss();
                        ContactsManager.callPhone(hostContext, numbers.get(position));
                    }
                }
            }
        });
    }

    public interface OnChooseNumberListener {
        void onNumberSelected(String number);
    }

}
