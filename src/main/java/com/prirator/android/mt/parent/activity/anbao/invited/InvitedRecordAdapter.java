/*
 * Supplies the rows of the invitation list from a caller-owned mutable list of records. Each row
 * shows the title, a background that depends on the read flag, a coloured status tag, a relative
 * update time, and the summary with the access code highlighted. The activity changes the list
 * only through addToHead (which drops duplicates by accessId), addToTail, changeToRead and
 * removeAllRecord. Each of these calls notifyDataSetChanged when it changes anything.
 */
package com.prirator.android.mt.parent.activity.anbao.invited;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.anbao.invited.InvitedRecResp;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.prirator.android.mt.parent.view.ListTagTextView;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class InvitedRecordAdapter extends BaseAdapter{

    private Context context;
    /**
     * The same list object passed by the activity, changed in place by the mutators below, so it
     * must be modifiable.
     */
    private List<InvitedRecResp.InvitedRecord> records;

    public InvitedRecordAdapter(Context context, List<InvitedRecResp.InvitedRecord> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public InvitedRecResp.InvitedRecord getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position and is not stable across inserts at the head.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView;
        final ViewHolder holder;
        // Views are inflated and looked up once per recycled row and cached in the tag. Every
        // field set below must be set in both branches of each condition, or a reused row keeps
        // old values.
        if(convertView == null) {
            holder = new ViewHolder();
            itemView = LayoutInflater.from(context).inflate(R.layout.item_common_anbao_electron_msg, null);
            holder.invitedTitle = (TextView) itemView.findViewById(R.id.tv_record_title);
            holder.invitedContent = (TextView) itemView.findViewById(R.id.tv_record_content);
            holder.invitedStatus = (ListTagTextView) itemView.findViewById(R.id.tv_record_status);
            holder.invitedTime = (TextView) itemView.findViewById(R.id.tv_record_time);
            holder.line = (View) itemView.findViewById(R.id.line);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        InvitedRecResp.InvitedRecord item = getItem(position);

        holder.invitedTitle.setText(item.getTitle());

        // 0 为未读
        if(getItem(position).getIsRead() == 0) {
            itemView.setBackgroundResource(R.drawable.selector_task_item_unread_bg);
        } else {
            itemView.setBackgroundResource(R.drawable.selector_task_item_background);
        }

        // Status codes 1 to 6 each set a tag colour and text. Codes 4 and 5 share the same text.
        switch (item.getStatus()) {
            // 待处理
            case 1:
                holder.invitedStatus.setType(ListTagTextView.Type.ORANGE_FC6829);
                holder.invitedStatus.setText(R.string.invite_un_deal);
                break;
            // 已通过
            case 2:
                holder.invitedStatus.setType(ListTagTextView.Type.GREEN_4CBD71);
                holder.invitedStatus.setText(R.string.invite_accept);
                break;
            case 3:
                holder.invitedStatus.setType(ListTagTextView.Type.GREEN_4CBD71);
                holder.invitedStatus.setText(R.string.invite_denied);
                break;
            case 4:
                holder.invitedStatus.setType(ListTagTextView.Type.GREEN_4CBD71);
                holder.invitedStatus.setText(R.string.invite_arrived);
                break;
            case 5:
                holder.invitedStatus.setType(ListTagTextView.Type.GREEN_4CBD71);
                holder.invitedStatus.setText(R.string.invite_arrived);
                break;
            case 6:
                holder.invitedStatus.setType(ListTagTextView.Type.GREEN_4CBD71);
                holder.invitedStatus.setText(R.string.invite_over_time);
                break;
        }

        holder.invitedTime.setText(getUpdateTime(item.getUpdateTime()));

        // A null or empty access code becomes "", so the concatenation never prints "null" and
        // getSpannableTextColor skips the highlight. For example, code "AB12" and summary "visit"
        // give "AB12visit" with characters 0 to 4 coloured.
        String accessCode = item.getAccessCode();
        if(GeneralUtils.isNullOrEmpty(accessCode)) {
            accessCode = "";
        }
        holder.invitedContent.setText(getSpannableTextColor(accessCode + item.getSummary(), accessCode));
        // 如果是最底下那项，处理分割线
        if(position == getCount() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        return itemView;
    }


    /**
     * Chooses the format by age. Today and yesterday get a word prefix plus HH:mm, earlier dates
     * this year get MM-dd HH:mm, and older dates get a pattern that includes the year.
     */
    private String getUpdateTime(long updateTime) {
        if(TimeHelper.isToday(updateTime)){
            return context.getString(R.string.today) + TimeHelper.getFormatTime(updateTime, "HH:mm");
        } else if(TimeHelper.isYesterday(updateTime)){
            return context.getString(R.string.msg_time_yesterday) + TimeHelper.getFormatTime(updateTime, "HH:mm");
        } else if(TimeHelper.isThisYear(updateTime)){
            return TimeHelper.getFormatTime(updateTime, "MM-dd HH:mm");
        } else {
            return TimeHelper.getFormatTime(updateTime, "yyyy\u5e74MM\u6708dd\u65e5 HH:mm");
        }
    }

    public void addToHead(List<InvitedRecResp.InvitedRecord> data) {
        if(GeneralUtils.isNotNullOrZeroSize(data)){
            //请求完后，删除本地可能存在的相同记录
            for(InvitedRecResp.InvitedRecord newRecord : data){
                Iterator<InvitedRecResp.InvitedRecord> iterator = records.iterator();
                while(iterator.hasNext()){
                    InvitedRecResp.InvitedRecord localRecord = iterator.next();
                    if(localRecord.getAccessId().equals(newRecord.getAccessId())){
                        iterator.remove();
                        break;
                    }
                }
            }
            records.addAll(0,data);
            notifyDataSetChanged();
        }
    }

    public void addToTail(List<InvitedRecResp.InvitedRecord> data) {
        if(GeneralUtils.isNotNullOrZeroSize(data)){
            // Appends as-is, so a record already in the list can appear twice.
            records.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void changeToRead(String changeAccessId) {
        if(records == null || records.isEmpty()) {
            return;
        }
        // Every record with a matching accessId is checked, and only a 0 flag becomes 1. If
        // nothing matches, the list is unchanged but still redrawn.
        for(InvitedRecResp.InvitedRecord record : records) {
            if(record.getAccessId().equals(changeAccessId)) {
                if(record.getIsRead() == 0) {
                    record.setIsRead(1);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void removeAllRecord(){
        if(GeneralUtils.isNotNullOrZeroSize(records)){
            records.clear();
            notifyDataSetChanged();
        }
    }

    class ViewHolder{
        TextView invitedTitle, invitedTime, invitedContent;
        ListTagTextView invitedStatus;
        View line;
    }


    /**
     * Colours only the first occurrence of tKey with the app's main colour. With
     * SPAN_EXCLUSIVE_INCLUSIVE, text inserted right after the span would also take the colour. An
     * empty key or one not found returns the plain text.
     */
    public SpannableStringBuilder getSpannableTextColor(String str,String tKey){
        SpannableStringBuilder ssb  =   new SpannableStringBuilder(str);
        if(!StringUtils.isEmpty(tKey)&&str.contains(tKey)){
            int index   =   str.indexOf(tKey);
            int endIndex    =   tKey.length()+index;
            ssb  .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.app_main_color)),index,endIndex,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return  ssb;
    }


}
