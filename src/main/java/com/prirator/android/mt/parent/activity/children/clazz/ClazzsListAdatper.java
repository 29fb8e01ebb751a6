/*
 * Adapter that holds its own list of Clazz, filled through setDataList, and renders each row's
 * class name with a divider line under every row except the last. Rows are recycled through a
 * ViewHolder kept in the view tag.
 */
package com.prirator.android.mt.parent.activity.children.clazz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.invite.Clazz;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级适配器
 */
public class ClazzsListAdatper extends BaseAdapter {

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 布局填充器
     */
    private LayoutInflater mInflater;

    /**
     * 班级列表数据
     */
    private List<Clazz> mClazzs = new ArrayList<Clazz>();

    public ClazzsListAdatper(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Null or empty input is ignored and the previous rows stay; otherwise the contents are copied
     * into the adapter's own list, so later changes to the caller's list do not show until the
     * next call.
     */
    public void setDataList(List<Clazz> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            mClazzs.clear();
            mClazzs.addAll(dataList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mClazzs.size();
    }

    @Override
    public Clazz getItem(int position) {
        return mClazzs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false keeps the row's layout params
            // without adding it twice; the holder is cached in the tag for reuse.
            convertView = mInflater.inflate(R.layout.item_clazz_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.clazz_name_tv);
            viewHolder.lineIv = (ImageView) convertView.findViewById(R.id.last_line_iv);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textView.setText(getItem(position).getClassName());
        // The divider is hidden on the last row, and with a single row that row is the last. With
        // 3 rows, rows 0 and 1 show it and row 2 hides it. Every branch sets visibility because
        // recycled views keep their earlier state.
        if (getCount() == 1) {
            viewHolder.lineIv.setVisibility(View.GONE);
        }
        else if (position == getCount() - 1) {
            viewHolder.lineIv.setVisibility(View.GONE);
        }
        else {
            viewHolder.lineIv.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * 班级列表项
     */
    class ViewHolder {

        TextView textView;

        ImageView lineIv;
    }
}
