/*
 * Supplies a list view with one row per SignInfo, held in mList in display order. setData replaces
 * the list while addToHead and addToTail extend it, each acting and notifying only for non-empty
 * input. getView reuses rows through ViewHolder, and initItemData fills a row from its SignInfo
 * and the one before it. Each row gets a year label, a today/yesterday or MM-dd date, a weekday,
 * and a freshly built SignActionView whose group count sets the container margins.
 */
package com.prirator.android.mt.parent.activity.anbao.sign;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.anbao.sign.SignInfo;
import com.prirator.android.mt.parent.util.DensityUtil;
import com.prirator.android.mt.parent.util.TimeHelper;

import java.util.ArrayList;
import java.util.List;

public class SignRecordAdapter extends BaseAdapter {

    private Context mContext;
    private List<SignInfo> mList;
    private LayoutInflater mInflater;
    /**
     * Cached pixel value of 20dp, used as the top padding of the first row.
     */
    private int _20dp = 0;

    public SignRecordAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
        _20dp = DensityUtil.dip2px(mContext, 20);
    }

    /**
     * Null or empty input is ignored and the old rows stay; clear or removeAllData is needed to
     * empty the list.
     */
    public void setData(List<SignInfo> list) {
        if(list == null || list.isEmpty()) {
            return;
        }
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void addToHead(List<SignInfo> list) {
        if(list == null || list.isEmpty()) {
            return;
        }
        // Prepends in the given order. Rows compare against their previous row, so the first old
        // row may change its year label.
        mList.addAll(0, list);
        notifyDataSetChanged();
    }

    public void addToTail(List<SignInfo> list) {
        if(list == null || list.isEmpty()) {
            return;
        }
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Behaves the same as removeAllData.
     */
    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public void removeAllData() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public SignInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when addToHead inserts rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_sign_record, parent, false);
            viewHolder.rootLl = (LinearLayout) convertView.findViewById(R.id.root_ll);
            viewHolder.signYearTv = (TextView) convertView.findViewById(R.id.sign_year_tv);
            viewHolder.signDateTv = (TextView) convertView.findViewById(R.id.sign_date_tv);
            viewHolder.signWeekTv = (TextView) convertView.findViewById(R.id.sign_week_tv);
            viewHolder.signDayTv = (TextView) convertView.findViewById(R.id.sign_day_tv);
            viewHolder.signYearDateRl = (RelativeLayout) convertView.findViewById(R.id.rl_year_date_container);
            viewHolder.diverTv = (TextView) convertView.findViewById(R.id.diver_tv);
            viewHolder.containerLl = (LinearLayout) convertView.findViewById(R.id.container_ll);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row keeps its holder in the view tag. initItemData resets every
            // visibility, text, margin and padding it touches, so nothing from the row's earlier
            // position carries over.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        initItemData(viewHolder, position);
        return convertView;
    }

    private void initItemData(ViewHolder holder, int position) {
        SignInfo info = getItem(position);
        long timeStamp = info.getUploadTime();
        // Position 0 has no previous row, so it compares against 0.
        long priTimestamp = 0;
        if(position > 0) {
            priTimestamp = getItem(position - 1).getUploadTime();
        }
        // The year shows only for rows outside the current year. The next check hides it again
        // unless isDiffYear returns true against the previous row's time.
        if(TimeHelper.isThisYear(timeStamp)) {
            holder.signYearTv.setVisibility(View.GONE);
        } else {
            holder.signYearTv.setVisibility(View.VISIBLE);
            String formatTimeStr = TimeHelper.getFormatTime(timeStamp, "yyyy");
            holder.signYearTv.setText(formatTimeStr);
        }
        if(!TimeHelper.isDiffYear(timeStamp, priTimestamp)) {
            holder.signYearTv.setVisibility(View.GONE);
        }

        String signDateStr;
        // Today and yesterday use the single signDayTv label and hide the year/date block; other
        // days show MM-dd in that block. Both text views get the same string below, whichever one
        // is visible.
        if(TimeHelper.isToday(timeStamp)) {
            holder.signYearDateRl.setVisibility(View.GONE);
            holder.signDayTv.setVisibility(View.VISIBLE);
            signDateStr = mContext.getString(R.string.today);
        } else if(TimeHelper.isYesterday(timeStamp)) {
            holder.signYearDateRl.setVisibility(View.GONE);
            holder.signDayTv.setVisibility(View.VISIBLE);
            signDateStr = mContext.getString(R.string.msg_time_yesterday);
        } else {
            holder.signYearDateRl.setVisibility(View.VISIBLE);
            holder.signDayTv.setVisibility(View.GONE);
            signDateStr = TimeHelper.getFormatTime(timeStamp, "MM-dd");
        }
        String weekDateStr = TimeHelper.getDisplayDayOfWeek(timeStamp, TimeHelper.ArrayType.WEEK_DAY_IDS);
        holder.signDateTv.setText(signDateStr);
        holder.signDayTv.setText(signDateStr);
        holder.signWeekTv.setText(weekDateStr);
        // Needed because rows are recycled: without it, a reused row would stack SignActionViews
        // from earlier positions.
        holder.containerLl.removeAllViews();
        SignActionView actionView = new SignActionView(mContext, info);
        int count = actionView.getItemCount();
        holder.containerLl.addView(actionView);

        // One group gets a 13dp top margin and more groups get none; left 28dp and right 24dp
        // apply in both cases. An empty record list also counts as 1.
        if(count == 1) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.containerLl.getLayoutParams();
            params.setMargins(DensityUtil.dip2px(28), DensityUtil.dip2px(13), DensityUtil.dip2px(24), 0);
            holder.containerLl.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.containerLl.getLayoutParams();
            params.setMargins(DensityUtil.dip2px(28), 0, DensityUtil.dip2px(24), 0);
            holder.containerLl.setLayoutParams(params);
        }

        // Only the first row gets top padding; the else branch clears padding a recycled first row
        // may carry.
        if(position == 0) {
            holder.rootLl.setPadding(0, _20dp, 0, 0);
        } else {
            holder.rootLl.setPadding(0, 0, 0, 0);
        }
        // The divider is hidden on the last row only.
        if(position == getCount() - 1) {
            holder.diverTv.setVisibility(View.GONE);
        } else {
            holder.diverTv.setVisibility(View.VISIBLE);
        }
    }

    class ViewHolder {
        LinearLayout rootLl;
        TextView signYearTv;
        TextView signDateTv;
        TextView signWeekTv;
        TextView signDayTv;
        TextView diverTv;
        LinearLayout containerLl;
        RelativeLayout signYearDateRl;
    }

    /**
     * Returns the backing list itself, so changes made through it reach the adapter without any
     * notifyDataSetChanged call.
     */
    public List<SignInfo> getmList() {
        return mList;
    }

    /**
     * Swaps the backing list without notifying, so the caller must call notifyDataSetChanged;
     * later setData and add calls then modify the passed list.
     */
    public void setmList(List<SignInfo> mList) {
        this.mList = mList;
    }
}
