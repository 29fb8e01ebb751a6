/*
 * Lets the user send a friend request with an optional message. The launching Intent supplies the
 * target user id and a validateRule: rule 1 hides the message field, rule 2 shows it, and any
 * other value leaves the layout's default. A text watcher keeps the clear button and the length
 * counter in step with the field. The send button builds an AddFriendAction, passes it to
 * AddFriendBiz, shows a success toast and closes the screen.
 */
package com.prirator.android.mt.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendAction;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.adapter.SimpleTextWatcher;
import com.prirator.android.mt.parent.biz.AddFriendBiz;
import com.prirator.android.mt.parent.util.DialogMessage;

/**
 * 添加朋友
 * 
 */
public class AddFriendActivity extends AbstractBaseActivity implements View.OnClickListener {

	private AddFriendBiz biz;

	@Override
	public void createInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_friend);
		initViews();
	}

	private EditText addFriendEt;
	private ImageView clearEdit;
	private TextView addFriendTxtCount;

	private void initViews() {

		biz = new AddFriendBiz();

		LinearLayout backBtn = (LinearLayout) this.findViewById(R.id.left_back);
		backBtn.setOnClickListener(this);

		TextView title = (TextView) this.findViewById(R.id.header_title);
		title.setText(R.string.add_friend_title);

		addFriendEt = (EditText) findViewById(R.id.add_friend_et);
		clearEdit = (ImageView) findViewById(R.id.clear_edit);
		addFriendTxtCount = (TextView) findViewById(R.id.add_friend_txt_count);

		TextView tvAddFriendName = (TextView) findViewById(R.id.tv_add_friend_name);
		tvAddFriendName.setOnClickListener(this);

		Button rightMenu = (Button) findViewById(R.id.right_menu_btn);  //发送按钮
        rightMenu.setOnClickListener(this);
		rightMenu.setVisibility(View.VISIBLE);
        rightMenu.setTextColor(getResources().getColor(R.color.white));
        rightMenu.setText(R.string.add_friend_send);
		clearEdit.setOnClickListener(this);
		// onTextChanged fires on every edit, including setText("") from the clear button, so the
		// counter and clear button hide again after clearing.
		addFriendEt.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				changeEditSize(s.toString());
			}
		});
        int validateRule =getIntent().getIntExtra("validateRule",0);
        switch (validateRule){
            case 1:
                addFriendEt.setVisibility(View.GONE);
                break;
            case 2:
                addFriendEt.setVisibility(View.VISIBLE);
                break;
        }
	}

	/**
	 * 添加朋友输入框数量变化
	 * 
	 * @param text
	 */
	private void changeEditSize(String text) {
		// Both the clear button and the counter show only while the field has text. This method
		// colours the counter but never shortens the text. For example, 105 characters show
		// "105/100" in red.
		if (text.length() > 0) {
			clearEdit.setVisibility(View.VISIBLE);
			addFriendTxtCount.setVisibility(View.VISIBLE);
		} else {
			clearEdit.setVisibility(View.INVISIBLE);
			addFriendTxtCount.setVisibility(View.INVISIBLE);
		}
		if(text.length() > 100){
			addFriendTxtCount.setTextColor(getResources().getColor(R.color.red));
		}else{
			addFriendTxtCount.setTextColor(getResources().getColor(R.color.black));
		}
		String temp = text.length() + "/100";
		addFriendTxtCount.setText(temp);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.left_back:
			finish();
			break;
			case R.id.tv_add_friend_name:  //编辑验证消息
				intent = new Intent();

				intent.setClass(this,AddFriendProvingMessageActivity.class);
				// Opens the verification-message editor with request code 0.
				startActivityForResult(intent, 0);

				break;
		case R.id.clear_edit:
			addFriendEt.setText("");
			break;
		case R.id.right_menu_btn:
			// The target id is read when Send is tapped. If the extra is absent it is null and is
			// passed on unchanged.
			String userId = getIntent().getStringExtra("userId"); //目标用户的id
            AddFriendAction addfriendaction =new AddFriendAction();
            addfriendaction.setExt(addFriendEt.getText().toString());
            addfriendaction.setTargetFriendUserId(userId);
            // The source group id is a fixed literal, the same for every request.
            addfriendaction.setSrcFriendGroupId("VPc-ReyY7MM");
			biz.addFriend(addfriendaction);
            // The toast and finish() come straight after addFriend returns; no result of the
            // request is checked here.
            DialogMessage.showToast(this, R.string.send_success);
            finish();
			break;
		default:
			break;
		}
	}


	@Override
	public String getName() {
		return "添加好友";
	}

}
