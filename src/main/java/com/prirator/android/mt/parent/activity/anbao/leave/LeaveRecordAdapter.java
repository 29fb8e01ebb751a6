/*
 * Turns leave records into list rows. Each row shows the title, an unread or read background, a
 * coloured status tag, a relative update time, up to three lines of summary, and a divider except
 * on the last row. The list given to the constructor is kept and changed in place. addToHead,
 * addToTail and changeToRead each call notifyDataSetChanged after a change, so the ListView
 * redraws.
 */
package com.prirator.android.mt.parent.activity.anbao.leave;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.anbao.leave.LeaveRecResp;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.prirator.android.mt.parent.view.ListTagTextView;

import java.util.Iterator;
import java.util.List;

public class LeaveRecordAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list, kept without a copy and modified in place by the add and change methods.
     */
    private List<LeaveRecResp.LeaveRecord> records;

    public LeaveRecordAdapter(Context context, List<LeaveRecResp.LeaveRecord> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public LeaveRecResp.LeaveRecord getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position.
        return i;
    }

    /**
     * Caches a row's views in the view's tag, so recycled rows skip the findViewById calls.
     */
    class ViewHolder {
        TextView leaveTitle;
        TextView leaveTime;
        TextView leaveContent;
        ListTagTextView leaveStatus;
        View line;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_common_anbao_electron_msg, null);
            holder.leaveTitle = (TextView) view.findViewById(R.id.tv_record_title);
            holder.leaveContent = (TextView) view.findViewById(R.id.tv_record_content);
            holder.leaveStatus = (ListTagTextView) view.findViewById(R.id.tv_record_status);
            holder.leaveTime = (TextView) view.findViewById(R.id.tv_record_time);
            holder.line= (View)view.findViewById(R.id.line) ;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // 1. 标题显示
        holder.leaveTitle.setText(getItem(position).getTitle());
        // 2. 背景显示
        if (getItem(position).getIsRead() == 0) {// 未读
            // An isRead of 0 means unread; any other value gets the normal background.
            view.setBackgroundResource(R.drawable.selector_task_item_unread_bg);
        } else {
            view.setBackgroundResource(R.drawable.selector_task_item_background);
        }
        // 3. status 上色
        switch (getItem(position).getStatus()) {
            // Statuses 1 to 4 each set a colour and a text: 1 is orange, and 2, 3 and 4 are green.
            // Other values skip the tag update.
            case 1://待处理
                holder.leaveStatus.setType(ListTagTextView.Type.ORANGE_FC6829);
                holder.leaveStatus.setText(R.string.leave_un_deal);
                break;
            case 2://已受理
                holder.leaveStatus.setType(ListTagTextView.Type.GREEN_4CBD71);
                holder.leaveStatus.setText(R.string.leave_accept);
                break;
            case 3://不受理
                holder.leaveStatus.setType(ListTagTextView.Type.GREEN_4CBD71);
                holder.leaveStatus.setText(R.string.leave_denied);
                break;
            case 4://老师没有审批权限
                holder.leaveStatus.setType(ListTagTextView.Type.GREEN_4CBD71);
                holder.leaveStatus.setText(R.string.teacher_special_approve);
                break;
            default:
                break;
        }
        // 4. 时间显示 今天 昨天 x月xx日
        holder.leaveTime.setText(getUpdateTime(getItem(position).getUpdateTime()));
        // 5.1 设置行数
        holder.leaveContent.setMaxLines(3);//设置为三行
        // 5.2 内容显示
        holder.leaveContent.setText(getItem(position).getSummary());
        // 6、 设置分割线
        if(position!=records.size()-1){
            // The divider is hidden only on the last row. With 5 records, rows 0 to 3 show it and
            // row 4 hides it.
            holder.line.setVisibility(View.VISIBLE);
        }else{
            holder.line.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * 获取时间
     */
    private String getUpdateTime(long date) {
        String updateDateStr;
        // Today and yesterday become a label plus "HH:mm" with no space between them. Other dates
        // this year use "MM-dd HH:mm", and older ones use the full year form.
        if (TimeHelper.isToday(date)) {
            String sjc = TimeHelper.getFormatTime(date, "HH:mm");
            updateDateStr = context.getString(R.string.today) + sjc;
        } else if (TimeHelper.isYesterday(date)) {
            String sjc = TimeHelper.getFormatTime(date, "HH:mm");
            updateDateStr = context.getString(R.string.msg_time_yesterday) + sjc;
        } else if (TimeHelper.isThisYear(date)) {
            updateDateStr = TimeHelper.getFormatTime(date, "MM-dd HH:mm");
        } else {
            updateDateStr = TimeHelper.getFormatTime(date, "yyyy年MM月dd日 HH:mm");
        }
        return updateDateStr;
    }

    /**
     * 添加新纪录，并去重复
     */
    public void addToHead(List<LeaveRecResp.LeaveRecord> addData) {
        // 1. 非空检测
        if (GeneralUtils.isNotNullOrZeroSize(addData)) {
            // 2. 去现有重复项
            for (LeaveRecResp.LeaveRecord rec : addData) {
                // Each incoming record removes any existing record with the same leaveId. The
                // whole batch is then put at the front in its own order. Example: [A,B,C] plus
                // [D,B] gives [D,B,A,C]. Duplicates inside the incoming batch itself are kept.
                for (Iterator<LeaveRecResp.LeaveRecord> it = records.iterator(); it.hasNext(); ) {
                    if (it.next().getLeaveId().equals(rec.getLeaveId())) {
                        it.remove();
                    }
                }
            }
            // 3. 放到头
            records.addAll(0, addData);

            notifyDataSetChanged();
        }

    }

    /**
     * Appends in order without removing duplicates. It notifies only when the batch is not empty.
     */
    public void addToTail(List<LeaveRecResp.LeaveRecord> addData) {
        // 1. 非空检测
        if (GeneralUtils.isNotNullOrZeroSize(addData)) {
            // 2. 放到尾部
            records.addAll(addData);

            notifyDataSetChanged();
        }
    }

    /**
     * 修改跟随id未已读
     *
     * @param leaveId leave id
     */
    public void changeToRead(String leaveId) {

        if (records == null || records.isEmpty()) {
            // Returns early without notifying when there is nothing to update.
            return;
        }

        // Every record with a matching leaveId is checked, not just the first, and only those
        // still at 0 are set to 1. The list is redrawn even when nothing matched.
        for (LeaveRecResp.LeaveRecord rec : records) {
            if (rec.getLeaveId().equals(leaveId)) {
                if (rec.getIsRead() == 0) {
                    rec.setIsRead(1);
                }
            }
        }
        notifyDataSetChanged();
    }

}
