/*
 * Feeds a ListView with recent-call rows from a list of CallLogInfo, reusing row views through a
 * ViewHolder kept as each row's tag. getView inflates or recycles a row, and bindView fills it,
 * choosing the outgoing icon and the name color from the call type. The list is held by reference,
 * so changes its owner makes to it appear after notifyDataSetChanged.
 */
package com.quarero.avn.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.avn.phone.bean.CallLogInfo;
import com.quarero.carnet.m.main.avn.R;

import java.util.List;

public class RecentCallAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<CallLogInfo> callLogs;

    public RecentCallAdapter(Context context, List<CallLogInfo> callLogs) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.callLogs = callLogs;
    }

    @Override
    public int getCount() {
        // A null list yields no rows.
        return callLogs != null ? callLogs.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return callLogs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        if (view == null) {
            view = inflater.inflate(R.layout.item_recent_call, null);
            vh = new ViewHolder();
            vh.nameView = view.findViewById(R.id.tvName);
            vh.timeView = view.findViewById(R.id.tvCallTime);
            vh.outgoingIcon = view.findViewById(R.id.ivCallOut);
            view.setTag(vh);
        } else {
            // A recycled row already carries the holder set in the inflate branch, so its child
            // views are not looked up again.
            vh = (ViewHolder) view.getTag();
        }
        bindView(vh, i);
        return view;
    }

    public final void bindView(ViewHolder vh, int position) {
        CallLogInfo info = callLogs.get(position);
        vh.nameView.setText(info.personName);
        vh.timeView.setText(info.callTime);
        // Missed calls hide the icon and use the missed color. Outgoing calls show the icon, and
        // any other type hides it; both use the normal color. Every branch sets both the
        // visibility and the color, so a recycled row never keeps the previous row's look.
        if (info.callType == CallLogInfo.CallType.missed) {
            vh.outgoingIcon.setVisibility(View.INVISIBLE);
            vh.nameView.setTextColor(context.getResources().getColor(R.color.call_log_missed));
        } else {
            if (info.callType == CallLogInfo.CallType.outgoing) {
                vh.outgoingIcon.setVisibility(View.VISIBLE);
            } else {
                vh.outgoingIcon.setVisibility(View.INVISIBLE);
            }
            vh.nameView.setTextColor(context.getResources().getColor(R.color.call_log_normal));
        }
    }

    public class ViewHolder {
        public TextView nameView;
        public TextView timeView;
        public ImageView outgoingIcon;
    }
}
