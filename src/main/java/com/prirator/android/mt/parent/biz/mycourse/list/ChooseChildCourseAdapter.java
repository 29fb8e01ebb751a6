/*
 * List adapter for the child-selection dialog: one row per child from the given list, showing the
 * child's name. The row whose id equals currentChildId gets the main app color and the others get
 * black text. The list, context and current id are fixed at construction.
 */
package com.prirator.android.mt.parent.biz.mycourse.list;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;

import java.util.List;

/**
 * 选择子女课程dialog列表adapter
 */
public class ChooseChildCourseAdapter extends BaseAdapter{
    private Context mContext;
    private List<UserExt.Child> mChildren;
    private String mCurrentChildId;

    public ChooseChildCourseAdapter(List<UserExt.Child> children, Context context,String currentChildId) {
        this.mChildren = children;
        this.mContext = context;
        this.mCurrentChildId = currentChildId;
    } 

    @Override
    public int getCount() {
        return mChildren.size();
    }

    @Override
    public Object getItem(int position) {
        return mChildren.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, because the children carry no numeric key here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.choose_child_course_item, parent,false);
        TextView field = (TextView) view.findViewById(R.id.field_tv);
        // A null current id matches no child, so every row is then drawn in black.
        if(mCurrentChildId != null && mCurrentChildId.equals(mChildren.get(position).getId())){
            field.setTextColor(mContext.getResources().getColor(R.color.app_main_color));
        }else{
            field.setTextColor(ContextCompat.getColor(mContext, R.color.app_black_txt));
        }
        field.setText(mChildren.get(position).getName());
        return view;
    }
}
