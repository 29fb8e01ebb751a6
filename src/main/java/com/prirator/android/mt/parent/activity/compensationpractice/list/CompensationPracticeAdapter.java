/*
 * Backs the practice ListView with an internal list that starts empty. Refresh results are
 * prepended with addToHead, loaded pages are appended with addToTail, and clearAll empties the
 * list. Every mutating method ignores null or empty input and notifies only when something
 * changed. getView reuses rows through a tag-stored holder and fills each row with a date header,
 * subject name, question count and joined icon.
 */
package com.prirator.android.mt.parent.activity.compensationpractice.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.compensationpractice.PracticeItemBean;
import com.prirator.android.mt.parent.util.TimeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习列表ListView的Adapter
 */

public class CompensationPracticeAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<PracticeItemBean> mList;

    public CompensationPracticeAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = new ArrayList<>();
    }


    /**
     * 将数据加入头上
     *
     * @param list
     */
    public void addToHead(List<PracticeItemBean> list) {
        if (GeneralUtils.isNotNullOrZeroSize(list)) {
            // Incoming items go in front in their own order: existing [C] plus incoming [A, B]
            // gives [A, B, C].
            mList.addAll(0, list);
            notifyDataSetChanged();
        }
    }

    /**
     * 加入尾部
     *
     * @param list
     */
    public void addToTail(List<PracticeItemBean> list) {
        if (GeneralUtils.isNotNullOrZeroSize(list)) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }


    public void clearAll() {
        if (GeneralUtils.isNotNullOrZeroSize(mList)) {
            mList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 刷新列表
     *
     * @param cpId 练习的id
     */
    public void updateFinishById(String cpId) {
        // Redraws all rows so that changes already made to the beans show up; does nothing on an
        // empty list.
        if (GeneralUtils.isNotNullOrZeroSize(mList)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public PracticeItemBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are prepended.
        return position;
    }

    @Override
    public View getView(final int i, View v, final ViewGroup parent) {
        PracticeViewHolder holder;
        // A null convertView means a new row: inflate it and cache its child views in a holder.
        // Otherwise the cached holder is reused.
        if (v == null) {
            holder = new PracticeViewHolder();
            v = mInflater.inflate(R.layout.item_compensation_practice, parent, false);
            holder.mDateTv = (TextView) v.findViewById(R.id.date_tv);
            holder.mNameTv = (TextView) v.findViewById(R.id.subject_name_tv);
            holder.mCountTv = (TextView) v.findViewById(R.id.practice_count_tv);
            holder.mStatusIv = (ImageView) v.findViewById(R.id.practice_status_iv);

            v.setTag(holder);
        } else {
            holder = (PracticeViewHolder) v.getTag();
        }

        initData(i, mList, holder.mNameTv, holder.mCountTv, holder.mDateTv, holder.mStatusIv);
        return v;
    }

    private void initData(int i, List<PracticeItemBean> practiceItemBeanList, TextView nameTv, TextView countTv, TextView dateTv, ImageView statusIv) {
        //第一个item或与上一条不在同一天时，显示日期
        PracticeItemBean practiceItemBean = practiceItemBeanList.get(i);
        // The header is decided by comparing with the previous entry. For example, two practices
        // at 9:00 and 15:00 on the same day show the date only above the first. Because of this,
        // rows must be redrawn after a prepend, which notifyDataSetChanged does.
        if (i == 0) {
            dateTv.setVisibility(View.VISIBLE);
            dateTv.setText(TimeHelper.getListItemHeaderTimeShow(practiceItemBean.getCplTime()));
        } else if (TimeHelper.isDiffDay(practiceItemBeanList.get(i - 1).getCplTime(), practiceItemBean.getCplTime())) {
            dateTv.setVisibility(View.VISIBLE);
            dateTv.setText(TimeHelper.getListItemHeaderTimeShow(practiceItemBean.getCplTime()));
        } else {
            dateTv.setVisibility(View.GONE);
        }

        // 科目名称
        nameTv.setText(practiceItemBean.getSubjectName());

        // 练习题数量
        countTv.setText(mContext.getString(R.string.practice_count, practiceItemBean.getItemCount()));

        //是否已参与
        if (practiceItemBean.isJoin()) {
            statusIv.setImageResource(R.drawable.icon_finished);
        } else {
            statusIv.setImageResource(R.drawable.icon_unfinished);
        }
    }


    /**
     * Holds the looked-up child views so findViewById runs only once per inflated row.
     */
    static class PracticeViewHolder {
        TextView mDateTv;
        TextView mNameTv;
        TextView mCountTv;
        ImageView mStatusIv;
    }

}
