/*
 * Shows the device's contacts in a searchable list with a letter index bar; tapping a contact
 * dials it, or in edit mode selects one name and number that getChecked reports. LoadContactsTask
 * reads contacts off the main thread, stores them in ContactsManager.contactsInfos and
 * contactList, and rebuilds the adapter. The same reload runs whenever the handler receives
 * MSG_UPDATE_CONTACTS, and that handler is passed to a ContactsObserver registered on the contacts
 * URI. Typing in etSearch runs SearchTask over a copy of contactList and swaps in an adapter of
 * matches. onCreate must set context and onCreateView must bind the views before the tasks and
 * listeners started in onViewCreated touch them.
 */
package com.quarero.avn.phone;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quarero.avn.phone.bean.CallSetInfo;
import com.quarero.avn.phone.bean.ContactsInfo;
import com.quarero.avn.phone.manager.ContactsManager;
import com.quarero.avn.phone.manager.ContactsObserver;
import com.quarero.avn.phone.view.SlideBar;
import com.quarero.carnet.m.main.avn.R;
import com.quarero.lib.litepermissions.LitePermissions;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends Fragment {
    public static final String TAG = "ContactsFragment";
    public static final int MSG_UPDATE_CONTACTS = 2;
    public static final int REQUEST_CODE_CALL_PHONE = 2;
    /**
     * Holds the full, unfiltered list; onViewCreated replaces it with the shared
     * ContactsManager.contactsInfos list, so clearing and refilling it in LoadContactsTask changes
     * that shared list too.
     */
    public List<ContactsInfo> contactList = new ArrayList<>();

    public Context context;
    public EditText etSearch;
    public ImageView deleteImage;
    public TextView indexLetterText;
    public SlideBar slideBar;
    public ListView listView;
    public TextView noMatcherText;
    public TextView noContentText;
    public RelativeLayout loadingLayout;
    public ImageView loadingImage;
    public Animation loadingAnimation;

    public ContactsObserver contactsObserver;

    public SearchTask searchTask;
    public LoadContactsTask loadTask;
    public ContactsAdapter contactsAdapter;

    /**
     * Copy of the first visible row from the last onScroll, used to pick the highlighted index
     * letter.
     */
    public int firstVisibleItem = 0;
    /**
     * Row index and pixel offset of the top visible row, saved when the scroll state changes and
     * restored after a reload.
     */
    public int scrollPosition, scrollTop;

    public boolean editMode = false;
    /**
     * The selected contact; both stay empty or null until a selection is made, and getChecked
     * treats either one being empty as no selection.
     */
    public String personName, phoneNumber;

    /**
     * Cancels an unfinished load only when contacts are already shown: a load finishing later
     * would replace the adapter and clear the search box, undoing this search. With an empty list
     * the load keeps running, since there is nothing to search yet.
     */
    public final void startSearch(String keyword){
        if(contactList.size() > 0){
            if(loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) loadTask.cancel(true);
        }
        // Only one search runs at a time; the older task is cancelled so its onPostExecute cannot
        // overwrite newer results.
        if(searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) searchTask.cancel(true);
        searchTask = new SearchTask();
        searchTask.execute(keyword);
    }
    /**
     * Loads the rotation animation only once and reuses it; the linear interpolator keeps the
     * spinner turning at an even speed.
     */
    public final void prepareLoadingAnimation(){
        if(null == loadingAnimation){
            loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loop_rotate);
            loadingAnimation.setInterpolator(new LinearInterpolator());
        }
    }
    /**
     * Restarts rather than queues: an unfinished load is cancelled so only the newest result
     * reaches the list.
     */
    public final void loadContacts(){
        if(loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) loadTask.cancel(true);
        loadTask = new LoadContactsTask();
        loadTask.execute();
    }
    public final void setSelectedContact(String name, String number){
        personName = name;
        phoneNumber = number;
    }

    /**
     * Builds a fresh result on each call. For example, name "Ann" with number "" gives isEmpty
     * true and leaves personName and number unset on the result.
     */
    public CallSetInfo getChecked() {
        CallSetInfo csi = new CallSetInfo();

        if(!TextUtils.isEmpty(personName) && !TextUtils.isEmpty(phoneNumber)){
            csi.isEmpty = false;
            csi.personName = personName;
            csi.number = phoneNumber;
        }else{
            csi.isEmpty = true;
        }
        return csi;
    }

    /**
     * Receives update requests on the main thread, so loadContacts can create and run its
     * AsyncTask from here; other message codes are ignored.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_UPDATE_CONTACTS:
                    Log.d(TAG, "update contacts.");
                    loadContacts();
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the host activity as context; every later use of context depends on this running
        // first.
        context = getActivity();
        Bundle bundle = getArguments();
        // Edit mode and any preselected name and number come only from the arguments; without them
        // the fragment starts in normal mode with no selection.
        if(null != bundle){
            editMode = bundle.getBoolean("edit_mode");
            personName = bundle.getString("call_set_name");
            phoneNumber = bundle.getString("call_set_number");
        }
        contactsObserver = new ContactsObserver(handler);
        // Passing true also watches URIs below the contacts URI, so changes to individual contacts
        // reach the observer.
        context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        etSearch = view.findViewById(R.id.etSearch);
        listView = view.findViewById(R.id.listView);
        slideBar = view.findViewById(R.id.slideBar);
        indexLetterText = view.findViewById(R.id.tvIndexLetter);
        noMatcherText = view.findViewById(R.id.tvNoMatcher);
        deleteImage = view.findViewById(R.id.ivDelete);
        noContentText = view.findViewById(R.id.tvNoContent);
        loadingLayout = view.findViewById(R.id.rlLoading);
        loadingImage = view.findViewById(R.id.ivLoading);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and removing queued messages stop a pending MSG_UPDATE_CONTACTS from
        // starting a load after the fragment is gone.
        context.getContentResolver().unregisterContentObserver(contactsObserver);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The callback body is empty, so granting CALL_PHONE here does not place the call that
        // triggered the request; the user has to tap the contact again.
        LitePermissions.processResult(ContactsFragment.this, null, requestCode, permissions, grantResults, new LitePermissions.PermissionCallbacks() {
            @Override
            public void onPermissionCallback(int requestCode, @Nullable List<String> acceptedPermissions, boolean isAllPermissionGranted) {
            }
        });
    }

    public class LoadContactsTask extends AsyncTask<Void, Void, List<ContactsInfo>> {
        @Override
        public List<ContactsInfo> doInBackground(Void... voids) {
            return ContactsManager.getContacts(context);
        }

        @Override
        public void onPostExecute(List<ContactsInfo> contacts) {
            // Publishes the new list to ContactsManager.contactsInfos, so the next onViewCreated
            // can show it at once without the loading spinner.
            ContactsManager.contactsInfos = contacts;
            contactList.clear();
            contactList.addAll(contacts);
            contactsAdapter = new ContactsAdapter(context, contactList);
            contactsAdapter.setEditMode(editMode, personName, phoneNumber);
            listView.setAdapter(contactsAdapter);
            // Restores the position saved in onScrollStateChanged, since setting a new adapter
            // would otherwise jump back to the top.
            listView.setSelectionFromTop(scrollPosition, scrollTop);
            Log.d(TAG, "obtainContacts task ok. scrollPos:" + scrollPosition + " scrollTop:" + scrollTop);

            if(contactList.size() > 0 ) noContentText.setVisibility(View.GONE);
            else{
                // An empty result gets a different message depending on whether READ_CONTACTS is
                // granted, telling missing permission apart from an empty address book.
                if(LitePermissions.hasPermissions(ContactsFragment.this, Manifest.permission.READ_CONTACTS)){
                    noContentText.setText(R.string.no_contacts_content);
                }else{
                    noContentText.setText(R.string.no_contacts_permission);
                }
                noContentText.setVisibility(View.VISIBLE);
            }

            loadingLayout.setVisibility(View.GONE);
            loadingImage.clearAnimation();
            // Clearing a non-empty search box fires the TextWatcher, which calls startSearch(""),
            // so the view returns to the full refreshed list.
            if(!TextUtils.isEmpty(etSearch.getText().toString())){
                Log.d(TAG, "obtainContacts task ok. etSearch to clear");
                etSearch.setText("");
                deleteImage.setVisibility(View.GONE);
                noMatcherText.setVisibility(View.GONE);
            }
        }
    }

    public class SearchTask extends AsyncTask<String, Void, Void> {
        public List<ContactsInfo> list;
        public boolean searchMode;
        /** A copy taken on the main thread, which may refill contactList while this task runs. */
        public List<ContactsInfo> contacts;

        public SearchTask() {
            list = new ArrayList<>();
            // Copied here because the constructor runs on the main thread; doInBackground then
            // iterates this copy while LoadContactsTask may clear and refill contactList.
            contacts = new ArrayList<>(contactList);
        }

        @Override
        public Void doInBackground(String... values) {
            // Requires a non-null keyword; the caller trims it, so blank input counts as an empty
            // keyword and turns search mode off.
            searchMode = values[0].length() > 0;
            if(searchMode) {
                String key = values[0];
                for (ContactsInfo contact : contacts) {
                    if (ContactsManager.contains(contact, key)) {
                        list.add(contact);
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            Log.d(TAG, "search task mode: "+searchMode);
            if(searchMode){
                contactsAdapter = new ContactsAdapter(context, list);
                contactsAdapter.setEditMode(editMode, personName, phoneNumber);
                listView.setAdapter(contactsAdapter);
                deleteImage.setVisibility(View.VISIBLE);

                // When nothing matches, the no-match text is shown and the method returns before
                // the final line that would hide it again.
                if (list.size() <= 0){
                    noMatcherText.setVisibility(View.VISIBLE);
                    return;
                }
            }else{
                // An empty keyword restores the full contactList rather than an empty filtered
                // list.
                contactsAdapter = new ContactsAdapter(context, contactList);
                contactsAdapter.setEditMode(editMode, personName, phoneNumber);
                listView.setAdapter(contactsAdapter);
                deleteImage.setVisibility(View.GONE);
            }
            noMatcherText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contactList = ContactsManager.contactsInfos;
        contactsAdapter = new ContactsAdapter(context, contactList);
        contactsAdapter.setEditMode(editMode, personName, phoneNumber);
        listView.setAdapter(contactsAdapter);

        if(contactList.size() == 0){
            prepareLoadingAnimation();
            loadingLayout.setVisibility(View.VISIBLE);
            loadingImage.startAnimation(loadingAnimation);
        }

        loadContacts();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the adapter currently on the list, which may be a search result, so
                // position indexes that filtered list.
                final ContactsAdapter adapter = contactsAdapter;
                final ContactsInfo info = (ContactsInfo) adapter.getItem(position);

                if(editMode){
                    // Relies on each row's tag being the adapter's ViewHolder, so the checkbox can
                    // be toggled without a rebind.
                    final ContactsAdapter.ViewHolder holder = (ContactsAdapter.ViewHolder) view.getTag();
                    if (info.numbers.size() == 1){
                        //单个号码
                        holder.checkBox.toggle();
                        adapter.setSelectMap(position, holder.checkBox.isChecked());
                        if(holder.checkBox.isChecked()){
                            //勾上了记录选中的联系人和号码
                            setSelectedContact(info.personName, info.numbers.get(0));
                        }else{
                            //取消勾选清零
                            setSelectedContact("", "");
                        }
                    }else{
                        ChooseNumberDialogFragment fragment = new ChooseNumberDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("name", info.personName);
                        // The cast requires info.numbers to be an ArrayList at runtime.
                        bundle.putStringArrayList("numbers", (ArrayList<String>) info.numbers);

                        bundle.putBoolean("editMode", true);
                        // Passes the current number so the dialog can show which one is already
                        // selected.
                        bundle.putString("selectedNumber", phoneNumber);
                        fragment.setArguments(bundle);
                        fragment.setOnChooseNumberListener(new ChooseNumberDialogFragment.OnChooseNumberListener() {
                            @Override
                            public void onNumberSelected(String number) {
                                // An empty returned number means the choice was cleared, so the
                                // row is unchecked and the stored selection reset.
                                if(TextUtils.isEmpty(number)){
                                    holder.checkBox.setChecked(false);
                                    setSelectedContact("", "");
                                }else{
                                    holder.checkBox.setChecked(true);
                                    setSelectedContact(info.personName, number);
                                }
                                contactsAdapter.setSelectMap(position, holder.checkBox.isChecked());
                            }
                        });
                        fragment.show(getChildFragmentManager(), "");
                    }
                }else{
                    if (info.numbers.size() == 1){
                        //单个号码
                        if(LitePermissions.hasPermissions(ContactsFragment.this, REQUEST_CODE_CALL_PHONE, Manifest.permission.CALL_PHONE)) {
                            ContactsManager.callPhone(context, info.numbers.get(0));
                        }
                    }else{
                        // With more than one number the dialog opens without edit mode.
                        ChooseNumberDialogFragment fragment = new ChooseNumberDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("name", info.personName);
                        bundle.putStringArrayList("numbers", (ArrayList<String>) info.numbers);
                        fragment.setArguments(bundle);
                        fragment.show(getChildFragmentManager(), "");
                    }
                }
            }
        });

        //点击空闲区域隐藏键盘
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                // Returning false leaves the touch for the list, so scrolling and item clicks
                // still work after the keyboard is hidden.
                return false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ContactsFragment.this.firstVisibleItem = firstVisibleItem;
                // The count check keeps getItem inside the adapter's range, for example when a
                // search shrinks the list below the old first row; with no row the index bar shows
                // no letter.
                if (contactsAdapter != null && contactsAdapter.getCount() > firstVisibleItem){
                    ContactsInfo info = (ContactsInfo) contactsAdapter.getItem(firstVisibleItem);
                    // Takes the first character of sortKey, so a key like "Li" highlights "L";
                    // sortKey must be non-empty.
                    slideBar.setCurrentIndexChoosed(info.sortKey.substring(0, 1));
                }else{
                    slideBar.setNoneIndexChoosed();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrollPosition = listView.getFirstVisiblePosition();
                View childView = listView.getChildAt(0);
                // With no visible child, such as an empty list, the offset falls back to 0.
                scrollTop = childView != null ? childView.getTop() : 0;
            }
        });

        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListenner() {
            @Override
            public void onTouchLetterChange(boolean isTouched, final String letter) {
                indexLetterText.setText(letter);
                if (isTouched){
                    indexLetterText.setVisibility(View.VISIBLE);
                }else{
                    // Hides the large letter 200 ms after release, so it stays briefly readable.
                    indexLetterText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            indexLetterText.setVisibility(View.GONE);
                        }
                    }, 200);

                }
                if (contactsAdapter != null && contactsAdapter.getCount() > firstVisibleItem){
                    // Jumps to the position the adapter gives for the touched letter, then
                    // highlights the bar from the firstVisibleItem stored by the last onScroll.
                    int index = contactsAdapter.indexOf(letter);
                    listView.setSelection(index);
                    ContactsInfo info = (ContactsInfo) contactsAdapter.getItem(firstVisibleItem);
                    slideBar.setCurrentIndexChoosed(info.sortKey.substring(0, 1));
                }
            }
        });

        // The index bar shows in portrait and is hidden in landscape; any other orientation value
        // leaves the layout's own visibility.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ){
            slideBar.setVisibility(View.VISIBLE);
        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            slideBar.setVisibility(View.GONE);
        }

        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etSearch.setCursorVisible(true);
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming means input of only spaces searches with "" and shows the full list.
                final String key = editable.toString().trim();
                startSearch(key);
            }
        });
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the text already fires the TextWatcher with an empty key; the explicit
                // startSearch("") then cancels that search and starts a new one with the same
                // empty key.
                etSearch.setText("");
                startSearch("");
            }
        });
    }

}
