/*
 * Adapts a list of EnrollListForm entries into rows for a list widget, showing each entry's batch
 * name with a divider under every row except the last. Views are inflated once and reused through
 * a ViewHolder kept in the row's tag. setData replaces the entries inside the list given to the
 * constructor, not with a new list, and then tells the widget to redraw.
 */
package com.prirator.android.mt.parent.activity.children.signup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.children.signup.EnrollListForm;

import java.util.List;

public class ChooseEnrollListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds the caller's list by reference, so setData's clear and addAll change that same list
     * object.
     */
    private List<EnrollListForm> enrollList;

    public ChooseEnrollListAdapter(Context context, List<EnrollListForm> enrollList) {
        this.context = context;
        this.enrollList = enrollList;
    }

    @Override
    public int getCount() {
        return enrollList.size();
    }

    @Override
    public EnrollListForm getItem(int position) {
        return enrollList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_enroll_list, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_enroll_name);
            viewHolder.line = convertView.findViewById(R.id.view_line);
            // The holder goes in the tag so a recycled row can skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvName.setText(getItem(position).getBatchName());
        // Both branches set visibility because a recycled row keeps its old state; with 3 items,
        // rows 0 and 1 show the divider and row 2 hides it.
        if (position < getCount() - 1) {
            viewHolder.line.setVisibility(View.VISIBLE);
        } else {
            viewHolder.line.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {

        TextView tvName;
        View line;
    }

    public void setData(List<EnrollListForm> list) {
        // Existing items are cleared only when there are any, and then the new ones are appended,
        // so the contents are replaced rather than merged.
        if (GeneralUtils.isNotNullOrZeroSize(enrollList)) {
            enrollList.clear();
        }
        enrollList.addAll(list);
        // Makes the widget query getCount and getView again for the new contents.
        notifyDataSetChanged();
    }
}
