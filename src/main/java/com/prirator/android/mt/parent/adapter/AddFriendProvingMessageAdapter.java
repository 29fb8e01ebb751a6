/*
 * Lists friend-request notifications stored as conversation data, newest first. Each row parses
 * the notify JSON and shows the request message, the sender's nickname and the time, plus a date
 * header that is hidden when the previous row falls on the same day. The reply state comes from an
 * attribute on the current conversation, keyed by the sender's user name. While a request is
 * unanswered, tapping agree sends the answer through the SDK service, sets the attribute, and
 * replaces the list's adapter with one built from reloaded data.
 */
package com.prirator.android.mt.parent.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendAnswer;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.R;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 消息fragment页，添加好友验证消息适配器
 * 
 */
public class AddFriendProvingMessageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Raw list of ConversationData in stored order; rows read it back to front.
     */
    private List showMessageList;
    private Activity activity;
    // 标记列表的引用。 刷新列表时进行处理
    private ListView lvAddFriendMessage;

    public AddFriendProvingMessageAdapter(Activity activity, List showMessageList, ListView lvAddFriendMessage) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.showMessageList = showMessageList;
        this.lvAddFriendMessage = lvAddFriendMessage;
    }

    @Override
    public int getCount() {
        return showMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than the row's data.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder = new ViewHolder();
        // A new row is inflated on every call and convertView is ignored, so no state carries over
        // between rows.
        view = inflater.inflate(R.layout.item_add_friend_proving_message, null);
        // 列表倒序显示，取出对应的ConversationData对象
        ConversationData currentData = (ConversationData) showMessageList.get(showMessageList.size() - 1 - position);
        // The ext field is cut after its last closing brace before parsing, so trailing text is
        // dropped, for example {"message":"hi"}abc becomes {"message":"hi"}. It must hold a JSON
        // object with a message key.
        holder.currentNotify = JSONObject.parseObject(currentData.getNotify(), AddFriendNotify.class);
        // 备注信息（验证信息）
        String extMessage =
                JSONObject.parseObject(holder.currentNotify.getExt()
                        .substring(0, holder.currentNotify.getExt().lastIndexOf("}") + 1)).getString("message");
        TextView tvExtMessage = (TextView) view.findViewById(R.id.tv_ext_message);
        tvExtMessage.setText(extMessage);
        // 昵称
        UserBase userBase = MTApplication.getModel().getUser(holder.currentNotify.getSrcUserId());
        TextView tvNickName = (TextView) view.findViewById(R.id.tv_nick_name);
        tvNickName.setText(userBase.getUserNickName());
        TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
        View vLine = view.findViewById(R.id.v_line);
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        // Dates are compared as yyyy-MM-dd strings in the default time zone, so a request from
        // earlier today shows the today label instead of a date.
        Date systemDate = new Date();
        long currentTime = holder.currentNotify.getTimestamp();
        Date currentDate = new Date(currentTime);
        tvTime.setText(sdfTime.format(currentDate));
        // 比较当前时间是否为系统时间
        if (sdfDate.format(systemDate).equals(sdfDate.format(currentDate))) {
            tvDate.setText(R.string.add_friend_proving_message_today);
        } else {
            tvDate.setText(sdfDate.format(currentDate));
        }
        // 与上一条显示的消息时间比较，判断是否需要显示日期
        if (position != 0) {
            // Position 0 always keeps its date. For other rows the previously displayed row is one
            // index higher: with size 5, position 2 reads index 2 and compares with index 3 (5 -
            // 2).
            ConversationData lastData = (ConversationData) showMessageList.get(showMessageList.size() - position);
            AddFriendNotify lastNotify = JSONObject.parseObject(lastData.getNotify(), AddFriendNotify.class);
            long lastTime = lastNotify.getTimestamp();
            Date lastDate = new Date(lastTime);
            if (sdfDate.format(currentDate).equals(sdfDate.format(lastDate))) {
                tvDate.setVisibility(View.GONE);
                vLine.setVisibility(View.GONE);
            } else {
                tvDate.setVisibility(View.VISIBLE);
                vLine.setVisibility(View.VISIBLE);
            }
        }
        // 同意与已经同意
        holder.tvAgree = (TextView) view.findViewById(R.id.tv_agree);
        // 是否已经回复，
        holder.attr = (String) MTApplication.getModel().getCurrentConversation().getAttr(holder.currentNotify.getSrcUserName());
        // A null attribute means the request is not yet answered. Values other than agree or
        // refuse leave the button as it was inflated.
        if (holder.attr == null) {
            holder.tvAgree.setBackgroundResource(R.drawable.common_bt_gray_pressed);
            holder.tvAgree.setText(R.string.add_friend_agree);
            holder.tvAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddFriendAnswer addFriendAnswer = new AddFriendAnswer();
                    addFriendAnswer.setSrcFriendGroupId(holder.currentNotify.getSrcFriendGroupId());
                    addFriendAnswer.setExt(holder.currentNotify.getExt());
                    addFriendAnswer.setSrcFriendUserId(holder.currentNotify.getSrcUserId());
                    addFriendAnswer.setSvrMsgId(holder.currentNotify.getSvrMsgId());
                    // Every accepted request uses the same fixed self group id string.
                    addFriendAnswer.setSelfFriendGroupId("J4ruyYXpC9w");
                    addFriendAnswer.setAnswer(Messages.FriendAnswer.AGREE);
                    // If the send fails, the error is logged and the method returns before the
                    // attribute is recorded, so the row can still be answered.
                    try {
                        // 发送agree消息给服务器
                        MtSdkServiceManager.getSdkService().asyncAddFriendAnswer(JSONObject.toJSONString(addFriendAnswer));
                    } catch (Exception e) {
                        Log.e("AddFriendProvingMessage", "asyncAddFriendAnswer failed", e);
                        return;
                    }
                    // 更新会话的扩展属性
                    MTApplication.getModel().getCurrentConversation().addAttr(holder.currentNotify.getSrcUserName(), "agree");
                    // 更新数据源
                    showMessageList = MTApplication.getModel()
                            .getConversationMessageList(null, MTApplication.getModel().getUserId());
                    // 重新匹配界面适配器
                    AddFriendProvingMessageAdapter addAdapter =
                            new AddFriendProvingMessageAdapter(activity, showMessageList, lvAddFriendMessage);
                    // A new adapter replaces this one instead of a change notification, so every
                    // row is rebuilt from the reloaded list.
                    lvAddFriendMessage.setAdapter(addAdapter);
                }
            });
        } else if ("agree".equals(holder.attr)) {
            holder.tvAgree.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.tvAgree.setTextColor(Color.parseColor("#9da49f"));
            holder.tvAgree.setText(R.string.has_agree);
        } else if ("refuse".equals(holder.attr)) {
            holder.tvAgree.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.tvAgree.setTextColor(Color.parseColor("#9da49f"));
            holder.tvAgree.setText(R.string.has_refuse);
        }
        return view;
    }

    /**
     * 内部View组件
     */
    class ViewHolder {
        AddFriendNotify currentNotify; // 添加好友通知消息对象
        TextView tvAgree; // 同意按钮，或已添加
        String attr; // 会话的扩展属性，表示是否已经回复（agree，refuse）
    }

}
