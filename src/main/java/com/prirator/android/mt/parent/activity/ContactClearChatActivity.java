/*
 * Shows the clear-chat-history screen. It sets the layout, titles the header, and registers itself
 * as the click listener for the back area and five history buttons. onClick finishes the screen
 * when the back area is tapped and does nothing for any other id.
 */
package com.prirator.android.mt.parent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;

public class ContactClearChatActivity  extends AbstractBaseActivity implements View.OnClickListener{
    
    private LinearLayout leftMenuBtn;
    private TextView headerTitle;
    private ImageView contactHistoryFirst;
    private ImageView contactHistoryPrevious;
    private ImageView contactHistoryNext;
    private ImageView contactHistoryEnd;
    private ImageView contactHistoryDelete;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contact_clear_chat);
        initViews();
    }
    
    /**
     * Must run after setContentView in createInit, because every lookup searches the activity's
     * content view. A missing id would leave a null view and fail at its setOnClickListener call.
     */
    private void initViews() {
        leftMenuBtn = (LinearLayout) findViewById(R.id.left_back);
        leftMenuBtn.setOnClickListener(this);
        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(R.string.contact_history_title);
        
        contactHistoryFirst = (ImageView) findViewById(R.id.contact_history_first);
        contactHistoryPrevious = (ImageView) findViewById(R.id.contact_history_previous);
        contactHistoryNext = (ImageView) findViewById(R.id.contact_history_next);
        contactHistoryEnd = (ImageView) findViewById(R.id.contact_history_end);
        contactHistoryDelete = (ImageView) findViewById(R.id.contact_history_delete);
        
        contactHistoryFirst.setOnClickListener(this);
        contactHistoryPrevious.setOnClickListener(this);
        contactHistoryNext.setOnClickListener(this);
        contactHistoryEnd.setOnClickListener(this);
        contactHistoryDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An id with no case here, which includes each of the five history buttons, leaves the
        // switch without any effect.
        switch (v.getId()) {
        case R.id.left_back:
            this.finish();
            break;
        }
    }

    @Override
    public String getName() {
        return "清理聊天记录";
    }

}
