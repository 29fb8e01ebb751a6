/*
 * Draws one numbered cell per CourseResDetail for the exam list sheet and reports taps by position
 * through ItemClickCallBack. Before the child joins, every cell gets the unanswered style; after
 * joining, each cell shows right or wrong from its item's result and item type. The list passed in
 * is kept by reference, so getItemCount follows its current size.
 */
package com.prirator.android.mt.parent.activity.mycourse.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.mycourse.CourseResDetail;

import java.util.List;

public class CourseExamListRvAdapter extends RecyclerView.Adapter<CourseExamListRvAdapter.ViewHolder> {

    private List<CourseResDetail> items;

    private Context mContext;
    private ItemClickCallBack mItemClickCallback;
    private int mCurrentIndex;
    private boolean mJoin;

    public CourseExamListRvAdapter(List<CourseResDetail> items, Context mContext, ItemClickCallBack mItemClickCallback, int index, boolean join) {
        this.items = items;
        this.mContext = mContext;
        this.mItemClickCallback = mItemClickCallback;
        this.mCurrentIndex = index;
        this.mJoin = join;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_compensate_practice_list, parent, false);
        return new ViewHolder(inflate);
    }

    /**
     * Cells are numbered from 1, so position 0 shows "1". When joined, a result of "1" or an item
     * type of 6 gets the right style; anything else, including "0" or null, gets the error style.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.mTextView.setText(String.valueOf(position+1));
        //根据作答结果设置每一题的状态
        if(!mJoin){
            holder.mTextView.setBackgroundResource(R.drawable.compenstate_practice_list_unanswer_bg);
            holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.app_main_txt_color));
        } else {
            if("1".equals(items.get(position).getResult())
                    || items.get(position).getItemType() == 6){
                holder.mTextView.setBackgroundResource(R.drawable.compenstate_practice_list_right_bg);
                holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.app_main_color));
            } else {
                holder.mTextView.setBackgroundResource(R.drawable.compenstate_practice_list_error_bg);
                holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.app_caution_color));
            }
        }
        // A new listener is set on each bind, so a recycled holder always reports the position it
        // was last bound to.
        holder.mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mItemClickCallback != null){
                    mItemClickCallback.onClickItem(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemClickCallBack {
        void onClickItem(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.tv);
        }
    }
}
