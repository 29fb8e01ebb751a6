package com.prirator.android.mt.parent.adapter;

import android.content.Context;
import android.os.RemoteException;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMConversation;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMModel;
import com.prirator.android.mt.parent.util.ImgLoaderUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * Holds no data of its own. Count and items are read from the application model on every call.
 */
public class ConversationListAdapter extends BaseAdapter {

    private static ConversationListAdapter instance = null;
    private LayoutInflater layoutInflater;

    private ConversationListAdapter(Context _context) {
        this.layoutInflater = LayoutInflater.from(_context);
    }

    public static ConversationListAdapter getInstance(Context _context) {
        return instance == null ? new ConversationListAdapter(_context) : instance;
    }

    @Override
    public int getCount() {
        IMModel model = MTApplication.getModel();
        // Without a model, the list is empty.
        return model == null ? 0 : model.getConversations().size();
    }

    @Override
    public Object getItem(int _position) {
        IMModel model = MTApplication.getModel();
        // A missing model or an out-of-range position gives null instead of throwing. getView then
        // leaves the row as it is.
        return model == null ? null : _position < model.getConversations().size() ? model.getConversations().get(_position) : null;
    }

    @Override
    public long getItemId(int _position) {
        return _position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 1 获取当前条目组件
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_conversation, parent, false);
            // 2 将组件放入Holder
            ImageView img = (ImageView) convertView.findViewById(R.id.img_conversation_thumbnail);
            TextView name = (TextView) convertView.findViewById(R.id.text_conversation_layout_name);
            TextView time = (TextView) convertView.findViewById(R.id.text_conversation_layout_time);
            TextView count = (TextView) convertView.findViewById(R.id.text_conversation_layout_count);
            TextView msg = (TextView) convertView.findViewById(R.id.text_conversation_layout_msg);

            // The holder is built once for each inflated row and then reused from the tag.
            convertView.setTag(new ViewsHolder(name, count, time, msg, img));
        }

        // 3 获取用来显示内容的组件
        ViewsHolder holder = (ViewsHolder) convertView.getTag();

        // 4 往上面设置内容
        IMConversation itemData = (IMConversation) getItem(position);
        // All four fields are filled only when both the item and the holder are present.
        if (itemData != null && holder != null) {
            processName(holder, itemData);
            processMsg(holder, itemData);
            processTime(holder, itemData);
            processImg(holder, itemData);
        }

        return convertView;
    }

    /**
     * 设置头像
     * 
     * @param _holder
     * @param _conversation
     */
    private void processImg(ViewsHolder _holder, IMConversation _conversation) {
        IMModel model = MTApplication.getModel();
        if (model != null) {
            // A person gets their own head or the default one. Groups and discussions share the
            // group icon, and system conversations get the verify icon. Any other type leaves the
            // image unchanged.
            if (_conversation.getData().isPerson()) {
                UserBase data = model.getUser(_conversation.getContactId());
                // Missing or incomplete user info falls back to the default head, and so does the
                // system head type.
                if (data != null && data.isInfoComplete()) {
                    if (data.getUserHeadType() == Messages.HeadType.SYSTEM) {
                        _holder.img.setImageResource(R.drawable.common_default_head_sculpture_students);
                    } else {
                        try {
                            // This is a blocking service call made during binding. On
                            // RemoteException the image keeps whatever it showed before.
                            String imageURL = MtSdkServiceManager.getSdkService().syncGetHeadImageDownloadURL(
                                    data.getUserHeadId());
                            ImgLoaderUtil.load(imageURL, _holder.img, true);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    _holder.img.setImageResource(R.drawable.common_default_head_sculpture_students);
                }
            } else if (_conversation.getData().isGroup() || _conversation.getData().isDiscussion()) {
                _holder.img.setImageResource(R.drawable.chat_icon_group);
            } else if (_conversation.getData().isSystem()) {
                _holder.img.setImageResource(R.drawable.chat_icon_verify);
            }
        }
    }

    /**
     * 设置时间
     * 
     * @param _holder
     * @param _conversation
     */
    private void processTime(ViewsHolder _holder, IMConversation _conversation) {
        _holder.time.setText(_conversation.getFormatDate());
    }

    /**
     * 设置最后一句内容
     * 
     * @param _holder
     * @param _conversation
     */
    private void processMsg(ViewsHolder _holder, IMConversation _conversation) {
        // The text is stored as an Editable buffer.
        _holder.msg.setText(_conversation.getDisplayMsg(), TextView.BufferType.EDITABLE);
    }

    /**
     * 设置联系人名字和未读条数
     * 
     * @param _holder
     * @param _conversation
     */
    private void processName(ViewsHolder _holder, IMConversation _conversation) {
        // The name is put inside a font tag and parsed as HTML, so any markup in the display name
        // is parsed too.
        _holder.name.setText(Html.fromHtml("<font style=\"font-size: 2131296284; font-weight: bold; color: 2131558460\">"
                + _conversation.getDisplayName() + "</font>"));

        // INVISIBLE keeps the badge's space when there is nothing unread, so the row layout does
        // not move between states.
        if (_conversation.hasUnread()) {
            _holder.count.setVisibility(View.VISIBLE);
            _holder.count.setText(_conversation.getUnreadCount());
        } else {
            _holder.count.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 一个视图内容集合类
     *
     */
    public static class ViewsHolder {
        private TextView name;
        private TextView count;
        private TextView time;
        private TextView msg;
        private ImageView img;

        public ViewsHolder(TextView _name, TextView _count, TextView _time, TextView _msg, ImageView _img) {
            this.name = _name;
            this.count = _count;
            this.time = _time;
            this.msg = _msg;
            this.img = _img;
        }
    }
}
