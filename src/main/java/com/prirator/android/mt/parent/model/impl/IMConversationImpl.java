package com.prirator.android.mt.parent.model.impl;

import android.text.Spannable;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendNotify;
import com.prirator.android.components.mt.sdk.android.service.pojo.group.MTGroup;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.model.IMConversation;
import com.prirator.android.mt.parent.model.IMModel;
import com.prirator.android.mt.parent.util.ChatTimeUtil;
import com.prirator.android.mt.parent.util.GIFSpannableUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMConversationImpl implements IMConversation {

  private ConversationData data;
  private boolean fetched;
  private int unReadCount = 0;
  private Map<String, Object> attrs = new HashMap<String, Object>();
  private IMModel model;
  private List listMessage = new ArrayList();

  public IMConversationImpl(ConversationData data, IMModel model) {
    this.data = data;
    this.model = model;
  }

  @Override
  public ConversationData getData() {
    return data;
  }

  @Override
  public void setData(ConversationData data) {
    this.data = data;
  }

  @Override
  public String getDisplayName() {
    // 个人会话显示好友名，群/讨论组回退到群名，系统会话显示验证消息
    String displayName = null;
    // A person whose friend groups are not loaded falls into the else branch. If that person's
    // contact name is blank, the name is looked up as a discussion.
    if (data.isPerson() && model.getFriendGroups() != null) {
      UserBase user = model.getUser(data.getContactId());
      if (user != null) {
        displayName = user.getDisplayName();
      }
    } else {
      if (!data.isSystem()) {
        displayName = data.getContactName();
        if (displayName == null || displayName.trim().length() == 0) {
          MTGroup group;
          if (data.isGroup()) {
            group = MTApplication.getModel().getGroup(data.getContactId());
          } else {
            group = MTApplication.getModel().getDiscussion(data.getContactId());
          }
          if (group != null) {
            displayName = group.getDisplayName();
          }
        }
      } else if (data.isSystem()) {
        displayName = "验证消息";
      }
    }


    // This is the last fallback, so the result is null or empty whenever the contact name is.
    if (displayName == null || displayName.length() == 0) {
      displayName = data.getContactName();
    }
    return displayName;
  }

  @Override
  public Spannable getDisplayMsg() {
    Spannable span;
    if (data.isSystem()) {
      // System conversations are shown as a friend invitation built from the source user in the
      // notify JSON.
      AddFriendNotify notify = JSONObject.parseObject(data.getNotify(), AddFriendNotify.class);
      UserBase user = model.getUser(notify.getSrcUserId());
      span = GIFSpannableUtil.buildEmotion(user.getDisplayName() + "邀请你加好友");
    } else {
      span = GIFSpannableUtil.buildEmotion(data.getMsg());
    }
    return span;
  }

  @Override
  public boolean matches(Messages.RecentContactType recentType, String id) {
    // Both type and contact id must match, and a null id never matches.
    return this.getType() == recentType && data.getContactId().equals(id);
  }

  @Override
  public void inrcUnread() {
    // The count has no upper bound, and only the label is capped.
    this.unReadCount++;
  }

  @Override
  public void resetUnread() {
    unReadCount = 0;
  }

  @Override
  public String getFormatDate() {
    return ChatTimeUtil.getDisplayTime(getTimestamp(), false);
  }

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
    // Arguments are swapped so newer conversations sort first, and system ones count as
    // Long.MAX_VALUE so they lead. For example, if this has timestamp 200 and another has 100,
    // compare(100, 200) gives -1 and this sorts first.
    return compare(another.getData().isSystem() ? Long.MAX_VALUE : another.getTimestamp(), getData().isSystem() ? Long.MAX_VALUE : getTimestamp());
  }

  /**
   * Returns -1, 0 or 1, the same ordering as Long.compare.
   */
  private static int compare(long lhs, long rhs) {
    return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
  }

  @Override
  public String getUnreadCount() {
    // 99 unread shows "99", and 100 or more shows "99+".
    return unReadCount > 99 ? "99+" : String.valueOf(unReadCount);
  }

  @Override
  public boolean hasUnread() {
    return unReadCount > 0;
  }

  @Override
  public void addAttr(String key, Object val) {
    attrs.put(key, val);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getAttr(String key) {
    // A missing key gives null. A wrong T fails with ClassCastException at the caller's
    // assignment, not here.
    return (T) attrs.get(key);
  }

  @Override
  public void clearAttr() {
    attrs.clear();
  }

  @Override
  public List getListMessage() {
    // Returns the raw list itself, so clearListMessage also empties what callers hold.
    return listMessage;
  }

  @Override
  public void clearListMessage() {
    listMessage.clear();
  }

  @Override
  public Messages.RecentContactType getType() {
    return data.getType();
  }

  @Override
  public String getTitleName() {
    String title = "";
    if (data.isSystem()) {
      title = "系统消息";
    } else {
      if (data.isPerson()) {
        UserBase user = model.getUser(data.getContactId());
        title = user.getDisplayName();
      } else if (data.isGroup()) {
        MTGroup group = model.getGroup(data.getContactId());
        if (group != null) {
          title = group.getGroupName();
        }
      }
    }
    return title;
  }

  @Override
  public String getContactId() {
    return data.getContactId();
  }
}
