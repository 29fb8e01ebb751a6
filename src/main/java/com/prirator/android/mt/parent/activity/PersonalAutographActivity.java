/*
 * Lets the user edit and publish a personal signature. The field starts with the "autograph"
 * intent extra, and PersonalAutographBiz counts typed characters into the length label and sends
 * the update. An UPDATE_AUTOGRAPH event closes the screen with result code 300.
 */
package com.prirator.android.mt.parent.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.biz.PersonalAutographBiz;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.TurnMessageUtil;

public class PersonalAutographActivity extends AbstractBaseActivity implements View.OnClickListener {

    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvTitleRight;
    private TextView tvInputLength;//已输入的字数
    private EditText etInput;

    private PersonalAutographBiz biz;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personality_autograph);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.personal_personality_autograph);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        tvTitleRight = (TextView) findViewById(R.id.tv_right);
        tvTitleRight.setText(R.string.personal_autograph_publish);
        tvInputLength = (TextView) findViewById(R.id.tv_input_length);
        etInput = (EditText) findViewById(R.id.et_input);

        llBack.setOnClickListener(this);
        tvTitleRight.setOnClickListener(this);

        // The biz is given the input and counter views directly, so it reads the text and updates
        // the count itself.
        biz = new PersonalAutographBiz(this, etInput, tvInputLength);

        // Registered before setText below so that the initial signature is counted too.
        etInput.addTextChangedListener(biz.getTextWatcher());//获取字符数量
        etInput.setText(this.getIntent().getStringExtra("autograph"));//展示当前编辑前个性签名
        etInput.setSelection(etInput.getText().length());//将光标置于文本尾段
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_right:
                etInput.clearFocus();
                // The progress message stays up until the UPDATE_AUTOGRAPH event or the back key
                // hides it.
                TurnMessageUtil.showTurnMessage("发表中...", this);
                biz.updateAutograph();
                break;
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
            case UPDATE_AUTOGRAPH:
                TurnMessageUtil.hideTurnMessage();
                DialogMessage.showToastOK(this, R.string.setting_success);
                // Result code 300 tells the caller's onActivityResult that the signature was
                // saved.
                setResult(300);
                finish();
                break;
        }
    }

    /**
     * 后退键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hides any pending progress message so it does not outlive this screen; super.onKeyDown
        // still runs after finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TurnMessageUtil.hideTurnMessage();
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getName() {
        return "个性签名修改";
    }

}
