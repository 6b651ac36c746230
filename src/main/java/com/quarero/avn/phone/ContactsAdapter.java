/*
 * Fills a contact list with names and, in edit mode, a check box on each row whose state comes
 * from checkedMap. setEditMode stores the name and number to look for, and initSelection resets
 * the map and checks the first contact that matches both. setSelectMap keeps at most one row
 * checked by clearing the map before setting the tapped position. indexOf maps an initial letter
 * to a position for quick navigation.
 */
package com.quarero.avn.phone;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quarero.avn.phone.bean.ContactsInfo;
import com.quarero.carnet.m.main.avn.R;

import java.util.HashMap;
import java.util.List;

public class ContactsAdapter extends BaseAdapter {

    public Context context;
    public List<ContactsInfo> contacts;
    public LayoutInflater inflater;
    public boolean editMode = false;
    public String editName, editNumber;

    /**
     * Maps each row position to its checked state; clearSelectMap gives every position from 0 to
     * getCount() - 1 an entry.
     */
    public HashMap<Integer, Boolean> checkedMap = new HashMap<>();


    public ContactsAdapter(Context context, List<ContactsInfo> contacts) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.contacts = contacts;
    }

    public final void initSelection() {

        // Resetting first leaves every row unchecked when no contact matches or the inputs are
        // incomplete.
        clearSelectMap();
        // Both name and number must be set, and the match below compares both.
        if (contacts == null || TextUtils.isEmpty(editName) || TextUtils.isEmpty(editNumber)) {
            return;
        }
        // Only the first contact with editName and editNumber among its numbers is checked.
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).personName.equals(editName) && contacts.get(i).numbers.contains(editNumber)) {
                checkedMap.put(i, true);
                return;
            }
        }
    }

    @Override
    public int getCount() {
        // A null contact list shows as an empty list instead of throwing.
        return contacts != null ? contacts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled row views keep their holder in the tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contacts, null);
            viewHolder = new ViewHolder();
            viewHolder.nameText = convertView.findViewById(R.id.tvName);
            viewHolder.checkBox = convertView.findViewById(R.id.cbSelect);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindView(viewHolder, position);
        return convertView;
    }

    public final void bindView(ViewHolder viewHolder, int position) {
        if (editMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            // The stored Boolean is unboxed here, so this position needs an entry in checkedMap;
            // setEditMode fills one for each current row through initSelection.
            viewHolder.checkBox.setChecked(checkedMap.get(position));
        }
        ContactsInfo info = contacts.get(position);
        viewHolder.nameText.setText(info.personName);
    }

    /**
     * 为首字母快速导航实现
     *
     * @return 首个匹配字母的位置；字母无匹配时返回 -1，非字母返回 0
     */
    public int indexOf(String letter) {
        // The letter must be non-empty, because charAt(0) throws on an empty string.
        if (Character.isLetter(letter.charAt(0))) {
            for (int i = 0; i < contacts.size(); i++) {
                // Only the first character of each sortKey is compared, ignoring case; for the
                // letter "b", a contact whose sortKey starts with "B" matches, and each sortKey
                // must be non-empty for substring to succeed.
                String s = contacts.get(i).sortKey.substring(0, 1);
                if (s.equalsIgnoreCase(letter)) {
                    return i;
                }
            }
            return -1;
        }
        return 0;
    }

    public final void clearSelectMap() {
        checkedMap.clear();
        for (int i = 0; i < getCount(); i++) {
            checkedMap.put(i, false);
        }
    }

    public void setEditMode(boolean mode, String editName, String editNumber) {
        this.editMode = mode;
        this.editName = editName;
        this.editNumber = editNumber;
        initSelection();
    }

    /**
     * Gives single selection: with three rows, selecting position 1 leaves {0:false, 1:true,
     * 2:false}, and passing false leaves all three unchecked.
     */
    public void setSelectMap(int position, boolean isChecked) {
        clearSelectMap();
        checkedMap.put(position, isChecked);
        // Redraws the visible rows so their check boxes follow the new map.
        notifyDataSetChanged();
    }

    /**
     * Holds each row's views; getView stores it as the row's tag and reuses it when the row is
     * recycled.
     */
    public class ViewHolder {
        public TextView nameText;
        public CheckBox checkBox;
    }
}
