/*
 * Shows at most three of a user's children, one row each with a baby label, the child's name and
 * class. The label is the generic one when there is exactly one child; otherwise it is a
 * per-position label chosen by getStudentItem.
 */
package com.prirator.android.mt.parent.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.model.UserExt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 孩子列表适配器
 */
public class ChildrenAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<UserExt.Child> entity;
    private TextView tvNickName;

    public ChildrenAdapter(Activity activity, List<UserExt.Child> entity, TextView tvNickName) {
        this.activity = activity;
        this.entity = entity;
        this.tvNickName = tvNickName;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // Caps the row count at three; for example, five children give three rows. That cap
        // matches the three keys in getStudentItem.
        return entity.size() <= 3 ? entity.size() : 3;
    }

    @Override
    public Object getItem(int position) {
        return entity.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the id 0.
        return 0;
    }

    /**
     * Maps positions 0, 1 and 2 to label resources; any other position returns null.
     */
    public Integer getStudentItem(int postion){
        Map<Integer, Integer> map=new HashMap<Integer, Integer>();
        map.put(0, R.string.baby_a);
        map.put(1, R.string.baby_b);
        map.put(2, R.string.baby_c);
        return map.get(postion);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call instead of reusing convertView.
        convertView = inflater.inflate(R.layout.item_personal_data_children, parent, false);
        UserExt.Child child = entity.get(position);
        TextView tvStudent = (TextView) convertView.findViewById(R.id.tv_student);
        TextView tvTextStudent = (TextView) convertView.findViewById(R.id.tv_text_student);
        TextView tvClazz=(TextView) convertView.findViewById(R.id.tv_clazz);
        // A single child gets the generic label. Otherwise the positional label is used, and
        // intValue is reached only for positions below three because of getCount.
        if (entity.size() == 1) {
            tvTextStudent.setText(R.string.baby);
        }else{
            tvTextStudent.setText(getStudentItem(position).intValue());
        }
        tvStudent.setText(child.getName());
        tvClazz.setText(child.getClazz());
        return convertView;
    }

}
