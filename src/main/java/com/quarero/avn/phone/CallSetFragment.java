/*
 * Shows the call-set slots loaded from CallSetManager and lets the user fill or clear each one.
 * Tapping a row stores its 1-based slot in order and opens ContactSelectActivity with the slot and
 * its current name and number. On a RESULT_OK result the slot is read back from CallSetManager and
 * the row refreshed. Long-pressing a filled slot opens a delete dialog that clears the slot and
 * reloads it the same way. The order field and whether the dialog is open survive recreation
 * through the saved instance state, and onViewCreated reopens the dialog when needed.
 */
package com.quarero.avn.phone;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quarero.avn.phone.bean.CallSetInfo;
import com.quarero.avn.phone.manager.CallSetManager;
import com.quarero.carnet.dialog.TimaDialog;
import com.quarero.carnet.m.main.avn.R;

import java.util.ArrayList;
import java.util.List;

public class CallSetFragment extends Fragment {

    public static final String TAG = "CallSetFragment";

    public Context context;

    public CallSetAdapter adapter;

    public ListView listView;

    public List<CallSetInfo> callSetList = new ArrayList<>();

    public int order;

    public TimaDialog dialog;

    public boolean showDialogOnResume = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter and both click handlers share this list object, so slot n is always at index
        // n - 1.
        callSetList = CallSetManager.getAllCallSet();
        adapter = new CallSetAdapter(context, callSetList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept in the field, not just put in the intent, because onActivityResult has to
                // know which slot the picker was opened for.
                order = position + 1;
                Intent intent = new Intent(context, ContactSelectActivity.class);
                intent.putExtra("order", order);

                CallSetInfo info = callSetList.get(position);
                intent.putExtra("call_set_name", info.personName);
                intent.putExtra("call_set_number", info.number);
                // onActivityResult does not check the request code, so any OK result reloads the
                // slot in order.
                startActivityForResult(intent, 1);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                CallSetInfo info = callSetList.get(position);
                // An empty slot has nothing to delete. Returning true still consumes the long
                // press, so the normal click does not fire as well.
                if (!info.isEmpty) {
                    order = position + 1;
                    showDeleteDialog(order);
                }

                return true;
            }
        });

        // Reopens the dialog for the restored slot after recreation, using the flag that onCreate
        // set from the saved isShow.
        if(showDialogOnResume){
            showDeleteDialog(order);
        }
    }

    public final void showDeleteDialog(final int order) {
        dialog = new TimaDialog(context);
        dialog.buildDialog(getString(R.string.prompt),
                String.format(getString(R.string.delete_call_set_item), order),
                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A null name and number clear the slot. The slot is then read back, so
                        // the row shows whatever record CallSetManager now returns for it.
                        CallSetManager.saveCallSetNumber(order, null, null);

                        CallSetInfo info = CallSetManager.getCallSet(order);
                        // For example, slot 3 replaces list element 2.
                        callSetList.set(order - 1, info);
                        adapter.notifyDataSetChanged();
                    }
                });
        // Back can dismiss the dialog, but touches outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the row unchanged.
        if (resultCode == Activity.RESULT_OK) {
            CallSetInfo info = CallSetManager.getCallSet(order);
            Log.d(TAG, "onActivityResult personName: " + info.personName + " number: " + info.number);
            callSetList.set(order - 1, info);
            adapter.notifyDataSetChanged();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_set,
                container, false);
        listView = view.findViewById(R.id.listView);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here because onCreate runs before onCreateView and onViewCreated, which pass this
        // context to the adapter, the intent and the dialog.
        context = getActivity();

        // The slot is restored for a pending picker result as well as for the dialog.
        if(savedInstanceState != null){
            order = savedInstanceState.getInt("order");
        }
        // With no saved state, or saved state without isShow, the dialog is not reopened.
        if(savedInstanceState != null && savedInstanceState.getBoolean("isShow")){
            showDialogOnResume = true;
        } else {
            showDialogOnResume = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The slot is always saved, for the picker's result; isShow only while the dialog is open,
        // so a recreated fragment reopens it for the same slot.
        outState.putInt("order", order);
        if(dialog != null && dialog.isShowing()){
            outState.putBoolean("isShow", true);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses an open dialog so it is not left attached to the destroyed activity's window.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
