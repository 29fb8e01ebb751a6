/*
 * Shows the pending friend-verification messages of the current conversation and lets the user act
 * on them, clear them or leave. createInit reads two message lists from the application model and
 * hands them, with the list view, to AddFriendProvingMessageBiz. It then calls
 * filterRepeatAddFriend on it, and only after that binds the adapter to showMessageList. Tapping a
 * row whose agree label still reads the agree text opens VerificationMessageActivity for a result;
 * a result code of 100 or 200 makes the biz refresh the list. Every exit path (back button, back
 * key or clear) empties the current conversation's message list before finishing.
 */
package com.prirator.android.mt.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.adapter.AddFriendProvingMessageAdapter;
import com.prirator.android.mt.parent.biz.AddFriendProvingMessageBiz;

import java.util.List;

/**
 * 描述：好友验证消息界面
 **/
public class AddFriendProvingMessageActivity extends AbstractBaseActivity implements View.OnClickListener {

    /**
     * One Intent is reused for every row tap; each tap sets the target class again and overwrites
     * the "position" extra.
     */
    private Intent intent = new Intent();
    private List showMessageList;
    private List systemMessageList;
    private AddFriendProvingMessageBiz biz;
    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_friend_proving_message);
        ListView lvAddFriendMessage = (ListView) findViewById(R.id.lv_add_friend_message);
        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
        tvRight.setOnClickListener(this);
        llBack.setOnClickListener(this);

        tvTitle.setText(R.string.add_friend_proving_message_title);
        tvRight.setText(R.string.clear);
        systemMessageList = MTApplication.getModel().getConversationMessageList(null,MTApplication.getModel().getUserId());
        showMessageList = MTApplication.getModel().getCurrentConversation().getListMessage();
        biz = new AddFriendProvingMessageBiz(systemMessageList,showMessageList,lvAddFriendMessage,this);
        // Runs before the adapter is created, so the adapter first shows the list as this call
        // leaves it.
        biz.filterRepeatAddFriend();
        final AddFriendProvingMessageAdapter adapter = new AddFriendProvingMessageAdapter(this,showMessageList,lvAddFriendMessage);
        lvAddFriendMessage.setAdapter(adapter);
        lvAddFriendMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tvAgree = (TextView) view.findViewById(R.id.tv_agree);
                // Rows whose agree label shows any other text ignore the tap.
                if(tvAgree.getText().toString().equals(getString(R.string.add_friend_agree))){
                    intent.setClass(AddFriendProvingMessageActivity.this,VerificationMessageActivity.class);
                    // The row position is the only extra sent to the verification screen.
                    intent.putExtra("position",position);
                    startActivityForResult(intent,0);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code leaves the list as it is.
        if(resultCode == 100 || resultCode == 200){
            biz.refurbishMessageList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                MTApplication.getModel().getCurrentConversation().clearListMessage();
                finish();
                break;
            case R.id.tv_right:
                // Both lists are cleared in place rather than replaced, so the same list objects
                // given to the biz and the adapter are the ones the refresh below works with.
                systemMessageList.clear();
                showMessageList.clear();
                biz.refurbishMessageList();
                MTApplication.getModel().getCurrentConversation().clearAttr();
                // Drops the first entry of the model's conversation list by index, not by matching
                // this conversation.
                MTApplication.getModel().getConversations().remove(0);
                MTApplication.getModel().getCurrentConversation().clearListMessage();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MTApplication.getModel().getCurrentConversation().clearListMessage();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getName() {
        return "好友验证消息";
    }
}
