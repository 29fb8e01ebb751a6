/*
 * Shows one class name per row, inflating a new row for each position, and makes the bottom line
 * visible on the last row.
 */
package com.prirator.android.mt.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.model.Clazz;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级列表适配器
 */
public class ClazzListAdatper extends BaseAdapter {

    private Context mContext;
    private List<Clazz> mClazzs = new ArrayList<Clazz>();

    public ClazzListAdatper(Context _context, List<Clazz> _clazzs) {
        this.mContext = _context;
        // Keeps the caller's list reference, replacing the empty list the field started with.
        mClazzs = _clazzs;

    }

    @Override
    public int getCount() {
        return mClazzs.size();
    }

    @Override
    public Clazz getItem(int _position) {
        return mClazzs.get(_position);
    }

    @Override
    public long getItemId(int _position) {
        // Uses the position as the id.
        return _position;
    }

    @Override
    public View getView(int _position, View _convertView, ViewGroup _parent) {
        // Each row is newly inflated, so it starts from the layout's own visibility for
        // last_line_iv, and only the last row needs to change it.
        _convertView = LayoutInflater.from(mContext).inflate(R.layout.item_clazz_list, _parent, false);
        TextView clazzNameTv = (TextView) _convertView.findViewById(R.id.clazz_name_tv);
        clazzNameTv.setText(getItem(_position).getClassName());
        if (_position == mClazzs.size() - 1) {
            _convertView.findViewById(R.id.last_line_iv).setVisibility(View.VISIBLE);
        }
        return _convertView;
    }

}
