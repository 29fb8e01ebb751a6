/*
 * Binds electronic message records to list rows and keeps them in the order the screen needs. A
 * fresh page is put at the head after rows with the same ids are removed, and an older page is
 * appended at the tail. It keeps the list passed to its constructor and changes that list
 * directly, calling notifyDataSetChanged after each change so the ListView redraws. Rows reuse
 * their views through ViewHolder.
 */
package com.prirator.android.mt.parent.activity.electronmessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.electronmessage.ElectronMsgResp;
import com.prirator.android.mt.parent.view.ListTagTextView;

import java.util.Iterator;
import java.util.List;

/**
 * <安抱电子留言adapter>
 * <p>
 */
public class ElectronMsgAdapter extends BaseAdapter {

    /**
     * The caller's list, kept by reference; every addition and removal happens on this object.
     */
    private List<ElectronMsgResp.ElectronMessage> mMsgRecords;
    private Context context;

    public ElectronMsgAdapter(Context context, List<ElectronMsgResp.ElectronMessage> mMsgRecords) {
        this.context = context;
        this.mMsgRecords = mMsgRecords;
    }

    @Override
    public int getCount() {
        return mMsgRecords.size();
    }

    @Override
    public ElectronMsgResp.ElectronMessage getItem(int position) {
        return mMsgRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted at the head.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout and caches its child views in the tag. A recycled row
        // reads them back and skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_common_anbao_electron_msg, null);
            holder = new ViewHolder();
            holder.msgTitle = convertView.findViewById(R.id.tv_record_title);
            holder.msgStatus = convertView.findViewById(R.id.tv_record_status);
            holder.msgTime = convertView.findViewById(R.id.tv_record_time);
            holder.msgContent = convertView.findViewById(R.id.tv_record_content);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // msgStatus 0 means unread and gets the highlighted background; any other value gets the
        // normal one.
        if(getItem(position).getMsgStatus() == 0){
            convertView.setBackgroundResource(R.drawable.selector_task_item_unread_bg);
        }else{
            convertView.setBackgroundResource(R.drawable.selector_task_item_background);
        }
        holder.msgTitle.setText(getItem(position).getMsgTitle());
        // msgMarks picks the tag colour and text: 0 unchecked, 1 checked, 2 overdue. Other values
        // set nothing.
        switch (getItem(position).getMsgMarks()){
            case 0:
                holder.msgStatus.setType(ListTagTextView.Type.ORANGE_FC6829);
                holder.msgStatus.setText(R.string.electron_msg_unchecked);
                break;
            case 1:
                holder.msgStatus.setType(ListTagTextView.Type.GREEN_4CBD71);
                holder.msgStatus.setText(R.string.electron_msg_checked);
                break;
            case 2:
                holder.msgStatus.setType(ListTagTextView.Type.GRAY_BCBBBB);
                holder.msgStatus.setText(R.string.electron_msg_overdue);
                break;
            default:
                break;
        }
        // Uses changeTime when it is non-null and non-empty, and falls back to senderTime
        // otherwise.
        if(getItem(position).getChangeTime() != null && getItem(position).getChangeTime().length() > 0){
            holder.msgTime.setText(getItem(position).getChangeTime());
        }else{
            holder.msgTime.setText(getItem(position).getSenderTime());
        }
        holder.msgContent.setText(getItem(position).getMsgContent());

        // The divider is hidden only under the last row.
        if(position!=mMsgRecords.size()-1){
            holder.line.setVisibility(View.VISIBLE);
        }else{
            holder.line.setVisibility(View.GONE);
        }
        return convertView;
    }

   /**
     * 下拉刷新 添加到头部
     */
    public void addToHead(List<ElectronMsgResp.ElectronMessage> resp) {
        // Null or empty input changes nothing and causes no redraw.
        if(GeneralUtils.isNotNullOrZeroSize(resp)){
            //移除重复
            for (ElectronMsgResp.ElectronMessage record : resp) {
                // Each incoming record removes every existing row with the same id before the
                // batch is inserted, so the newer copy wins. Example: [A, B, C] with [D, B]
                // becomes [A, C] and then [D, B, A, C].
                Iterator<ElectronMsgResp.ElectronMessage> it = mMsgRecords.iterator();
                while (it.hasNext()) {
                    if (it.next().getId().equals(record.getId())) {
                        it.remove();
                    }
                }
            }
            mMsgRecords.addAll(0,resp);
            notifyDataSetChanged();
        }
    }

    /**
     * 上拉加载更多时 添加到尾部
     */
    public void addToTail(List<ElectronMsgResp.ElectronMessage> resp) {
        if (GeneralUtils.isNotNullOrZeroSize(resp)) {
            mMsgRecords.addAll(resp);
            notifyDataSetChanged();
        }
    }

    /**
     * 已读数据修改
     */
    public void changeToRead(String itemId) {
        if(mMsgRecords != null && !mMsgRecords.isEmpty()){
            for(ElectronMsgResp.ElectronMessage electronMessage : mMsgRecords){
                // 0: 未读, 1: 已读
                if(electronMessage.getId().equals(itemId) && electronMessage.getMsgStatus() == 0){
                    // Only a matching row still at 0 is set to 1. notifyDataSetChanged runs even
                    // when no id matched.
                    electronMessage.setMsgStatus(1);
                }
            }
            notifyDataSetChanged();
        }
    }


    /**
     * 删除全部记录
     */
    public void removeAllRecord() {
        if (GeneralUtils.isNotNullOrZeroSize(mMsgRecords)) {
            // Because the list is shared by reference, this also empties the list the caller
            // passed in.
            mMsgRecords.clear();
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        TextView msgTitle;
        ListTagTextView msgStatus;
        TextView msgTime;
        TextView msgContent;
        View line;
    }

}
