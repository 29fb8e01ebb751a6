/*
 * Feeds an expandable contact list from a FriendGroups object. Groups are friend groups and
 * children are FriendBase entries, and while the data is null every count is 0 and every lookup is
 * null. Group rows map the names "default" and "stranger" to string resources and show any other
 * name as given. Child rows find each friend's UserBase through the application's IMModel, show
 * its display name, and load a head image through the SDK service when the user's info is complete
 * and the head type is not SYSTEM. Tapping a child's icon opens ContactDetailActivity for that
 * friend.
 */
package com.prirator.android.mt.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendBase;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroup;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroups;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.ContactDetailActivity;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMModel;
import com.prirator.android.mt.parent.util.ImgLoaderUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * 通讯录适配器
 */
public class ContactListAdapter extends BaseExpandableListAdapter {
    private LayoutInflater mInflater;
    /**
     * May be null; every accessor below checks for that before use.
     */
    FriendGroups mFriendGroupsData;

    private Context context;
    public ContactListAdapter(Context context, FriendGroups friendGroupsData) {
        this.context=context;
        mInflater = LayoutInflater.from(context);
        mFriendGroupsData = friendGroupsData;
    }

    public void setDatas(FriendGroups friendGroupsData){
        // Only swaps the reference and does not call notifyDataSetChanged.
        mFriendGroupsData = friendGroupsData;
    }

    // 获取分组的个数
    @Override
    public int getGroupCount() {
        return mFriendGroupsData == null ? 0 : mFriendGroupsData.size();
    }

    // 获取每个分组下的子项个数
    @Override
    public int getChildrenCount(int groupPosition) {
        return mFriendGroupsData == null ? 0 : mFriendGroupsData
                .sizeOfFriends(groupPosition);
    }

    // 获取分组项对象
    @Override
    public Object getGroup(int groupPosition) {
        return mFriendGroupsData == null ? null : mFriendGroupsData
                .getFriendGroup(groupPosition);
    }

    // 获取子类对象
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mFriendGroupsData == null ? null : mFriendGroupsData
                .getFriendBase(groupPosition, childPosition);
    }

    // 获取分组项对象ID
    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are plain positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    // 获取子类对象ID
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    // 设置是否唯一Id,一般设置false
    @Override
    public boolean hasStableIds() {
        return false;
    }

    // 获取group对应的Item
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        GroupViewHolder gholder;
        // The holder is created once per inflated group row and read back from the tag when the
        // row is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_contact_group, parent,
                    false);
            gholder = new GroupViewHolder();
            gholder.groupItemName = (TextView) convertView.findViewById(R.id.group_item_name);
            convertView.setTag(gholder);
        } else {
            gholder = (GroupViewHolder) convertView.getTag();
        }

        if (mFriendGroupsData != null) {
            FriendGroup friendGroup = (FriendGroup) getGroup(groupPosition);
            if (friendGroup != null){
                String groupName = friendGroup.getFriendGroupName();
                // The two built-in group names are shown as localized strings; any other name is
                // displayed unchanged.
                if ("default".equals(groupName)){
                    gholder.groupItemName.setText(R.string.contact_list_group_my_friends);
                } else if("stranger".equals(groupName)){
                    gholder.groupItemName.setText(R.string.contact_list_group_my_stranger);
                } else {
                    gholder.groupItemName.setText(groupName);
                }
            }
            // A clickable row view handles its own touches, so the list's own group-click handling
            // does not receive them.
            convertView.setClickable(true);
        }
        return convertView;
    }

    // 获取child对应的Item
    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, final ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_contact_item, parent,
                    false);
            holder = new ChildViewHolder();
            holder.friendItemName = (TextView) convertView.findViewById(R.id.friend_item_name);
            holder.friendItemIcon = (ImageView) convertView.findViewById(R.id.friend_item_icon);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        FriendBase f = null;
        // Without a model no child data is bound, but the click listener is still attached below.
        IMModel model = MTApplication.getModel();
        if(model != null) {
            f = (FriendBase) getChild(groupPosition, childPosition);
            if (f != null){
                // Looks up the friend's user record by id to get the display name and head
                // details.
                UserBase userBase = model.getUser(f.getFriendUserId());
                if (userBase != null){
                    holder.friendItemName.setText(userBase.getDisplayName());
                    //load head image url
                    if (userBase.isInfoComplete()
                            && userBase.getUserHeadType() != Messages.HeadType.SYSTEM) {
                        // A synchronous call to the SDK service for the head image URL. On
                        // RemoteException the trace is printed and the icon is left unchanged.
                        try {
                            // 获取头像下载url
                            String imageURL = MtSdkServiceManager.getSdkService().syncGetHeadImageDownloadURL(
                                    userBase.getUserHeadId());
                            ImgLoaderUtil.display(imageURL, holder.friendItemIcon, true);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Users with incomplete info or a SYSTEM head type get the bundled default
                        // head image.
                        holder.friendItemIcon.setImageResource(R.drawable.common_default_head_sculpture_students);
                    }
                }
            }
        }

        // 跳转到联系人详细信息
        final FriendBase finalFriendBase = f;
        // A new listener is set on every bind, so a reused row opens the friend it shows now. It
        // captures a final copy of f, and when f is null the intent carries no userId extra.
        holder.friendItemIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                 Intent mIntent = new Intent(context,
                 ContactDetailActivity.class);
                    if (null != finalFriendBase) {
                        mIntent.putExtra("userId",
                                finalFriendBase.getFriendUserId());
                    }
                    // The businessCard extra is added on every launch, whether or not a userId was
                    // found.
                    mIntent.putExtra("businessCard", "businessCard");
                    context.startActivity(mIntent);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are selectable, so the list reports clicks on them.
        return true;
    }

    /**
     * Caches the group title view for reused group rows.
     */
    class GroupViewHolder {
        TextView groupItemName;
    }

    /**
     * Caches the name and icon views for reused child rows.
     */
    class ChildViewHolder {
        TextView friendItemName;
        ImageView friendItemIcon;
    }
}
