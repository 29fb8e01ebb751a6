/*
 * Adapts a list of practice items into numbered cells for the practice list, numbering from 1 by
 * position and styling each cell by its answer state. Inflated item views are reused, with a
 * ViewHolder kept in each view's tag so the text view is looked up only once per inflation.
 */
package com.prirator.android.mt.parent.activity.compensationpractice.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.compensationpractice.CompensatePracticeValue;

import java.util.List;

public class PracticeListAdapter extends BaseAdapter {
    private List<CompensatePracticeValue.Items> items;
    private Context mContext;

    /**
     * The given list is stored by reference and read directly by getCount, getItem and getView.
     */
    public PracticeListAdapter(List<CompensatePracticeValue.Items> items,Context context) {
        this.items = items;
        mContext = context;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CompensatePracticeValue.Items getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        com.prirator.android.mt.parent.activity.compensationpractice.detail.PracticeListAdapter.ViewHolder viewHolder;
        // Inflates only when there is no recycled view; otherwise the holder stored in the tag is
        // reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_compensate_practice_list, parent, false);
            viewHolder = new com.prirator.android.mt.parent.activity.compensationpractice.detail.PracticeListAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (com.prirator.android.mt.parent.activity.compensationpractice.detail.PracticeListAdapter.ViewHolder) convertView.getTag();
        }
        viewHolder.mTextView.setText(String.valueOf(position+1));

        // States 0 to 3 each set a background and text color. Any other value sets no style, so
        // the cell keeps whatever style the view already had.
        switch (getItem(position).getAnswerState()){
            case 0:
                viewHolder.mTextView.setBackgroundResource(R.drawable.compenstate_practice_list_error_bg);
                viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.app_caution_color));
                break;
            case 1:
                viewHolder.mTextView.setBackgroundResource(R.drawable.compenstate_practice_list_right_bg);
                viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.app_main_color));
                break;
            case 2:
                viewHolder.mTextView.setBackgroundResource(R.drawable.compenstate_practice_list_unanswer_bg);
                viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.app_main_txt_color));
                break;
            case 3:
                viewHolder.mTextView.setBackgroundResource(R.drawable.compenstate_practice_list_answer_bg);
                viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.compenstate_practice_list_answer));
                break;
        }

        return convertView;
    }
    /**
     * Caches the cell's text view, found by id tv.
     */
    public class ViewHolder {
        public TextView mTextView;

        public ViewHolder(View mView) {
            mTextView = (TextView)mView.findViewById(R.id.tv);
        }
    }
}
