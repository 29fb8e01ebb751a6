/*
 * Feeds a list view with one row per child, each row showing only that child's name in the
 * platform's single-line list item layout. The list is fixed when the adapter is built, and
 * getCount, getItem and getView all read that same list by position.
 */
package com.prirator.android.mt.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.android.mt.parent.bean.personcenter.UserExt;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人详情中的孩子列表：每行一个孩子的名字
 */
public class ContactDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<UserExt.Child> children;

    public ContactDetailAdapter(Context context, List<UserExt.Child> children) {
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0 and the view shows no rows. A
        // non-null list is kept by reference, so changes made to it later appear after the next
        // data refresh.
        this.children = children == null ? new ArrayList<UserExt.Child>() : children;
    }

    @Override
    public int getCount() {
        return children.size();
    }

    @Override
    public Object getItem(int position) {
        return children.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(children.get(position).getName());
        return convertView;
    }
}
