/*
 * Overlays a login-password prompt on the current activity and verifies the password with the
 * server before starting one of three follow-up screens. showConfirmPassword must run first,
 * because it inflates the overlay and sets the password field and clear button that the watcher
 * and provingPassword use. provingPassword posts the token and password over OkHttp; its callbacks
 * post to the handler, which hides the loading message. On success the handler removes the overlay
 * and starts the screen chosen by sign; on failure it toasts the string resource carried in
 * msg.what.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.util.LoginManager;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.ProvingMobileActivity;
import com.prirator.android.mt.parent.activity.login.SetPasswordActivity;
import com.prirator.android.mt.parent.activity.UpdateNumberActivity;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.EmojiFilter;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.prirator.android.mt.parent.util.PersonalView;
import com.prirator.android.mt.parent.util.TurnMessageUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description:验证登陆密码Dialog业务类
 */
public class ConfirmPasswordBiz {

    private Activity activity;
    private LayoutInflater inflater;
    private PersonalView view;

    private RelativeLayout rlProvingPassword;
    private EditText etPassword;
    private LinearLayout llPasswordClear;
    /**
     * A single Intent is reused on every success, so extras put by an earlier branch stay on it.
     */
    private Intent intent = new Intent();

    /**
     * Selects the prompt text and target screen: 1 number update, 2 mobile update, 3 password
     * change.
     */
    private int sign;

    /**
     * Static flag, true while the overlay is attached and reset when it is removed.
     */
    public static boolean isView = false;

    /**
     * Created without an explicit looper, so it uses the looper of the thread that builds this
     * object; the OkHttp callbacks post to it from their own thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TurnMessageUtil.hideTurnMessage();
            // 1 is the success code; any other what is a string resource id, which works because
            // app resource ids are large packed values and never equal 1.
            if (msg.what == 1){
                deleteConfirmPassword();
                if (sign == 1) {
                    intent.setClass(activity, UpdateNumberActivity.class);
                } else if (sign == 2) {
                    intent.setClass(activity, ProvingMobileActivity.class);
                    intent.putExtra("title", R.string.update_mobile);
                    intent.putExtra("type", "3");
                } else if (sign == 3) {
                    intent.putExtra("type", "3");
                    intent.setClass(activity, SetPasswordActivity.class);
                }
                // The entered password is forwarded to the next screen along with the
                // sign-specific extras.
                intent.putExtra("password", etPassword.getText().toString());
                activity.startActivityForResult(intent, 0);
            } else {
                DialogMessage.showToast(activity, msg.what);
            }
        }
    };

    public ConfirmPasswordBiz(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /***
     * @Description:显示"验证登陆密码Dialog"
     */
    public View showConfirmPassword(int sign){
        this.sign = sign;
        // Set before the view is added so callers can check isView while the overlay is shown.
        isView = true;
        //实例化密码确认dialog
        view = (PersonalView) inflater.inflate(R.layout.item_confirm_password, null);
        //添加视图
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        rlProvingPassword = (RelativeLayout) view.findViewById(R.id.rl_proving_password);
        // Alpha 100 of 255 makes the backdrop semi-transparent over the screen beneath.
        rlProvingPassword.getBackground().setAlpha(100);

        TextView tvDialogMessage = (TextView)view.findViewById(R.id.tv_dialog_message);
        if (sign == 1){
            tvDialogMessage.setText(R.string.update_number_input_login_password);
        }else if (sign == 2){
            tvDialogMessage.setText(R.string.update_mobile_input_login_password);
        }else if (sign == 3){
            tvDialogMessage.setText(R.string.update_password_input_login_password);
        }
        etPassword = (EditText) view.findViewById(R.id.et_password);
        etPassword.requestFocus();
        llPasswordClear = (LinearLayout) view.findViewById(R.id.ll_password_clear);
        return view;
    }

    /***
     * @Description:删除"验证登陆密码Dialog"
     */
    public void deleteConfirmPassword(){
        // The null check makes repeat calls harmless; after removal the fields still point at the
        // detached views.
        if (view != null) {
            //移除视图
            ((ViewGroup)view.getParent()).removeView(view);
            isView = false;
            view = null;
        }
    }

    /***
     * @Description:输入框dialogTextWatcher
     * @param et
     * @return
     */
    public TextWatcher setTextWatcher(final EditText et){
        // The watcher keeps its own cursor index and emoji flag, so each EditText it is attached
        // to needs its own instance.
        TextWatcher textWatcher = new TextWatcher() {
            private int start = 0;
            private boolean isEmoji = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the password field rather than the watched one to show the clear button
                // only while there is text.
                if (etPassword.getText().toString().isEmpty()) {
                    llPasswordClear.setVisibility(View.GONE);
                } else {
                    llPasswordClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    for (int i = 0; i < s.length(); i++) {
                        if (EmojiFilter.isEmojiCharacter(s.charAt(i))) {
                            start = i;
                            isEmoji = true;
                            // setText fires this callback again with the filtered text, and that
                            // pass restores the cursor. For example, an emoji first found at index
                            // 2 puts the cursor back at 2.
                            et.setText(EmojiFilter.filterEmoji(s.toString()));
                            // Returning here keeps the loop from scanning the old Editable, which
                            // setText has already replaced.
                            return;
                        }
                    }
                    if (isEmoji) {
                        Selection.setSelection(s, start);
                        isEmoji = false;
                    }
                } else {
                    isEmoji = false;
                }
            }
        };
        return textWatcher;
    }


    /***
     * @Description:验证密码
     */
    public void provingPassword() {
        // The loading message shown here is hidden by the handler on every outcome.
        TurnMessageUtil.showTurnMessage("数据加载中...", activity);
        Map<String, String> params = new HashMap<>();
        String token = MTApplication.getModel().getEduToken();
        params.put("token", token);
        params.put("password", etPassword.getText().toString());
        OkHttpClientRequest.requestPost(APPConfiguration.getVerifyPasswordURL(), params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(R.string.connect_service_fail);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String responseString = response.body().string();
                        JSONObject jsonObject = JSONObject.parseObject(responseString);
                        String code = jsonObject.getString("code");
                        // Only code "0" counts as verified. "10005" or "10011" start a background
                        // login and report a connection failure; any other code reports a wrong
                        // password.
                        if ("0".equals(code)) {
                            handler.sendEmptyMessage(1);
                        } else if(code.equals("10005") || code.equals("10011")){
                            LoginManager.getInstance().doBgLogin();
                            handler.sendEmptyMessage(R.string.connect_service_fail);
                        }else {
                            handler.sendEmptyMessage(R.string.password_error);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(R.string.connect_service_fail);
                    }
                } else {
                    handler.sendEmptyMessage(R.string.connect_service_fail);
                    // On a non-successful status the body is closed without being read.
                    response.body().close();
                }
            }
        });
    }
}
