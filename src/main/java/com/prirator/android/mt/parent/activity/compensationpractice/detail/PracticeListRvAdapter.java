/*
 * Binds the grid cells of the practice bottom sheet. Each cell shows its 1-based number, styled by
 * the item's answer state and the use type. In use type 1, the cell at the current index gets the
 * highlight style. A tap reports the zero-based position through the adapter's own callback
 * interface, which the dialog fragment implements. The list passed in is held by reference, so
 * later changes to it show up on the next rebind.
 */
package com.prirator.android.mt.parent.activity.compensationpractice.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.compensationpractice.CompensatePracticeValue;

import java.util.List;

public class PracticeListRvAdapter extends RecyclerView.Adapter<PracticeListRvAdapter.ViewHolder> {

    private List<CompensatePracticeValue.Items> items;
    private Context mContext;
    private IPracticeListCallBack mIPracticeListCallBack;
    private int mCurrentIndex;
    private int mUseType;

    public PracticeListRvAdapter(List<CompensatePracticeValue.Items> items, Context context, IPracticeListCallBack iPracticeListCallBack,
                                 int currentIndex, int useType) {
        this.items = items;
        mContext = context;
        mIPracticeListCallBack = iPracticeListCallBack;
        mCurrentIndex = currentIndex;
        mUseType = useType;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_compensate_practice_list, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int i) {
        // Copied into a local so the click listener below can capture it.
        int position = i;
        holder.mTextView.setText(String.valueOf(position + 1));

        // 按答题状态设置按钮样式
        switch (items.get(position).getAnswerState()) {
            case 0:
                holder.mTextView.setBackgroundResource(R.drawable.compenstate_practice_list_error_bg);
                holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.app_caution_color));
                break;
            case 1:
                holder.mTextView.setBackgroundResource(R.drawable.compenstate_practice_list_right_bg);
                holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.app_main_color));
                break;
            case 2:
                if (mUseType == 0 || mUseType == 1) {
                    holder.mTextView.setBackgroundResource(R.drawable.compenstate_practice_list_unanswer_bg);
                    holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.app_main_txt_color));
                } else {
                    holder.mTextView.setBackgroundResource(R.drawable.compenstate_practice_list_error_bg);
                    holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.app_caution_color));
                }
                break;
            case 3:
                holder.mTextView.setBackgroundResource(R.drawable.compenstate_practice_list_answer_bg);
                holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.compenstate_practice_list_answer));
                break;
            default:
                break;
        }

        // 操作答案的时候，当前题目为选中状态
        if (mUseType == 1) {
            if (position == mCurrentIndex) {
                holder.mTextView.setBackgroundResource(R.drawable.compenstate_practice_list_current_index_bg);
                holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.white));
            }
        }

        // A fresh listener replaces the old one on every bind, so a recycled cell always reports
        // the position it was last bound to.
        holder.mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIPracticeListCallBack != null) {
                    mIPracticeListCallBack.showPractice(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; an empty list simply yields an empty grid.
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.tv);
        }
    }

    /**
     * Separate from the fragment's interface; this one only reports taps, with no commit action.
     */
    public interface IPracticeListCallBack {
        void showPractice(int index);
    }
}
