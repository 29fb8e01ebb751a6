/*
 * Lets the user type a custom relation name and save it to the server, returning the saved name to
 * the calling activity. A button click first validates the text, then shows a loading message and
 * sends a PUT request. The network callback never touches views. It posts a success or failure
 * Event through EventBus, and onEventMainThread turns that into the result or a toast. While the
 * loading message is showing, the back key is ignored, so the screen stays until the server
 * answers.
 */
package com.prirator.android.mt.parent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.util.LoginManager;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.prirator.android.mt.parent.util.TurnMessageUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CustomRelationActivity extends AbstractBaseActivity implements TextWatcher, View.OnClickListener {

    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private EditText mRelationEt;
    private Button mChangeRelationBtn;

    /**
     * Title text for this screen; initDatas also puts it in the header.
     */
    @Override
    public String getName() {
        return getString(R.string.set_relation);
    }

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_custom_relation);
        initViews();
        initDatas();
    }

    private void initDatas() {
        mTitleTv.setText(getName());
    }

    private void initViews() {
        mBackLl = (LinearLayout)findViewById(R.id.ll_back);
        mTitleTv = (TextView)findViewById(R.id.tv_title);
        mRelationEt = (EditText)findViewById(R.id.relation_et);
        mChangeRelationBtn = (Button)findViewById(R.id.change_relation_btn);
        mBackLl.setOnClickListener(this);
        mChangeRelationBtn.setOnClickListener(this);
        mRelationEt.addTextChangedListener(this);
    }

    /**
     * The watcher is registered in initViews, but all three callbacks do nothing, so the text is
     * checked only when the button is clicked.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.change_relation_btn:
            if(checkRelation()){
                // This loading message does two jobs: its visibility makes onBackPressed ignore
                // the back key, and onEventMainThread hides it on either outcome.
                TurnMessageUtil.showTurnMessage(getString(R.string.data_loading), this);
                changeRelationToServer();
            }
            break;

        case R.id.ll_back:
            back();
            break;

        default:
            break;
        }
    }

    /**
     * Returns true only for non-empty text with no space character; for example "a b" fails, and a
     * toast explains why.
     */
    private boolean checkRelation() {
        boolean isRight = false;
        String relationStr = mRelationEt.getText().toString();
        if("".equals(relationStr)){
            DialogMessage.showToast(this, "请填写关系内容");
        }else if(relationStr.contains(" ")){
            DialogMessage.showToast(this, getString(R.string.relation_no_space));
        }else{
            isRight = true;
        }
        return isRight;
    }

    /**
     * The request callback posts Events from OkHttp's worker thread, and this handler receives
     * them on the UI thread, where views can be changed.
     */
    @Override
    public void onEventMainThread(Event event) {
        if(TurnMessageUtil.isShowing()){
            TurnMessageUtil.hideTurnMessage();
        }
        switch (event) {
        case CUSTOM_RELATION_SUCCESS:
            Intent intent=new Intent();
            // Reads the field again at success time rather than reusing what was sent, and the
            // caller receives it under the "customRelationName" extra.
            intent.putExtra("customRelationName", mRelationEt.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
            break;
        case CUSTOM_RELATION_FAIL:
            DialogMessage.showToast(this, getString(R.string.update_relation_fail));
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the loading message is up the request is still pending, so back is swallowed
        // rather than leaving before the result arrives.
        if(!TurnMessageUtil.isShowing()){
            back();
        }
    }

    public void changeRelationToServer() {
        String token = MTApplication.getModel().getEduToken();
        String relationName = mRelationEt.getText().toString();
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        // "relation" is always sent as "1"; the typed text travels in "relationName".
        map.put("relation", "1");
        map.put("relationName", relationName);
        OkHttpClientRequest.requestPut(APPConfiguration.getRelationURL(), map, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.getDefault().post(Event.CUSTOM_RELATION_FAIL);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Every path below ends by posting exactly one Event, so the loading message is
                // always hidden.
                if (response.isSuccessful()) {
                    String resultStr = response.body().string();
                    JSONObject object = null;
                    try {
                        object = JSON.parseObject(resultStr);
                    } catch (RuntimeException e) {
                        // A body that is not a JSON object is handled like an empty one below.
                    }
                    if (object == null) {
                        EventBus.getDefault().post(Event.CUSTOM_RELATION_FAIL);
                        return;
                    }
                    String code = object.getString("code");
                    // Code "0" is the only success. Codes 10005 and 10011 start a background
                    // login, but still report failure, so the user has to save again.
                    if ("0".equals(code)) {
                        EventBus.getDefault().post(Event.CUSTOM_RELATION_SUCCESS);
                    } else if("10005".equals(code) || "10011".equals(code)) {
                        // token失效
                        LoginManager.getInstance().doBgLogin();
                        EventBus.getDefault().post(Event.CUSTOM_RELATION_FAIL);
                    } else {
                        EventBus.getDefault().post(Event.CUSTOM_RELATION_FAIL);
                    }
                } else {
                    // The body is closed without being read, so the connection is released.
                    response.body().close();
                    EventBus.getDefault().post(Event.CUSTOM_RELATION_FAIL);
                }
            }
        });
    }

    private void back() {
        finish();
    }
}
