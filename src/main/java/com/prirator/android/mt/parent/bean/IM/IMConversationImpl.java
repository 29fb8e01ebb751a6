package com.prirator.android.mt.parent.bean.IM;

import android.text.Spannable;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.MTGroup;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMConversation;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMModel;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMConversationImpl implements IMConversation {

    private ConversationData data;

    private IMModel model;

    private int unReadCount = 0;


    private boolean fetched;

    private Map<String, Object> attrs = new HashMap<>();

    private List listMessage = new ArrayList();


    public IMConversationImpl(ConversationData data, IMModel model){
        this.data = data;
        this.model = model;
    }

    @Override
    public ConversationData getData() {
        return data;
    }

    /**
     * 设置会话数据
     * @param data
     */
    @Override
    public void setData(ConversationData data) {
        this.data = data;
    }


    @Override
    public String getDisplayName() {
        String displayName = null;
        if(data.isPerson() && model.getFriendGroups() != null) {
            UserBase user = model.getUser(data.getContactId());
            if (user != null) {
                displayName = user.getDisplayName();
            }
        }else if (!data.isSystem()){
            displayName = data.getContactName();
            if (displayName != null) {
                displayName.trim().length();
            }
        }else if (data.isSystem()){
            displayName = "验证消息";
        }
        if (displayName == null || displayName.length() == 0) {
            displayName = data.getContactName();
        }
        return displayName;
    }

    @Override
    public Spannable getDisplayMsg() {
        //暂笃定是好友申请的对象。即所有的通知类型为好友申请的，其通知具体内容是以AddFriendnofity.class  解析的
        if(data.isSystem()){
            AddFriendNotify notify = JSONObject.parseObject(data.getNotify(), AddFriendNotify.class);
            model.getUser(notify.getSrcUserId());
            return null;
        }else {
            return null;
        }
    }

    @Override
    public boolean matches(Messages.RecentContactType type, String userId) {
        return getType() == type && data.getContactId().equals(userId);
    }




    /**
     * 新增消息未读数量
     */
    @Override
    public void inrcUnread() {
        this.unReadCount++;
    }

    /**
     * 重置未读数量
     */
    @Override
    public void resetUnread() {
        this.unReadCount = 0;
    }

    /**
     * 获取时间戳
     *
     * @return 时间戳
     */
    @Override
    public long getTimestamp() {
        return data.getTimestamp();
    }

    @Override
    public boolean fetched() {
        return fetched;
    }

    @Override
    public void setFetched(boolean fetched) {
        this.fetched = fetched;
    }

    @Override
    public int compareTo(IMConversation another) {
        long anotherTimeStamp = another.getData().isSystem() ? Long.MAX_VALUE : another.getTimestamp();
        long thisTimeStamp = this.getData().isSystem() ? Long.MAX_VALUE : this.getTimestamp();
        return compare(anotherTimeStamp, thisTimeStamp);
    }

    @Override
    public String getFormatDate() {
        return "";
    }

    @Override
    public String getUnreadCount() {
        if (unReadCount > 99) {
            return "99+";
        }
        return String.valueOf(unReadCount);
    }

    /**
     * 检查是否有未读数量
     *
     * @return true表示有未读数量
     */
    @Override
    public boolean hasUnread() {
        return unReadCount > 0 ;
    }

    @Override
    public void addAttr(String name, Object value) {
        attrs.put(name, value);
    }

    @Override
    public <T> T getAttr(String name) {
        return (T) attrs.get(name);
    }

    @Override
    public void clearAttr() {
        attrs.clear();
    }

    @Override
    public List getListMessage(){
        return listMessage;
    }
    @Override
    public void clearListMessage(){
        listMessage.clear();
    }


    @Override
    public Messages.RecentContactType getType() {
        return data.getType();
    }

    @Override
    public String getTitleName() {
        String name = "";
        if(data.isSystem()){
            name = "系统消息";
        }else if(data.isPerson()){
            UserBase userBase = model.getUser(data.getContactId());
            name = userBase.getDisplayName();
        }else if(data.isGroup()){
            MTGroup group = model.getGroup(data.getContactId());
            if(group!=null){
                name = group.getGroupName();
            }
        }
        return name;
    }

    @Override
    public String getContactId() {
        return data.getContactId();
    }


    private static int compare(long x, long y) {
        return x < y ? -1 : (x == y ? 0 : 1);
    }
}
