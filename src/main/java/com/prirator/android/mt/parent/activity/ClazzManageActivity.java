/*
 * Lets a parent join a class by its code or open the list of classes. A tap on the join button
 * shows a loading indicator and sends the code, with the session token, in a GET request. The
 * OkHttp callback runs off the main thread, so it only turns the reply into an Event and posts it
 * on the EventBus. onEventMainThread then hides the indicator and reacts on the main thread. A
 * confirmed code opens BindChildActivity with request 104; when that returns RESULT_OK, this
 * screen passes RESULT_OK on to its own caller and closes.
 */
package com.prirator.android.mt.parent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.biz.LoginBiz;
import com.prirator.android.mt.parent.conf.APPConfiguration;
import com.prirator.android.mt.parent.event.Event;
import com.prirator.android.mt.parent.model.UserExt;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.LogUtils;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.prirator.android.mt.parent.util.TurnMessageUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * Description: 管理所有班级
 *
 */
public class ClazzManageActivity extends AbstractBaseActivity implements View.OnClickListener {

    /**
     * Log tag for the raw server replies written by the request callback.
     */
    private final String TAG = ClazzManageActivity.class.getSimpleName();
    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private Button mJoinClassBtn;
    private EditText mClazzCodeEt;
    private TextView mShowClazzListTv;
    private LinearLayout mShowClassListLL;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_class_manage);
        initViews();
        initDatas();

    }

    private void initDatas() {
        mTitleTv.setText(getName());
        // When no child has a class, the class-list link is dimmed to 30% opacity. It stays
        // clickable, but showClazzList then opens nothing.
        if (!isHasClazz()) {
            mShowClazzListTv.setAlpha(0.3f);
        }
    }

    /**
     * Scans the account's children and stops at the first one with a non-empty clazzId. It returns
     * false when there is no account, no ext data or no children, or when every clazzId is null or
     * "". For children whose clazzId values are null and "c1", the loop skips the first and
     * returns true at the second.
     */
    private boolean isHasClazz() {
        boolean isHasClazz = false;
        UserBase userBase = MTApplication.getModel().getAccount();
        if (userBase != null && userBase.getExt() != null) {
            UserExt userExt = (UserExt) userBase.getExt();
            List<UserExt.Child> children = userExt.getChildren();
            if (children != null && children.size() > 0) {
                for (UserExt.Child child : children) {
                    if (child.getClazzId() != null && !"".equals(child.getClazzId())) {
                        isHasClazz = true;
                        break;
                    }
                }
            }

        }
        return isHasClazz;

    }

    private void initViews() {
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mShowClassListLL = (LinearLayout) findViewById(R.id.show_class_list_ll);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mJoinClassBtn = (Button) findViewById(R.id.join_class_btn);
        mClazzCodeEt = (EditText) findViewById(R.id.clazz_code_et);
        mShowClazzListTv = (TextView) findViewById(R.id.show_clazz_list_tv);
        mBackLl.setOnClickListener(this);
        mJoinClassBtn.setOnClickListener(this);
        mShowClazzListTv.setOnClickListener(this);

    }

    @Override
    public String getName() {
        return getString(R.string.get_in_class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.join_class_btn:
                // Empty input gives only a toast and sends no request, so the loading indicator is
                // shown only when a reply event will follow to hide it.
                if (mClazzCodeEt.getText() != null && !"".equals(mClazzCodeEt.getText().toString())) {
                    TurnMessageUtil.showTurnMessage(getString(R.string.loading), this);
                    confirClazzCode();
                } else {
                    DialogMessage.showToast(this, getString(R.string.input_clazz_code));
                }
                break;
            case R.id.show_clazz_list_tv:
                showClazzList();
                break;
            case R.id.ll_back:
                back();
                break;

            default:
                break;
        }
    }

    /**
     * Checks the account again instead of relying on the dimmed look, so a tap on the link with no
     * class does nothing.
     */
    private void showClazzList() {
        if (isHasClazz()) {
            Intent intent = new Intent(this, ClassListActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

    }

    @Override
    public void onEventMainThread(Event event) {

        // The indicator is hidden before any event is handled, including events this switch
        // ignores, so any event the request callback posts ends the loading state.
        if (TurnMessageUtil.isShowing()) {
            TurnMessageUtil.hideTurnMessage();
        }
        super.onEventMainThread(event);
        switch (event) {
            case CONFIR_CLAZZ_CODE_FAIL:
                DialogMessage.showToast(this, "验证失败，请重试");

                break;
            case CONFIR_CLAZZ_CODE_NO_EXIST:
                DialogMessage.showToast(this, getString(R.string.clazz_code_no_exist));
                break;
            case CONFIR_CLAZZ_CODE_SUCCESS:
                Intent intent = new Intent();
                // The code is read from the field when the success event arrives and is handed to
                // the binding screen. The request code 104 must match the case in
                // onActivityResult.
                intent.putExtra("clazzCode", mClazzCodeEt.getText().toString());
                intent.setClass(this, BindChildActivity.class);
                startActivityForResult(intent, 104);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            default:
                break;
        }
    }

    /**
     * Called from onClick only after the loading indicator is shown; the event posted from the
     * callback is what hides it.
     */
    private void confirClazzCode() {
        String token = MTApplication.getModel().getEduToken();
        String clazzCode = mClazzCodeEt.getText().toString();
        List<BasicNameValuePair> reqParam = new ArrayList<BasicNameValuePair>();
        reqParam.add(new BasicNameValuePair("token", token));
        reqParam.add(new BasicNameValuePair("clazzCode", clazzCode));
        OkHttpClientRequest.requestGet(APPConfiguration.getCodeExistUrl(), reqParam, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.getDefault().post(Event.CONFIR_CLAZZ_CODE_FAIL);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    // body().string() reads the whole body and closes it, so only the unsuccessful
                    // branch closes the body itself.
                    String result = response.body().string();
                    LogUtils.LOGI(TAG, result);
                    JSONObject jsonObject = null;
                    // A body that fastjson can't parse, or one that parses to null, is reported as
                    // an ordinary failure instead of throwing out of the callback.
                    try {
                        jsonObject = JSON.parseObject(result);
                    } catch (RuntimeException e) {
                        LogUtils.LOGI(TAG, "response body is not a JSON object");
                    }
                    if (jsonObject == null) {
                        EventBus.getDefault().post(Event.CONFIR_CLAZZ_CODE_FAIL);
                        return;
                    }
                    int code = jsonObject.getIntValue("code");
                    // Server codes map to events. 0 confirms the code, and 1 or any unlisted value
                    // reports it as nonexistent. 10005 starts a background re-login and reports
                    // this attempt as failed, so the user can try again.
                    switch (code) {
                        case 0:
                            EventBus.getDefault().post(Event.CONFIR_CLAZZ_CODE_SUCCESS);
                            break;
                        case 1:
                            EventBus.getDefault().post(Event.CONFIR_CLAZZ_CODE_NO_EXIST);
                            break;
                        // token 失效，后台重新登录
                        case 10005:
                            LoginBiz.bgAutoLogin(ClazzManageActivity.this);
                            EventBus.getDefault().post(Event.CONFIR_CLAZZ_CODE_FAIL);
                            break;
                        default:
                            EventBus.getDefault().post(Event.CONFIR_CLAZZ_CODE_NO_EXIST);
                            break;
                    }
                } else {
                    response.body().close();
                    EventBus.getDefault().post(Event.CONFIR_CLAZZ_CODE_FAIL);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Finishes with the reverse of the slide used when screens open from here. The back area, the
     * system back key and a successful bind all close the screen this way.
     */
    private void back() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 104:
                // Only RESULT_OK from the binding screen closes this one. Any other result leaves
                // the user here to enter another code.
                if (resultCode == Activity.RESULT_OK) {
                    ClazzManageActivity.this.setResult(Activity.RESULT_OK);
                    back();
                }

                break;

            default:
                break;
        }
    }

}
