/*
 * Collects a mobile number and an SMS verification code. The work of requesting the code, moving
 * to the next step, toggling the selection icon and going back is delegated to ProvingMobileBiz,
 * which is given the views it needs. This activity wires clicks, focus and text watchers to that
 * object and handles results from the screens it starts: 200 clears the number, 400 opens
 * LoginActivity with the returned mobile and password, and 500 passes them back to its own caller.
 * The title, and for type "3" the next-step label, come from intent extras.
 */
package com.prirator.android.mt.parent.activity;

import com.prirator.android.mt.parent.activity.login.LoginActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.setting.ReadProtocolActivity;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.biz.ProvingMobileBiz;
import com.prirator.android.mt.parent.util.ActivityUtil;

public class ProvingMobileActivity extends AbstractBaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private LinearLayout llBack;
    private EditText etMobile;
    private EditText etSms;
    private TextView tvGainProving;
    private LinearLayout llClearMobile;
    private TextView tvNextStep;
    private ImageView ivSelected;
    private TextView tvProtocol;
    private ProvingMobileBiz biz;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_proving_mobile);
        setupViews();
        // Must come after setupViews, because the views passed here are looked up there.
        biz = new ProvingMobileBiz(this, tvNextStep, etMobile, etSms, tvGainProving, llClearMobile, ivSelected);
        etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button shows only while the number field has focus and holds text, and
                // hides as soon as focus leaves.
                if (!hasFocus) {
                    llClearMobile.setVisibility(View.GONE);
                } else {
                    if (!etMobile.getText().toString().isEmpty()) {
                        llClearMobile.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // One watcher per field from biz, told apart by the first argument: 1 for the mobile field
        // and 0 for the SMS field.
        etMobile.addTextChangedListener(biz.getWatcher(1, etMobile));
        etSms.addTextChangedListener(biz.getWatcher(0, etSms));
        if("3".equals(getIntent().getStringExtra("type"))){
            tvNextStep.setText(R.string.reg_tv_success);
        }
    }

    private void setupViews() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        // Uses the caller's title resource id when one is given, otherwise the proving_mobile
        // string.
        tvTitle.setText(getIntent().getIntExtra("title", R.string.proving_mobile));

        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);

        etMobile = (EditText) findViewById(R.id.et_mobile);
        etSms = (EditText) findViewById(R.id.et_sms);

        tvGainProving = (TextView) findViewById(R.id.tv_gain_proving);
        tvGainProving.setOnClickListener(this);

        llClearMobile = (LinearLayout) findViewById(R.id.ll_clear_mobile);
        llClearMobile.setOnClickListener(this);
        tvNextStep = (TextView) findViewById(R.id.tv_next_step);
        tvNextStep.setOnClickListener(this);

        ivSelected = (ImageView) findViewById(R.id.iv_selected);
        ivSelected.setOnClickListener(this);

        tvProtocol = (TextView) findViewById(R.id.tv_protocol);
        tvProtocol.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == 200){
            etMobile.setText("");
        }else if(resultCode == 400){
            // Opens the login screen prefilled with the returned mobile and password, then closes
            // this screen.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("mobile", data.getStringExtra("mobile"));
            intent.putExtra("password", data.getStringExtra("password"));
            startActivity(intent);
            this.finish();
        }else if(resultCode == 500){
            // Copies the credentials onto this activity's intent so the caller that receives 500
            // gets them.
            getIntent().putExtra("mobile", data.getStringExtra("mobile"));
            getIntent().putExtra("password", data.getStringExtra("password"));
            setResult(500, getIntent());
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                biz.back();
                break;
            case R.id.ll_clear_mobile:
                etMobile.setText("");
                break;
            case R.id.tv_gain_proving:
                biz.tvGainProvingOnClick();
                break;
            case R.id.tv_next_step:
                biz.llNextStepOnClick();
                break;
            case R.id.iv_selected:
                biz.ivSelectedOnClick();
                break;
            case R.id.tv_protocol:
                Intent intent = new Intent(this, ReadProtocolActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses that isFastClick flags as too quick are ignored, so repeated presses do not
        // call biz.back again.
        if(!ActivityUtil.isFastClick())
            biz.back();
    }

    @Override
    public String getName() {
        return "验证修改手机号";
    }
}
