/*
 * Lists the given children by name, one freshly inflated row each, and colours the row whose id
 * equals the chosen child id with choose_child_name_color. With a null chosen id no row is
 * highlighted, and rows that don't match keep the layout's default colour.
 */
package com.prirator.android.mt.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;

import java.util.ArrayList;
import java.util.List;

public class ChildChooseAdapter extends BaseAdapter {
    private final String TAG = ChildChooseAdapter.class.getSimpleName();
    private List<UserExt.Child> mChildren = new ArrayList<UserExt.Child>();
    private String mChooseChildId;
    private Context mContext;
    

    public ChildChooseAdapter(List<UserExt.Child> children, String childId, Context context) {
        
        // Stores the caller's list itself, replacing the empty list set at the field, so later
        // changes the caller makes to it show up in getCount and getView.
        mChildren = children;
        mChooseChildId = childId;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mChildren.size();
    }

    @Override
    public UserExt.Child getItem(int position) {
        return mChildren.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // Inflates a new row each time without reusing convertView, so a colour set on one row
        // never carries over to another.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_child_choose, parent, false);
        
        TextView childNameTv = (TextView) view.findViewById(R.id.field_tv);
        if (mChooseChildId != null) {
            if (mChooseChildId.equals(mChildren.get(position).getId())) {
                childNameTv.setTextColor(mContext.getResources().getColor(R.color.choose_child_name_color));
            }
        }
        childNameTv.setText(mChildren.get(position).getName());
        return view;
    }
    
}
