/*
 * Builds the change-account screen and hands the input, the confirm view and the clear button to
 * UpdateNumberBiz, which does the work. The activity itself only routes clicks to finish, to
 * clearing the text or to the biz.
 */
package com.prirator.android.mt.parent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.biz.UpdateNumberBiz;

/**
 * Changes the account name. ConfirmPasswordBiz opens it after the password is confirmed (extra "password");
 * UpdateNumberBiz submits the new name and, on success, returns result 100 with the extra "number".
 */
public class UpdateNumberActivity extends AbstractBaseActivity implements View.OnClickListener {

    private EditText etNumber;
    private UpdateNumberBiz biz;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_update_number);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.modify_account);
        etNumber = (EditText) findViewById(R.id.et_number);
        TextView tvSure = (TextView) findViewById(R.id.tv_sure);
        LinearLayout llNameClear = (LinearLayout) findViewById(R.id.ll_name_clear);
        findViewById(R.id.ll_back).setOnClickListener(this);
        tvSure.setOnClickListener(this);
        llNameClear.setOnClickListener(this);

        // The biz gets these same views, so its text watcher and updateNumber work on exactly what
        // the user sees.
        biz = new UpdateNumberBiz(this, etNumber, tvSure, llNameClear);
        etNumber.addTextChangedListener(biz.getTextWatcher());
        // The clear button starts hidden when the screen opens.
        llNameClear.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_name_clear:
                // Setting the text also fires the text watcher added above, just as typing does.
                etNumber.setText("");
                break;
            case R.id.tv_sure:
                // Submission is left entirely to the biz, which sets the result and the extra
                // described above.
                biz.updateNumber();
                break;
        }
    }

    @Override
    public String getName() {
        return getString(R.string.modify_account);
    }
}
