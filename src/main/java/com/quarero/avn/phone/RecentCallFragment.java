/*
 * Shows the device call log in a list, loads it off the main thread, and reloads it when the
 * system call log changes. onCreate registers a CallLogObserver built around the Handler, and the
 * Handler reloads on MSG_UPDATE_CALL_LOG; onDestroy unregisters the observer and drops pending
 * messages. The list starts from the cached ContactsManager.callLogInfos so earlier results show
 * at once, with a spinner only when that cache is empty. Tapping a row dials its number after a
 * CALL_PHONE permission check.
 */
package com.quarero.avn.phone;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quarero.avn.phone.bean.CallLogInfo;
import com.quarero.avn.phone.manager.CallLogObserver;
import com.quarero.avn.phone.manager.ContactsManager;
import com.quarero.carnet.m.main.avn.R;
import com.quarero.lib.litepermissions.LitePermissions;

import java.util.ArrayList;
import java.util.List;

public class RecentCallFragment extends Fragment {
    public static final String TAG = "RecentCallFragment";
    public static final int CALL_PHONE_REQUEST_CODE = 2;
    public static final int MSG_UPDATE_CALL_LOG = 1;
    public Context context;

    public List<CallLogInfo> callLogs = new ArrayList<>();
    public TextView emptyView;
    public ListView listView;
    public RecentCallAdapter adapter;
    public RelativeLayout loadingLayout;
    public ImageView loadingIcon;
    public Animation loadingAnimation;
    public CallLogObserver callLogObserver;

    /**
     * Only MSG_UPDATE_CALL_LOG triggers work; other message codes are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_CALL_LOG:
                    loadCallLogs();
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // notifyForDescendants is true, so changes to any URI under the call log content URI also
        // reach the observer.
        callLogObserver = new CallLogObserver(handler);
        context.getContentResolver().
                registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent, container, false);
        listView = view.findViewById(R.id.listView);
        emptyView = view.findViewById(R.id.tvNoContent);
        loadingLayout = view.findViewById(R.id.rlLoading);
        loadingIcon = view.findViewById(R.id.ivLoading);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigns the shared static list itself rather than a copy, so the adapter starts out
        // showing the cached entries. onPostExecute later replaces the static field with the fresh
        // result and refills this fragment's list in place.
        callLogs = ContactsManager.callLogInfos;
        adapter = new RecentCallAdapter(context, callLogs);
        listView.setAdapter(adapter);
        // The spinner appears only when there are no cached entries; otherwise the cached rows
        // stay visible while the reload runs.
        if (callLogs.size() == 0) {
            initLoadingAnimation();
            loadingLayout.setVisibility(View.VISIBLE);
            loadingIcon.startAnimation(loadingAnimation);
        }
        loadCallLogs();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CallLogInfo info = RecentCallFragment.this.callLogs.get(i);
                // The row's number is dialed only when this check returns true; otherwise the tap
                // does nothing in this listener.
                if (LitePermissions.hasPermissions(RecentCallFragment.this, CALL_PHONE_REQUEST_CODE, Manifest.permission.CALL_PHONE)) {
                    ContactsManager.callPhone(context, info.callNumber);
                }
            }
        });
    }

    /**
     * Loads the rotation once and reuses it. The linear interpolator keeps the spin at a steady
     * speed instead of easing on each loop.
     */
    public final void initLoadingAnimation() {
        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loop_rotate);
            loadingAnimation.setInterpolator(new LinearInterpolator());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are handed to LitePermissions with a callback that does nothing.
        LitePermissions.processResult(this, null, requestCode, permissions, grantResults,
                new LitePermissions.PermissionCallbacks() {
                    @Override
                    public void onPermissionCallback(int requestCode, List<String> permissions, boolean allGranted) {

                    }
                });
    }

    /**
     * Each call starts a new AsyncTask. The call-log query runs in doInBackground, and every view
     * update happens in onPostExecute on the main thread.
     */
    public final void loadCallLogs() {
        new AsyncTask<Void, Void, List<CallLogInfo>>() {
            @Override
            public List<CallLogInfo> doInBackground(Void... voids) {
                return ContactsManager.getCallLogs(context);
            }

            @Override
            public void onPostExecute(List<CallLogInfo> callLogInfos) {
                ContactsManager.callLogInfos = callLogInfos;
                RecentCallFragment.this.callLogs.clear();
                RecentCallFragment.this.callLogs.addAll(callLogInfos);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // An empty result shows one of two messages: a no-entries message when
                // READ_CALL_LOG is granted, or a missing-permission message otherwise. The spinner
                // is hidden in every case.
                if (callLogs.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    if (LitePermissions.hasPermissions(RecentCallFragment.this, Manifest.permission.READ_CALL_LOG)) {
                        emptyView.setText(R.string.no_call_log_content);
                    } else {
                        emptyView.setText(R.string.no_call_log_permission);
                    }
                    emptyView.setVisibility(View.VISIBLE);
                }
                loadingLayout.setVisibility(View.GONE);
                loadingIcon.clearAnimation();
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.getContentResolver().unregisterContentObserver(callLogObserver);
        // Drops queued reload messages so none of them runs loadCallLogs after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
