/*
 * Shows one contact's details for the userId passed in the starting intent. ContactDetailBiz loads
 * the data and fills the views, which it receives once they have been found. A non-null
 * businessCard extra turns the screen into a card view with all three action rows hidden. The
 * action rows store result codes 101, 102 and 103 with setResult, and ContactListActivity reloads
 * its list on each of them.
 */
package com.prirator.android.mt.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.biz.ChatService;
import com.prirator.android.mt.parent.biz.ContactDetailBiz;

/**
 * 
 * Description: 好友详情页面
 *
 */
public class ContactDetailActivity extends AbstractBaseActivity implements View.OnClickListener {

    private LinearLayout leftMenuBtn;
    private ListView contactDetailListView;
    private LinearLayout contactDetailAdd;
    private LinearLayout contactDetailRemove;
    private LinearLayout contactDetailSendmsg;
    private TextView contactDetailNickname,
            contactDetailRemark,
            contactDetailPhone,
            headerTitle;
    private ScrollView contactDetailScrollview;
    private ImageView contactIcon;

    private ContactDetailBiz contactDetailBiz;

    /**
     * The last result code chosen by an action, or 0 until one is: 101 for send message, 102 for
     * remove, 103 for add.
     */
    private int backForResult = 0;
    private String userId, busiCard;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contact_detail);
        // The extras are read before initViews, because initViews decides which rows to show from
        // busiCard.
        Intent intent = this.getIntent();
        userId = intent.getStringExtra("userId");
        busiCard = intent.getStringExtra("businessCard");
        initViews();
        // Built after initViews because it is handed the views it fills.
        contactDetailBiz = new ContactDetailBiz(this, userId, 0, contactDetailNickname, contactDetailRemark,
                contactDetailListView, contactDetailPhone, contactIcon, null, null, contactDetailScrollview);
        contactDetailBiz.initContactDetailData();
        contactDetailBiz.getPersonalInfo();
    }

    private void initViews() {
        leftMenuBtn = (LinearLayout) findViewById(R.id.left_back);
        contactDetailAdd = (LinearLayout) findViewById(R.id.contact_detail_add);
        contactDetailRemove = (LinearLayout) findViewById(R.id.contact_detail_remove);
        contactDetailSendmsg = (LinearLayout) findViewById(R.id.contact_detail_sendmsg);
        contactDetailNickname = (TextView) findViewById(R.id.contact_detail_nickname);
        contactDetailRemark = (TextView) findViewById(R.id.contact_detail_remark);
        contactDetailPhone = (TextView) findViewById(R.id.contact_detail_phone);
        contactDetailListView = (ListView) findViewById(R.id.contact_detail_listview);
        contactDetailScrollview = (ScrollView) findViewById(R.id.contact_detail_scrollview);
        contactIcon = (ImageView) findViewById(R.id.profile_image);
        headerTitle = (TextView) findViewById(R.id.header_title);

        leftMenuBtn.setOnClickListener(this);
        contactDetailAdd.setOnClickListener(this);
        contactDetailRemove.setOnClickListener(this);
        contactDetailSendmsg.setOnClickListener(this);
        contactIcon.setOnClickListener(this);

        // With a business card, none of the three actions is offered. Otherwise only the add row
        // is hidden, leaving remove and send message.
        if (busiCard != null) {
            contactDetailRemove.setVisibility(View.GONE);
            contactDetailSendmsg.setVisibility(View.GONE);
            contactDetailAdd.setVisibility(View.GONE);
            headerTitle.setText(R.string.contact_detail_bizcard);
        } else {
            contactDetailAdd.setVisibility(View.GONE);
            headerTitle.setText(R.string.contact_detail_data);
        }

    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent();
        switch (v.getId()) {
        //移除联系人
        case R.id.contact_detail_remove:
            // Remove and add swap visibility, so exactly one of the two shows after either tap.
            // The result code is set at once, so it reaches the caller however the screen is then
            // closed.
            contactDetailAdd.setVisibility(View.VISIBLE);
            contactDetailRemove.setVisibility(View.GONE);
            backForResult = 102;
            this.setResult(backForResult);
            break;
        //  点击发送消息，进入聊天页面
        case R.id.contact_detail_sendmsg:
            backForResult = 101;
            this.setResult(backForResult);
            // The current conversation is set to this contact and its local messages are loaded
            // before ChatActivity starts.
            MTApplication.getModel().setCurrentConversation(userId);
            ChatService.getInstance().loadLocalMessageList();
            intent.setClass(this, ChatActivity.class);
            startActivity(intent);
            break;
        //添加联系人，跳转到AddFriendActivity
        case R.id.contact_detail_add:
            contactDetailAdd.setVisibility(View.GONE);
            contactDetailRemove.setVisibility(View.VISIBLE);
            backForResult = 103;
            this.setResult(backForResult);
            intent.setClass(this, AddFriendActivity.class);
            startActivity(intent);
            break;
        // 点击头像进入联系人设置页面
        case R.id.profile_image:
            intent.setClass(this, ContactSettingActivity.class);
            intent.putExtra("userId", userId);
            this.startActivity(intent);
            break;
        case R.id.left_back:
            // Sets the latest code again before finishing. If no action ran, the result stays at
            // the platform default.
            if (backForResult != 0) {
                this.setResult(backForResult);
            }
            this.finish();
        default:
            break;
        }
    }

    @Override
    public String getName() {
        return "联系人详情";
    }

}
