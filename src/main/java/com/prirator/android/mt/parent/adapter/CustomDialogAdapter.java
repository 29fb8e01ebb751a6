/*
 * Backs an options dialog with one text row per action string, inflating the app's own item
 * layout. Row position is used as both the item id and the index into the action list.
 */
package com.prirator.android.mt.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;

import java.util.List;

/**
 * 选项对话框的选项列表，每项一行文字
 */
public class CustomDialogAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> actions;

    public CustomDialogAdapter(Context context, List<String> actions) {
        this.context = context;
        // The list is stored as given with no null check. Because getCount calls size on it, a
        // caller must pass a non-null list.
        this.actions = actions;
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public Object getItem(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its text is reset below. Any other state set
        // on a row would carry over to whichever position reuses it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_custom_dialog, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_custom_action)).setText(actions.get(position));
        return convertView;
    }
}
