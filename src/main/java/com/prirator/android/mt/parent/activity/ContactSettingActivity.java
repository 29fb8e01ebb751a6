/*
 * Shows the settings screen for one contact. It first resolves the contact id from the launching
 * intent, or from the current conversation when the intent has none. It then binds the views and
 * passes them, with that id, to ContactDetailBiz, which fills them in. Clicks open the chat-record
 * screen, open a confirm dialog or close the screen, and the menu key opens a small menu dialog.
 * Each dialog is kept in a field so that a second press while it is showing does not stack another
 * one on top.
 */
package com.prirator.android.mt.parent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.biz.ContactDetailBiz;
import com.prirator.android.mt.parent.bean.event.Event;

/**
 * 联系人设置界面
 */
public class ContactSettingActivity extends AbstractBaseActivity implements
		View.OnClickListener {

	/** 查看聊天记录 */
	private RelativeLayout contactSettingSeeChat;
	/** 清空聊天记录 */
	private RelativeLayout contactSettingClearChat;
	/** 请求群聊 */
	private RelativeLayout contactSettingRequestGroupchat;
	/** 返回 */
	private LinearLayout leftMenuBtn;
	/** title */
	private TextView headerTitle;
	/** 联系人头像 */
	private ImageView contactSettingPic;
	/** 好友昵称 */
	private TextView contactDetailNickname;
	/** 我的备注 */
	private TextView contactDetailRemark;
	/** 消息置顶 */
	private ToggleButton contactSettingMsgTop;
	/** 消息免打扰 */
	private ToggleButton contactSettingMsgNonotic;
	/**
	 * Contact whose settings are shown, assigned once in createInit and handed to
	 * ContactDetailBiz.
	 */
	private String userId;
	// 清空聊天记录确认界面
	private Dialog confirmDialog;
	// 小菜单对话框
	private Dialog menuDialog;

	@Override
	public void createInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_contact_setting);
		userId = getIntent().getStringExtra("userId");
		// A caller that passes no "userId" extra gets the contact of the conversation the model
		// currently holds.
		if (userId == null) {
			userId = MTApplication.getModel().getCurrentConversation()
			.getContactId();
		}
		// Must run before ContactDetailBiz is built, because the view fields it receives are still
		// null until initViews assigns them.
		initViews();
		
		// Views that this screen lacks are passed as null.
		ContactDetailBiz contactDetailBiz = new ContactDetailBiz(this, userId,
				1, contactDetailNickname,
				contactDetailRemark, null, null, contactSettingPic,
				contactSettingMsgNonotic, contactSettingMsgTop, null);
		contactDetailBiz.initContactDetailData();
		contactDetailBiz.initTopContactSettingMsg();
	}

	private void initViews() {
		leftMenuBtn = (LinearLayout) findViewById(R.id.left_back);
		leftMenuBtn.setOnClickListener(this);
		headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText(R.string.contact_setting_title);
		contactSettingSeeChat = (RelativeLayout) findViewById(R.id.contact_setting_see_chat);
		contactSettingSeeChat.setOnClickListener(this);
		contactSettingClearChat = (RelativeLayout) findViewById(R.id.contact_setting_clear_chat);
		contactSettingClearChat.setOnClickListener(this);
		contactSettingRequestGroupchat = (RelativeLayout) findViewById(R.id.contact_setting_request_groupchat);
		contactSettingRequestGroupchat.setOnClickListener(this);
		contactSettingPic=(ImageView) findViewById(R.id.profile_image);
		contactDetailNickname=(TextView) findViewById(R.id.contact_detail_nickname);
		contactDetailRemark=(TextView) findViewById(R.id.contact_detail_remark);
		contactSettingMsgTop=(ToggleButton) findViewById(R.id.contact_setting_msg_top);
		contactSettingMsgNonotic=(ToggleButton) findViewById(R.id.contact_setting_msg_nonotic);
	}

	@Override
	public void onClick(View v) {
		// A fresh Intent is built on every click, but only the chat-record case uses it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.contact_setting_see_chat:
			intent.setClass(this, ContactClearChatActivity.class);
			startActivity(intent);
			break;
		case R.id.contact_setting_clear_chat:
			showConfirmClearChat();
			break;
		case R.id.left_back:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		switch (keyCode) {

		// The menu key opens the dialog and still falls through to the super call, so the base
		// class's default key handling also runs; every other key goes straight to super.
		case KeyEvent.KEYCODE_MENU:
			// 显示menu表格
			showMenuClearChat();
			break;

		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onEventMainThread(Event event) {
		// No event is acted on here; every value falls to the default branch.
		switch (event) {
		default:
			break;
		}
	}

	/* 显示是否要清空聊天记录对话框 */
	private void showConfirmClearChat() {
		final LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent, so each call builds a new view tree with new listeners, and
		// that tree is only used if a new dialog is created below.
		final View layout = inflater.inflate(
				R.layout.activity_confirm_clear_chat, null);
		 TextView confirmClearChatCacle = (TextView) layout
					.findViewById(R.id.confirm_clear_chat_cacle);
		TextView confirmClearChatOk = (TextView) layout
				.findViewById(R.id.confirm_clear_chat_ok);
		// 确认取消按钮监听
		confirmClearChatCacle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the field at click time; by then it points to the dialog this layout was
				// attached to, because the layout is attached only when that dialog is assigned.
				confirmDialog.dismiss();
			}
		});

		// 确认完成按钮监听
		confirmClearChatOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});

		// Reduces to "no confirm dialog is currently showing". While one is open, another press
		// builds a layout that is then discarded, and no second dialog appears.
		if ((confirmDialog == null)
				|| (confirmDialog != null && !confirmDialog.isShowing())) {
			confirmDialog = new Dialog(this, R.style.contact_dialog_style);
			// Taps outside the dialog do not close it, so only its buttons or the back key dismiss
			// it.
			confirmDialog.setCanceledOnTouchOutside(false);
			confirmDialog.setContentView(layout);
			confirmDialog.show();
		}
	}

	/* 显示点击menu键展现菜单选项对话框 */
	private void showMenuClearChat() {
		final LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.menu_contact_clear, null);
		LinearLayout contactChatClear = (LinearLayout) layout
				.findViewById(R.id.contact_chat_clear);
		LinearLayout contactChatCancle = (LinearLayout) layout
				.findViewById(R.id.contact_chat_cancle);
		// 清空聊天记录监听事件
		contactChatClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
			}

		});

		// 取消监听事件
		contactChatCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
			}

		});

		// Same rule as the confirm dialog: a new menu dialog replaces the field only when none is
		// showing.
		if ((menuDialog == null)
				|| (menuDialog != null && !menuDialog.isShowing())) {
			menuDialog = new Dialog(this, R.style.contact_dialog_style);
			menuDialog.setCanceledOnTouchOutside(false);
			menuDialog.setContentView(layout);
			menuDialog.show();
		}
	}
	
	/**
	 * @描述: 页面name
	 */
	@Override
	public String getName() {
		return "联系人设置";
	}

}
