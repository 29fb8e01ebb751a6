package com.prirator.android.mt.parent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.conversation.ConversationData;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendAnswer;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.AddFriendNotify;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.List;

/**
 * Shows one friend request from the current conversation and sends an agree or refuse answer for
 * it.
 */
public class VerificationMessageActivity extends AbstractBaseActivity implements View.OnClickListener {
    private LinearLayout leftMenuBtn;
    private TextView headerTitle;
    private ImageView profileImage;
    private TextView contactUserName;
    private TextView verificationMsg;
	private LinearLayout verificationMsgBtnOk;
	private LinearLayout verificationMsgRefuse;
    private int position;
    private List showMessageList;
    private AddFriendNotify currentNotify;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_verification_message);
        initViews();
    }

    private void initViews() {
    	//获取对应对象
        position = getIntent().getIntExtra("position", 0);
        showMessageList = MTApplication.getModel().getCurrentConversation()
                .getListMessage();
        // position counts back from the newest message: with 5 messages, position 0 reads index 4
        // and position 1 reads index 3. A missing extra means 0, the newest.
        ConversationData currentData = (ConversationData) showMessageList.get(showMessageList.size() - 1 - position);
        currentNotify = JSONObject.parseObject(currentData.getNotify(), AddFriendNotify.class);

        leftMenuBtn = (LinearLayout) findViewById(R.id.left_back);
        leftMenuBtn.setOnClickListener(this);
        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(R.string.verification_msg_title);
        profileImage = (ImageView) findViewById(R.id.profile_image);
        contactUserName = (TextView) findViewById(R.id.contact_user_name);
        verificationMsg = (TextView) findViewById(R.id.verification_msg);
		verificationMsgBtnOk = (LinearLayout) findViewById(R.id.verification_msg_btn_ok);
		verificationMsgRefuse = (LinearLayout) findViewById(R.id.verification_msg_refuse);
        
        contactUserName.setText(MTApplication.getModel().getUser(currentNotify.getSrcUserId()).getUserNickName());
        // ext holds JSON objects joined by "-". Empty pieces are skipped, and each piece's
        // "message" goes on its own line, so two pieces give "a\nb" once the trailing newline is
        // cut.
        String[] msg = currentNotify.getExt().split("-");
        String message = "";
        for (int i = 0; i < msg.length; i++) {
        	if(msg[i].isEmpty()){
        		continue;
        	}
        	
            JSONObject currentMsg = JSONObject.parseObject(msg[i]);
            message += currentMsg.getString("message") + "\n";
        }
        // 去掉末尾的换行
        if (!message.isEmpty()) {
            message = message.substring(0, message.length() - 1);
        }
        verificationMsg.setText(message);
		
        verificationMsgBtnOk.setOnClickListener(this);
		verificationMsgRefuse.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;
				
			case R.id.verification_msg_btn_ok:
				AddFriendAnswer answerOk = new AddFriendAnswer();
				answerOk.setSrcFriendGroupId(currentNotify.getSrcFriendGroupId());
				answerOk.setExt(currentNotify.getExt());
				answerOk.setSrcFriendUserId(currentNotify.getSrcUserId());
				answerOk.setSvrMsgId(currentNotify.getSvrMsgId());
				// Both answers use the same fixed group id for the own side.
				answerOk.setSelfFriendGroupId("J4ruyYXpC9w");
				answerOk.setAnswer(Messages.FriendAnswer.AGREE_AND_ADD);
				// 100 marks agree and 200 marks refuse. addFriendAnswer relies on these two codes.
				addFriendAnswer(answerOk, 100);
				break;

			case R.id.verification_msg_refuse:
				AddFriendAnswer answerRefuse = new AddFriendAnswer();
				answerRefuse.setSrcFriendGroupId(currentNotify.getSrcFriendGroupId());
				answerRefuse.setExt(currentNotify.getExt());
				answerRefuse.setSrcFriendUserId(currentNotify.getSrcUserId());
				answerRefuse.setSvrMsgId(currentNotify.getSvrMsgId());
				answerRefuse.setSelfFriendGroupId("J4ruyYXpC9w");
				answerRefuse.setAnswer(Messages.FriendAnswer.REFUSE);
				addFriendAnswer(answerRefuse, 200);
				break;

            default:
                break;
        }
    }

    @Override
    public String getName() {
        return "其他";
    }
    
    public void addFriendAnswer(AddFriendAnswer answer, int resultCode){
		// The attribute is stored before sending, so it stays even if sending throws. In that case
		// no result is set and the screen stays open.
		if(resultCode == 100){
			MTApplication.getModel().getCurrentConversation().addAttr(currentNotify.getSrcUserName(), "agree");
		}else if(resultCode == 200){
			MTApplication.getModel().getCurrentConversation().addAttr(currentNotify.getSrcUserName(), "refuse");
		}
		
        try {
			MtSdkServiceManager.getSdkService().asyncAddFriendAnswer(JSONObject.toJSONString(answer));
        } catch (Exception e) {
            return;
        }

        // The result code lets the caller tell agree (100) from refuse (200).
        setResult(resultCode);
        finish();
    }
}
