/*
 * Lists phone number strings and, in edit mode, shows a checkbox on each row with at most one
 * checked. checkedMap holds a Boolean for each position, and the methods below keep it in step
 * with the list. resetCheckedMap refills it with false for every current position, and
 * restoreSelection marks the first row equal to selectedNumber. setSelectMap marks only the tapped
 * position, and getChecked returns the first checked number, or null. setEditMode has to run after
 * numbers is in place, because the map is sized from getCount at that moment. bindView unboxes the
 * map entry for each row it shows in edit mode, so every visible position needs one.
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

import com.quarero.carnet.m.main.avn.R;

import java.util.HashMap;
import java.util.List;

public class ChooseNumberAdapter extends BaseAdapter {

    public LayoutInflater inflater;

    public List<String> numbers;

    public boolean editMode = false;

    public HashMap<Integer, Boolean> checkedMap = new HashMap<>();

    public String selectedNumber;

    public ChooseNumberAdapter(Context context, List<String> numbers){
        inflater = LayoutInflater.from(context);
        this.numbers = numbers;
    }

    public class ChooseNumberViewHolder {
        public TextView numberView;
        public CheckBox checkBox;
    }

    @Override
    public int getCount() {
        return numbers != null ? numbers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChooseNumberViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.dialog_item_number, null);
            holder = new ChooseNumberViewHolder();
            holder.numberView = convertView.findViewById(R.id.tvNumber);
            holder.checkBox = convertView.findViewById(R.id.cbSelect);
            convertView.setTag(holder);
        } else {
            holder  = (ChooseNumberViewHolder) convertView.getTag();
        }
        bindView(holder, position);
        return convertView;
    }

    public final void bindView(ChooseNumberViewHolder holder, int position) {

        // Outside edit mode the checkbox is left as it is, so it keeps the visibility the layout
        // or a recycled row gave it.
        if(editMode){
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(checkedMap.get(position));
        }

        String number = numbers.get(position);
        holder.numberView.setText(number);
    }

    public void setEditMode(boolean editMode, String selectedNumber){
        this.editMode = editMode;
        this.selectedNumber = selectedNumber;
        // Rebuilds the map instead of keeping earlier taps, so on entering edit mode the checked
        // row is the one matching selectedNumber.
        restoreSelection();
    }

    public final void restoreSelection() {

        resetCheckedMap();

        // A null or empty selectedNumber leaves every row unchecked.
        if(!TextUtils.isEmpty(selectedNumber)){
            for(int i = 0; i < numbers.size(); i++){
                String number = numbers.get(i);
                if(number.equals(selectedNumber)){
                    checkedMap.put(i, true);
                    // Only the first match is checked, so duplicate numbers still give one
                    // selection.
                    break;
                }
            }
        }
    }

    public void setSelectMap(int position, boolean isChecked){

        // Clearing first keeps a single selection: tapping row 2 and then row 4 leaves only row 4
        // true, and unchecking leaves none.
        resetCheckedMap();

        checkedMap.put(position, isChecked);
        notifyDataSetChanged();
    }

    public final void resetCheckedMap(){
        checkedMap.clear();
        for(int i = 0; i < getCount(); i++){
            checkedMap.put(i, false);
        }
    }

    public String getChecked(){
        String number = null;
        // Keys run from 0 to size - 1, as resetCheckedMap filled them, and a map with nothing
        // checked returns null.
        for(int i = 0; i < checkedMap.size(); i++){
            boolean isChecked = checkedMap.get(i);
            if(isChecked){
                number = numbers.get(i);
                break;
            }
        }
        return number;
    }
}
