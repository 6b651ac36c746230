/*
 * Adapts a list of CallSetInfo slots to rows that show a 1-based slot label and the stored
 * person's name. getView inflates item_call_set only when no recycled row is given, and caches the
 * row's two text views in a CallSetViewHolder kept as the view tag. bindView then fills those
 * views for each position. The list is held by reference, so a caller that replaces an element and
 * then calls notifyDataSetChanged sees the new value.
 */
package com.quarero.avn.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarero.avn.phone.bean.CallSetInfo;
import com.quarero.carnet.m.main.avn.R;

import java.util.List;

public class CallSetAdapter extends BaseAdapter {

    public Context context;

    public LayoutInflater inflater;

    public List<CallSetInfo> infos;

    public CallSetAdapter(Context context, List<CallSetInfo> infos) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.infos = infos;
    }

    public class CallSetViewHolder {
        public TextView nameView, orderView;
    }

    @Override
    public int getCount() {
        // A null list yields no rows.
        return infos != null ? infos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CallSetViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_call_set, null);
            holder = new CallSetViewHolder();
            holder.orderView = convertView.findViewById(R.id.tvOrder);
            holder.nameView = convertView.findViewById(R.id.tvName);
            convertView.setTag(holder);
        } else {
            holder = (CallSetViewHolder) convertView.getTag();
        }
        bindView(holder, position);
        return convertView;
    }

    public final void bindView(CallSetViewHolder holder, int position) {
        // The number string resource is used as a format with the 1-based position, e.g. position
        // 0 is labelled with 1.
        String orderTitle = String.format(context.getString(R.string.number),  position + 1);
        holder.orderView.setText(orderTitle);
        CallSetInfo info = infos.get(position);
        // An empty slot shows a blank name, whatever personName holds.
        holder.nameView.setText(info.isEmpty ? "" : info.personName);
    }
}
