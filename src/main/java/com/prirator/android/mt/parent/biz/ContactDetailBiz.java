/*
 * Fills a friend's contact card from the app model and from a remote profile request, and wires
 * the card's two toggle switches. initContactDetailData finds the friend by userId among the
 * model's friend groups. It then sets the avatar, nickname, signature and mobile from the matching
 * UserBase, and hooks the do-not-disturb toggle to the SDK service. initTopContactSettingMsg reads
 * and writes the conversation's pin-to-top flag. getPersonalInfo fetches the profile over HTTP,
 * stores it in entity, and passes the outcome to MyHandler on the main looper, which fills the
 * phone field and the children list.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationSetting;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendBase;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroup;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.adapter.ContactDetailAdapter;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMConversation;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMModel;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.ImgLoaderUtil;
import com.prirator.android.mt.parent.util.ListViewUtil;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ContactDetailBiz {

    /**
     * Friend record matched by userId in initContactDetailData; if no friend matches it stays null
     * and nothing on the card is set.
     */
    private FriendBase friendInfoData = null;

    private String userId;

    private IMConversation imConversation;

    private Activity activity;

    /**
     * Display mode from the caller; only 0 and 1 fill the nickname, and both fill it the same way.
     */
    private int mType;

    private ToggleButton contactSettingMsgNonotic;

    private TextView contactDetailNickname;

    private TextView contactDetailRemark;

    private TextView contactDetailPhone;

    private ListView contactDetailListView;

    private ImageView contactIcon;

    private ToggleButton contactSettingMsgTop;

    private ScrollView contactDetailScrollview;

    /**
     * Profile parsed from the getPersonalInfo response. It is written on OkHttp's callback thread
     * and read by MyHandler on the main thread only after message 1 is sent.
     */
    private UserExt entity;

    public ContactDetailBiz(Activity activity, String uId, int type, TextView cDetailNickname,
            TextView cDetailRemark, ListView cDetailListView, TextView cDetailPhone,
            ImageView cIcon, ToggleButton cSettingMsgNonotic, ToggleButton cSettingMsgTop,
            ScrollView cDetailScrollview) {
        // Most views are null-checked before use, but contactIcon and contactSettingMsgTop are
        // used directly, so callers of the methods that touch them must pass real views.
        this.activity = activity;
        this.userId = uId;
        this.mType = type;
        this.contactDetailNickname = cDetailNickname;
        this.contactDetailRemark = cDetailRemark;
        this.contactDetailPhone = cDetailPhone;
        this.contactDetailListView = cDetailListView;
        this.contactIcon = cIcon;
        this.contactSettingMsgNonotic = cSettingMsgNonotic;
        this.contactSettingMsgTop = cSettingMsgTop;
        this.contactDetailScrollview = cDetailScrollview;
    }

    /**
     * 初始化好友资料卡数据
     */
    public void initContactDetailData() {

        if (userId != null) {
            if (MTApplication.getModel() != null) {
                if (MTApplication.getModel().getMTModel().getFriendGroups() != null) {
                    // Nested scan of every group; the break below leaves only the inner loop, so
                    // the remaining groups are still scanned.
                    for (FriendGroup friendGroup : MTApplication.getModel().getMTModel()
                            .getFriendGroups().getFriendGroups()) {
                        for (FriendBase friendBase : friendGroup.getFriends()) {
                            if (userId.equals(friendBase.getFriendUserId())) {
                                friendInfoData = friendBase;
                                break;
                            }
                        }
                    }
                }
            }

            if (friendInfoData != null) {
                // The UserBase is looked up by the matched friend's id and supplies the avatar,
                // nickname, signature and mobile.
                UserBase userBase = MTApplication.getModel().getMTModel()
                        .getUserBase(friendInfoData.getFriendUserId());

                // 免打扰对象属性设置
                if (contactSettingMsgNonotic != null) {
                    // The toggle starts from the stored flag. By the time onClick runs, isChecked
                    // already reflects the new state.
                    contactSettingMsgNonotic.setChecked(friendInfoData.isNoDisturb());
                    contactSettingMsgNonotic.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Checked sends Messages.Enable.DISABLE as a string and
                                        // records noDisturb true; unchecked sends ENABLE and
                                        // records false. A RemoteException is thrown before the
                                        // local flag is set, so on failure the local record keeps
                                        // its old value.
                                        if (contactSettingMsgNonotic.isChecked()) {
                                            MtSdkServiceManager.getSdkService()
                                                    .asyncUpdateFriendNoDisturb(
                                                            userId,
                                                            String.valueOf(Messages.Enable.DISABLE));
                                            friendInfoData.setNoDisturb(true);
                                        } else {
                                            MtSdkServiceManager.getSdkService()
                                                    .asyncUpdateFriendNoDisturb(
                                                            userId,
                                                            String.valueOf(Messages.Enable.ENABLE));
                                            friendInfoData.setNoDisturb(false);
                                        }
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                    );
                }

                // 头像设置
                if (userBase != null) {
                    // A remote head image is used only when the profile is complete and the head
                    // type is not SYSTEM; otherwise a fixed drawable is shown. If the URL lookup
                    // throws, the icon is left as it was.
                    if (userBase.isInfoComplete()
                            && userBase.getUserHeadType() != Messages.HeadType.SYSTEM) {
                        try {
                            String imageURL = MtSdkServiceManager.getSdkService()
                                    .syncGetHeadImageDownloadURL(userBase.getUserHeadId());
                            ImgLoaderUtil.display(imageURL, contactIcon, true);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        contactIcon.setImageResource(R.drawable.chat_icon_group);
                    }
                    //昵称设置
                    if (contactDetailNickname != null) {
                        // Types 0 and 1 both show the nickname; any other type leaves the view's
                        // existing text.
                        switch (mType) {
                            case 0:
                                contactDetailNickname.setText(userBase.getUserNickName());
                                break;
                            case 1:
                                contactDetailNickname.setText(userBase.getUserNickName());
                                break;
                            default:
                                break;
                        }
                    }
                    //头衔设置
                    if (contactDetailRemark != null) {
                        // The remark view shows the user's signature, not the friend's remark.
                        contactDetailRemark.setText(userBase.getUserSignature());
                    }

                    //手机号码设置
                    if (contactDetailPhone != null && userBase.getExt() != null) {
                        // ext is cast to UserExt, the type that getContactsPhone stores there; the
                        // mobile is shown only when ext is present.
                        contactDetailPhone.setText(((UserExt)userBase.getExt()).getMobile());
                    }
                }
            }
        }
    }

    /**
     * 置顶聊天对象设置
     */
    public void initTopContactSettingMsg() {

        IMModel model = MTApplication.getModel();

        if (MTApplication.getModel() != null) {
            // The conversation is keyed by PERSON type and userId. When none exists, the toggle
            // keeps its default state, and clicks still send settings.
            imConversation = model
                    .getConversation(Messages.RecentContactType.PERSON, userId);
            if (imConversation != null) {
                contactSettingMsgTop.setChecked(imConversation.getData().getSetting().isTop());
            }
        }

        contactSettingMsgTop.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click builds a fresh ConversationSetting from the new toggle state
                        // and mirrors it into the cached conversation before sending it as
                        // fastjson JSON. The local copy is therefore updated even when the remote
                        // call fails.
                        ConversationSetting conversationSetting = new ConversationSetting();
                        conversationSetting.setType(Messages.RecentContactType.PERSON);
                        conversationSetting.setContactId(userId);
                        if (contactSettingMsgTop.isChecked()) {
                            conversationSetting.setTop(true);
                            if (imConversation != null) {
                                imConversation.getData().getSetting().setTop(true);
                            }
                        } else {
                            conversationSetting.setTop(false);
                            if (imConversation != null) {
                                imConversation.getData().getSetting().setTop(false);
                            }
                        }

                        try {
                            MtSdkServiceManager.getSdkService().asyncUpdateConversationSetting(JSONObject.toJSONString(conversationSetting));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Runs profile results on the looper it is built with; getPersonalInfo uses the activity's
     * main looper so that views are touched on the UI thread.
     */
    private class MyHandler extends Handler {
        // 使用弱引用避免Handler泄露
        WeakReference<Activity> mActivity;

        public void setDatas(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // setDatas must run before any message arrives, or mActivity is null here; hActivity
            // itself may be null once the activity is collected. what 1 means success, while any
            // other handled value is a string resource id that is also used as the toast text.
            Activity hActivity = mActivity.get();
            switch (msg.what) {
                case 1:
                    if (entity != null) {
                        if (contactDetailPhone != null) {
                            contactDetailPhone.setText(entity.getMobile());
                        }
                        if (contactDetailListView != null) {
                            // The adapter is built from the profile's children. The list is then
                            // resized by ListViewUtil, and the enclosing scroll view is moved back
                            // to the top.
                            ContactDetailAdapter adapter = new ContactDetailAdapter(hActivity, entity
                                    .getChildren());
                            contactDetailListView.setAdapter(adapter);
                            ListViewUtil.setListViewHeightBasedOnChildren(contactDetailListView);
                            if (contactDetailScrollview != null) {
                                contactDetailScrollview.smoothScrollTo(0, 0);
                            }
                        }
                    }
                    break;
                case R.string.connect_service_fail:
                    DialogMessage.showToast(hActivity, msg.what);
                    break;
            }
        }
    }

    /**
     * Sends a GET with token and userId. The outcome reaches the UI only through MyHandler
     * messages, because OkHttp calls back on a worker thread.
     */
    public void getPersonalInfo() {

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", MTApplication.getModel().getEduToken()));
        params.add(new BasicNameValuePair("userId", userId));

        OkHttpClientRequest.requestGet(APPConfiguration.getPersonalInfoURL(), params, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A new handler bound to the main looper is created per callback, so the toast
                // runs on the UI thread.
                MyHandler myHandler = new MyHandler(activity.getMainLooper());
                myHandler.setDatas(activity);
                myHandler.sendEmptyMessage(R.string.connect_service_fail);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                MyHandler myHandler = new MyHandler(activity.getMainLooper());
                myHandler.setDatas(activity);
                if (response.isSuccessful()) {
                    // string() consumes the body, so it can be read only once.
                    String result = response.body().string();
                    com.alibaba.fastjson.JSONObject object;
                    try {
                        // Unparseable JSON is treated like a connection failure and produces the
                        // same toast.
                        object = com.alibaba.fastjson.JSONObject.parseObject(result);
                    } catch (RuntimeException e) {
                        myHandler.sendEmptyMessage(R.string.connect_service_fail);
                        return;
                    }

                    Log.e("ContactDetailBiz", result);
                    // Any code other than "0" sends no message, leaving entity and the views
                    // unchanged.
                    if (object.getString("code").equals("0")) {
                        // entity is assigned before message 1 is sent, so the handler sees the new
                        // profile.
                        entity = com.alibaba.fastjson.JSONObject.parseObject(object.getString("value"), UserExt.class);
                        // 1 表示个人资料加载成功
                        myHandler.sendEmptyMessage(1);
                    }
                } else {
                    // The body is closed on a non-success status so that the connection's
                    // resources are released.
                    response.body().close();
                    myHandler.sendEmptyMessage(R.string.connect_service_fail);
                }
            }
        });
    }

    /**
     * Maps a relation to a string resource: FATHER and MATHER get their own strings, and every
     * other value keeps the default parent string.
     */
    public static int getRelation(UserExt.Relation relation) {
        int strRelation = R.string.contact_detail_parent;

        switch (relation) {
            case FATHER:
                strRelation = R.string.contact_detail_father;
                break;
            case MATHER:
                strRelation = R.string.contact_detail_mother;
                break;
        }

        return strRelation;
    }

}
