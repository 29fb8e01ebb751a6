/*
 * Shows the messages of the model's current conversation as a list in which each message takes two
 * rows: an even row carrying its timestamp, followed by an odd row carrying the MessageData.
 * getCount and getItem read the list from MTApplication.getModel() on every call instead of
 * holding a copy, so the rows follow the model directly. getView tells the two kinds apart by type
 * and hides a time row that lies within a minute of the previous message's time. For a message row
 * it picks a layout by content kind and sender, then fills the content, the send status of the
 * user's own messages, the sender name in group chats, and the avatar.
 */
package com.prirator.android.mt.parent.adapter;

import android.content.Context;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageMeta;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.biz.ChatActionService;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMConversation;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMModel;
import com.prirator.android.mt.parent.util.ChatTimeUtil;
import com.prirator.android.mt.parent.util.GIFSpannableUtil;
import com.prirator.android.mt.parent.util.ImgLoaderUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.List;

/**
 * 聊天item样式适配
 */
public class ChatItemAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private static ChatItemAdapter instance = null;
    private ChatActionService actionService;

    /**
     * 构造方法
     */
    private ChatItemAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * 获取实例
     */
    public static ChatItemAdapter getInstance(Context context) {
        return null != instance ? instance : new ChatItemAdapter(context);
    }

    public void setActionService(ChatActionService actionService) {
        this.actionService = actionService;
    }

    @Override
    public int getCount() {
        List<MessageData> data = null;
        IMModel model = MTApplication.getModel();
        if (model != null) {
            IMConversation current = model.getCurrentConversation();
            data = model.getConversationMessageList(current.getType(), current.getContactId());
        }
        // Two rows per message, so 3 messages give 6 rows; with no model the count is 0. When a
        // model exists, its current conversation is used without a null check.
        return data == null ? 0 : data.size() * 2;
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        List<MessageData> data = null;
        IMModel model = MTApplication.getModel();
        if (model != null) {
            IMConversation current = model.getCurrentConversation();
            data = model.getConversationMessageList(current.getType(), current.getContactId());
        }
        
        // 偶数位置为时间，奇数位置为消息
        if (data != null) {
            // Row to message: row 4 maps to data.get(2).getTimestamp(), and row 5 to (5 + 1) / 2 -
            // 1 = 2, the same message, so each timestamp row sits directly above its message.
            item = position % 2 == 0 ? data.get(position / 2).getTimestamp() : data.get((position + 1) / 2 - 1);
        }
        // Null when there is no model or no message list; getView then returns null for the row.
        return data == null || position >= data.size() * 2 ? null : item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Object value = getItem(position);
        View view = null;
        if (value == null) {
            return null;
        }
        // Time rows are recognised by the boxed Long that getItem returns for even positions. The
        // view is still inflated when the time is hidden, so the row exists with its text GONE.
        if (value instanceof Long) {
            view = this.layoutInflater.inflate(R.layout.item_chat_time, parent, false);
            TextView timeText = (TextView) view.findViewById(R.id.chat_time_text);
            long timestamp = (Long) value;
            if(combined(position, timestamp)) {
                timeText.setVisibility(TextView.GONE);
            } else {
                timeText.setText(ChatTimeUtil.getDisplayTime(timestamp, true));
            }
            return view;
        }
        MessageData data = (MessageData) value;
        
        TextView contentText;
        // A message is the user's own when its sender id equals the model's user id. This decides
        // the layout side, the status icons and which profile supplies the avatar.
        boolean isSelf = data.getFromUserId().equals(MTApplication.getModel().getUserId());
        MessageMeta meta = data.getMsgMeta();

        int layout = getLayout(meta, isSelf);
        // getLayout returns -1 for any message that is not text, picture or audio, file messages
        // included. Such rows get an empty plain View and skip all the filling below.
        if (-1 == layout) {
            return new View(parent.getContext());
        } else {
            view = layoutInflater.inflate(layout, parent, false);
        }

        if (meta.isText()) {
            processText(view, data);
        } else if (meta.isAudio()) {
            processAudio(view, data);
        } else if (meta.isFile()) {

        } else if (meta.isPic()) {
            processPic(view, data);
        }

        // Only own messages get send-status indicators, so status is filled for them alone.
        if (isSelf) {
            processStatus(view, data);
        }
        
        //如果是群里 且不是自己 则显示群成员名
        if (!isSelf && data.getContactType() != 0L) {
            contentText = (TextView) view.findViewById(R.id.chat_group_name);
            UserBase userBase = MTApplication.getModel().getUser(data.getFromUserId());
            if (userBase.isInfoComplete()) {
                contentText.setText(userBase.getDisplayName());
            } else {
                contentText.setText(data.getFromUserName());
            }
        }
        
        //头像
        ImageView imageView = (ImageView) view.findViewById(R.id.img_chat_thumbnail);
        UserBase userBase = null;
        if (isSelf) {
            userBase = MTApplication.getModel().getAccount();
        } else {
            userBase = MTApplication.getModel().getUser(data.getFromUserId());
        }
        // The avatar is fetched only for a known, complete profile whose head type is not SYSTEM,
        // and the download URL comes from a synchronous call to the SDK service. A RemoteException
        // is printed and leaves the layout's own image; every other case shows the default head
        // drawable.
        if (userBase != null && userBase.isInfoComplete() && userBase.getUserHeadType() != Messages.HeadType.SYSTEM) {
          try {
            String imageURL = MtSdkServiceManager.getSdkService().syncGetHeadImageDownloadURL(userBase.getUserHeadId());
            ImgLoaderUtil.load(imageURL, imageView, true);
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        } else {
            imageView.setImageResource(R.drawable.common_default_head_sculpture_students);
        }
        return view;
    }

    /**
     * 处理发送状态
     */
    private void processStatus(View convertView, MessageData data) {
        
        // SEND_FAIL shows the fail icon, hides the pending one and registers this view and message
        // with actionService, which is also made the click listener, so a tap can act on that
        // message. PRE_SEND and SEND_SUCCESSFUL only set visibility, and any other status leaves
        // the icons as inflated.
        switch (data.getSendStatus()) {
        case SEND_FAIL:
            View failView = convertView.findViewById(R.id.chat_status_fail);
            failView.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.chat_status_pre).setVisibility(View.GONE);;
            
            actionService.addFailAction(failView, data);
            failView.setOnClickListener(actionService);
            break;
        case PRE_SEND:
            convertView.findViewById(R.id.chat_status_fail).setVisibility(View.GONE);;
            convertView.findViewById(R.id.chat_status_pre).setVisibility(View.VISIBLE);;
            break;
        case SEND_SUCCESSFUL:
            convertView.findViewById(R.id.chat_status_fail).setVisibility(View.GONE);;
            convertView.findViewById(R.id.chat_status_pre).setVisibility(View.GONE);;
            break;
        }
    }
    
    /**
     * 处理图片
     */
    private void processPic(View convertView, MessageData data) {
        // Uses the first multimedia descriptor only. A local file, when present, is shown through
        // its file URI; otherwise the download URL is fetched by file id, and on RemoteException
        // the URL stays null and is handed to the loader as is.
        MessageMeta.MultiMediaDescriptor md = data.getMsgMeta().getCustomMeta().getMultiMedias().get(0);
        String imageURL = null;
        if (md.getFile() != null) {
            imageURL = ImgLoaderUtil.getFileURI(md.getFile());
        } else {
            try {
                imageURL = MtSdkServiceManager.getSdkService().syncGetChatImageDownloadURL(md.getFileId());
            } catch (RemoteException e) {
            }
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.chat_msg_img);
        ImgLoaderUtil.load(imageURL, imageView, true);
    }
    
    /**
     * 处理音频
     */
    private void processAudio(View convertView, MessageData data) {
        TextView msgAudio = (TextView) convertView.findViewById(R.id.chat_msg_audio);
        MessageMeta.MultiMediaDescriptor md = data.getMsgMeta().getCustomMeta().getMultiMedias().get(0);
        // Shows the duration followed by a double quote mark, so a getSecond value of 12 displays
        // as 12".
        msgAudio.setText(md.getSecond() + "\"");
    }
    
    /**
     * 处理文本
     */
    private void processText(View convertView, MessageData data) {
        TextView chat = (TextView) convertView.findViewById(R.id.chat_msg_text);
        if (null != data) {
            // GIFSpannableUtil.buildEmotion turns the message into display text with its emotions,
            // and the EDITABLE buffer type makes the TextView hold it as an Editable.
            chat.setText(GIFSpannableUtil.buildEmotion(data), TextView.BufferType.EDITABLE);
        }

    }
    
    
    /**
     * 获取样式
     */
    public int getLayout(MessageMeta data, boolean isSelf) {
        // Picks one of six layouts from content kind and sender side, checking text, then picture,
        // then audio; -1 means no layout fits.
        int layout = -1;
        if (data.isText()) {
            if (isSelf) {
                layout = R.layout.item_chat_self_text;
            } else {
                layout = R.layout.item_chat_friend_text;
            }
        } else if (data.isPic()) {
            if (isSelf) {
                layout = R.layout.item_chat_self_img;
            } else {
                layout = R.layout.item_chat_friend_img;
            }
        } else if (data.isAudio()) {
            if (isSelf) {
                layout = R.layout.item_chat_self_audio;
            } else {
                layout = R.layout.item_chat_friend_audio;
            }
        } else if (data.isFile()) {
            
        }
        
        return layout;
    }
    
    /**
     * 判断time是否需要隐藏
     */
    private boolean combined(int position, long timestamp) {
        boolean result = false;
        
        // position - 2 is the previous message's time row. Timestamps 45 000 ms apart differ by at
        // most 60 000, so the header is hidden. Each message is compared only with the one before
        // it, so in a run of messages 50 s apart every header after the first stays hidden. Row 0
        // has no predecessor and always shows its time.
        int prevPosition = position - 2;
        if (prevPosition >= 0) {
            long prevTimestamp = (Long) getItem(prevPosition);
            result = Math.abs(timestamp - prevTimestamp) <= 60 * 1000;
        }
        
        return result;
    }
    
}
