/*
 * Drives a phone-number verification screen. It mirrors the mobile and SMS-code fields and asks a
 * server to send a code. On the next step it either verifies the code and opens the set-password
 * screen or, for type "3", changes the account's mobile. The hosting activity wires its views and
 * clicks to the public methods, and watchers from getWatcher keep the mirrored text, the clear
 * button and the next-step button in step. Network callbacks report outcomes as MyHandler messages
 * whose what is 1, 2 or a string resource id, and message 2 resets the SMS countdown so a new code
 * can be requested.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.login.LoginActivity;
import com.prirator.android.mt.parent.activity.login.SetPasswordActivity;
import com.prirator.android.mt.parent.adapter.SimpleTextWatcher;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.util.AlertUtil;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.EmojiFilter;
import com.prirator.android.mt.parent.bridge.cache.KeyValueDiskCache;
import com.prirator.android.mt.parent.util.ManagerLoginInfo;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.prirator.android.mt.parent.util.PreferencesUtils;
import com.prirator.android.mt.parent.util.SmsCountTimer;
import com.prirator.android.mt.parent.util.TurnMessageUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps strong references to the activity and its views, while MyHandler reaches back to this
 * object and the activity only through weak references.
 */
public class ProvingMobileBiz {
    private static Logger logger = LoggerFactory.getLogger("ProvingMobileBiz");
    private Activity activity;
    private MyHandler handler;
    private TextView tvNextStep;
    private EditText etMobile;
    private EditText etSms;
    private LinearLayout llClearMobile;
    private ImageView ivSelected;
    /**
     * mobile and sms mirror the two text fields and are refreshed on every text change.
     * complete(), the length checks and all request parameters read them. Both start empty, so
     * complete() is false until the user types.
     */
    private String mobile = "";
    private String sms = "";
    /**
     * Read once from the launching intent's "type" extra and may be null. "1" and "3" make the
     * code request first check whether the number is registered. "3" also sends the login token
     * and turns the next step into a mobile change. Any value other than "1" or "2" blocks
     * requesting a code for the number already on the account.
     */
    private String type; // 3：更换手机号
    private SmsCountTimer timer = null;
    /**
     * Protocol checkbox state; it starts checked, and unchecking it alone keeps complete() false.
     */
    private boolean isProtocol = true;

    public ProvingMobileBiz(Activity activity, TextView tvNextStep, EditText etMobile, EditText etSms, TextView tvGainProving, LinearLayout llClearMobile, ImageView ivSelected) {
        this.activity = activity;
        this.tvNextStep = tvNextStep;
        this.etMobile = etMobile;
        this.etSms = etSms;
        this.llClearMobile = llClearMobile;
        this.ivSelected = ivSelected;
        // MyHandler holds this object and the activity weakly, so queued messages do not keep them
        // alive.
        handler = new MyHandler(activity, this);
        type = activity.getIntent().getStringExtra("type");
        // The timer gets the get-code view, two colours, the activity and the mobile field; this
        // class only calls start, setSms, provingMobile, sendSmsFail and back on it.
        timer = new SmsCountTimer(tvGainProving, Color.parseColor("#ffa500"), Color.parseColor("#b1bbb5"), activity, etMobile);
    }

    /**
     * Builds one watcher per field. Position 1 marks the watcher whose changes also call
     * timer.provingMobile(), and et is the field the emoji filter rewrites, so each field needs
     * its own watcher with itself as et.
     */
    public TextWatcher getWatcher(final int position, final EditText et) {
        TextWatcher watcher = new SimpleTextWatcher() {
            // start and isEmoji carry state from the afterTextChanged pass that strips emoji to
            // the pass its setText triggers; inside onTextChanged the start parameter shadows this
            // field.
            int start = 0;
            boolean isEmoji = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both fields are reread whichever field changed, so mobile and sms stay current
                // from either watcher.
                mobile = etMobile.getText().toString();
                sms = etSms.getText().toString();
                if (mobile.isEmpty()) {
                    llClearMobile.setVisibility(View.GONE);
                } else {
                    llClearMobile.setVisibility(View.VISIBLE);
                }
                if (position == 1) {
                    timer.provingMobile();
                }
                // Once 11 characters are typed and no code is entered yet, focus jumps to the code
                // field.
                if (mobile.length() == 11 && sms.isEmpty()) {
                    etSms.requestFocus();
                }
                // The background is the only enabled cue; llNextStepOnClick rechecks complete()
                // itself.
                if (!complete()) {
                    tvNextStep.setBackgroundResource(R.drawable.common_bt_disabled);
                } else {
                    tvNextStep.setBackgroundResource(R.drawable.common_bt_orange);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Finds the first emoji, remembers its index and replaces the whole text with the
                // filtered string, which fires this watcher again. If that pass finds no emoji, it
                // sees isEmoji set and puts the cursor at the old index. For example, if
                // filterEmoji drops an emoji typed at index 3 after "abc", the field shows "abc"
                // with the cursor at 3.
                if (s.length() > 0) {
                    for (int i = 0; i < s.length(); i++) {
                        if (EmojiFilter.isEmojiCharacter(s.charAt(i))) {
                            start = i;
                            isEmoji = true;
                            et.setText(EmojiFilter.filterEmoji(s.toString()));
                            return;
                        }
                    }
                    if (isEmoji) {
                        Selection.setSelection(s, start);
                        isEmoji = false;
                    }
                } else {
                    // Clearing the field drops any pending cursor restore.
                    isEmoji = false;
                }
            }
        };
        return watcher;
    }

    public void tvGainProvingOnClick() {
        // Only an 11-character number gets a code; other input is ignored without a message.
        if (mobile.length() > 0 && mobile.length() == 11) {// 手机号验证通过后
            // For types other than "1" and "2", requesting a code for the number already stored on
            // the model is refused with a toast, and the timer does not start.
            if (!"1".equals(type) && !"2".equals(type) && MTApplication.getModel().getMobile().equals(etMobile.getText().toString())) {
                DialogMessage.showToast(activity, R.string.mobile_repeat);
            } else {
                // 开启计时器
                timer.start();
                // setSms(true) marks a request in flight; message 2 from the code-request failure
                // paths sets it back and calls sendSmsFail.
                timer.setSms(true);
                // Types "1" and "3" send the code only if the server's value is "false"; other
                // types send straight away.
                if ("1".equals(type) || "3".equals(type)) {
                    TurnMessageUtil.showTurnMessage("数据加载中...", activity);
                    Map<String, String> params = new Hashtable<String, String>();
                    params.put("mobile", mobile);
                    params.put("countryCode", "+86");

                    OkHttpClientRequest.requestPost(APPConfiguration.getMobileExistURL(), params, new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            // 连接服务器失败
                            handler.sendEmptyMessage(R.string.connect_service_fail);
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            if (response.isSuccessful()) {
                                try {
                                    String text = response.body().string();
                                    JSONObject jsonObject = JSONObject.parseObject(text);
                                    // A reply without a value field gives null here, so equals
                                    // throws and the catch reports a connection failure.
                                    String value = jsonObject.getString("value");
                                    // "false"：手机不存在，可发送验证码；"true"：手机已绑定，禁止发送；
                                    if (value.equals("false")) {
                                        sendMobileCode();
                                    } else {
                                        // Type "3" reports the number as taken; other types get
                                        // mobile_exist, which handleMessage turns into a dialog.
                                        if ("3".equals(type)) {
                                            handler.sendEmptyMessage(R.string.mobile_quilt_occupy);
                                            handler.sendEmptyMessage(2);
                                        } else {
                                            handler.sendEmptyMessage(R.string.mobile_exist);
                                            handler.sendEmptyMessage(2);
                                        }
                                        handler.sendEmptyMessage(2);
                                    }
                                } catch (Exception e) {
                                    handler.sendEmptyMessage(R.string.connect_service_fail);
                                    handler.sendEmptyMessage(2);
                                }
                            } else {
                                response.body().close();
                                // 服务器异常
                                handler.sendEmptyMessage(R.string.connect_service_fail);
                                handler.sendEmptyMessage(2);
                            }
                        }
                    });
                } else {
                    sendMobileCode();
                }
            }
        }
    }

    /** 发送验证码 */
    public void sendMobileCode() {
        // Uses the current mobile, type and a fixed +86 country code, adding the login token for
        // type "3". Codes 10029, 10025 and 10024 map to specific toasts, and 0 maps to message 1.
        // Anything else, including a missing code, only resets the timer with message 2.
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("mobile", mobile);
        params.put("countryCode", "+86");
        if ("3".equals(type)) {
            params.put("token", MTApplication.getModel().getEduToken());
        }

        OkHttpClientRequest.requestPost(APPConfiguration.getSmsURL(), params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // 连接服务器失败
                handler.sendEmptyMessage(R.string.connect_service_fail);
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String text = response.body().string();
                        JSONObject jsonObject = JSONObject.parseObject(text);
                        String code = jsonObject.getString("code");
                        if ("10029".equals(code)) {
                            handler.sendEmptyMessage(R.string.mobile_nonentity);
                            handler.sendEmptyMessage(2);
                        } else if ("10025".equals(code)) {
                            handler.sendEmptyMessage(R.string.sms_exceed_sequence);
                            handler.sendEmptyMessage(2);
                        } else if ("10024".equals(code)) { // 手机号已绑定
                            handler.sendEmptyMessage(R.string.update_mobile_exist);
                            handler.sendEmptyMessage(2);
                        } else if ("0".equals(code)) {
                            // Success only hides the loading indicator and leaves the countdown
                            // running.
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(R.string.connect_service_fail);
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    response.body().close();
                    // 服务器异常
                    handler.sendEmptyMessage(R.string.connect_service_fail);
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Acts only when both fields are filled and the protocol is checked. The number must then be
     * exactly 11 characters and the code exactly 6, e.g. a 5-character code gets the
     * sms_code_length toast and no request.
     */
    public void llNextStepOnClick() {
        if (complete()) {
            if (mobile.length() != 11) {
                DialogMessage.showToast(activity, R.string.mobile_length);
            } else if (sms.length() != 6) {
                DialogMessage.showToast(activity, R.string.sms_code_length);
            } else {
                // 更换手机号和其他两种拆分开
                if ("3".equals(type)) {
                    updateMobile();
                } else {
                    mobileToCodeMatching();
                }
            }
        }
    }

    /**
     * 服务协议选择/未选择
     */
    public void ivSelectedOnClick() {
        // Flips the flag and checkbox image, then recomputes the button state as the watcher does,
        // using common_bt_orange_normal for the enabled look.
        if (isProtocol) {
            isProtocol = false;
            ivSelected.setImageResource(R.drawable.login_checkbox_unselected);
        } else {
            isProtocol = true;
            ivSelected.setImageResource(R.drawable.login_checkbox_selected);
        }
        if (!complete()) {
            tvNextStep.setBackgroundResource(R.drawable.common_bt_disabled);
        } else {
            tvNextStep.setBackgroundResource(R.drawable.common_bt_orange_normal);
        }
    }

    /**
     * 验证码匹配 下一步跳到设置密码页面
     */
    public void mobileToCodeMatching() {
        // On code 0 it opens SetPasswordActivity for result with request code 0, passing mobile,
        // smsCode and type. Any other code clears the code field through the
        // mobile_sms_code_no_matching message. Failures here toast but never send message 2, so
        // the countdown is untouched.
        TurnMessageUtil.showTurnMessage("数据加载中...", activity);
        Map<String, String> params = new Hashtable<String, String>();
        params.put("type", type);
        params.put("countryCode", "+86");
        params.put("mobile", mobile);
        params.put("smsCode", sms);

        OkHttpClientRequest.requestPost(APPConfiguration.getVerifySmsURL(), params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // 连接服务器失败
                handler.sendEmptyMessage(R.string.connect_service_fail);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                logger.info("response.isSuccessful()='" + response.isSuccessful() + "'");
                if (response.isSuccessful()) {
                    try {
                        logger.info("(response.body==null) = '" + (response.body() != null ? false : true) + "'");
                        String text = response.body().string();
                        JSONObject jsonObject = JSONObject.parseObject(text);
                        String code = jsonObject.getString("code");
                        if ("0".equals(code)) {
                            handler.sendEmptyMessage(1);
                            Intent intent = new Intent(activity, SetPasswordActivity.class); // 跳转到设置密码页面
                            intent.putExtra("mobile", mobile); // 传值
                            intent.putExtra("smsCode", sms); // 传值
                            intent.putExtra("type", type); // 传值
                            activity.startActivityForResult(intent, 0);

                        } else {
                            handler.sendEmptyMessage(R.string.mobile_sms_code_no_matching);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(R.string.connect_service_fail);
                    }
                } else {
                    response.body().close();
                    // 服务器异常
                    handler.sendEmptyMessage(R.string.connect_service_fail);
                }
            }
        });
    }

    // 更换手机号
    public void updateMobile() {
        // Sends a PUT with the login token, the launching intent's "password" extra, and the new
        // number and code. Success finishes the activity with result 200. Codes 10013 and
        // 10005/10011 get their own toasts, other codes get update_mobile_fail, and failures never
        // reset the countdown.
        TurnMessageUtil.showTurnMessage("数据加载中...", activity);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", MTApplication.getModel().getEduToken());
        params.put("password", activity.getIntent().getStringExtra("password"));
        params.put("mobile", mobile);
        params.put("countryCode", "+86");
        params.put("smsCode", sms);
        OkHttpClientRequest.requestPut(APPConfiguration.getMobilePhone(), params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // 连接服务器失败
                handler.sendEmptyMessage(R.string.connect_service_fail);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String text = response.body().string();
                        JSONObject jsonObject = JSONObject.parseObject(text);
                        String code = jsonObject.getString("code");
                        if ("0".equals(code)) {
                            handler.sendEmptyMessage(R.string.accomplish_binding);
                            // The new number goes into the cached account's ext. The whole account
                            // is then saved as JSON to the login-info disk cache, keyed by the
                            // string hash code of SettingsMySelfBiz.cacheUserBase.
                            UserBase userBase = MTApplication.getModel().getAccount();
                            UserExt userExt = (UserExt) userBase.getExt();
                            userExt.setMobile(mobile);

                            KeyValueDiskCache.set(KeyValueDiskCache.CacheType.LOGIN_INFO, String.valueOf(SettingsMySelfBiz.cacheUserBase.hashCode()), JSONObject.toJSONString(userBase));
                            MTApplication.getModel().setMobile(etMobile.getText().toString());
                            // The saved login account is replaced only when its first character is
                            // a digit. A saved account starting with "1" becomes the new mobile
                            // and the login info is updated, while one starting with a letter is
                            // left alone. An empty saved account makes substring throw; the catch
                            // then reports a connection failure after the cache and model were
                            // already updated.
                            String user = PreferencesUtils.getString(PreferencesUtils.PREFERENCE_LOGIN, "account").substring(0, 1);
                            String regex = "[0-9]";
                            if (user.matches(regex)) {
                                // 保存用户账号
                                PreferencesUtils.putString("account", mobile, PreferencesUtils.PREFERENCE_LOGIN);
                                // 更新用户账号
                                ManagerLoginInfo.updateLoginInfo(activity, mobile, MTApplication.getModel().getUserId());
                            }
                            Intent intent = new Intent();
                            intent.putExtra("mobile", mobile);
                            // Result code 200 with the new number in the "mobile" extra tells the
                            // caller the change succeeded.
                            activity.setResult(200, intent);
                            activity.finish();
                        } else if ("10013".equals(code)) {// 短信验证码不正确
                            handler.sendEmptyMessage(R.string.code_error);
                        } else if ("10005".equals(code) || "10011".equals(code)) {
                            handler.sendEmptyMessage(R.string.update_moblie_fail_try_again);
                        } else {
                            handler.sendEmptyMessage(R.string.update_mobile_fail);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(R.string.connect_service_fail);
                    }
                } else {
                    response.body().close();
                    // 服务器异常
                    handler.sendEmptyMessage(R.string.connect_service_fail);
                }
            }
        });
    }

    public void back() {
        // Leaving the screen is delegated to the timer's back(); finish() is called directly only
        // when there is no timer.
        if (timer != null) {
            timer.back();
        } else {
            activity.finish();
        }
    }

    /**
     * Lengths are not checked here, so e.g. a 3-character number with any code still enables the
     * button.
     */
    private boolean complete() {
        if ((!mobile.isEmpty() && !sms.isEmpty() && isProtocol)) {
            return true;
        }
        return false;
    }

    /**
     * Android string resource ids are large generated integers, so they do not collide with the
     * plain codes 1 and 2 used as what.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<Activity> mActivity;
        private final WeakReference<ProvingMobileBiz> mBiz;

        public MyHandler(Activity activity, ProvingMobileBiz biz) {
            mActivity = new WeakReference<Activity>(activity);
            mBiz = new WeakReference<ProvingMobileBiz>(biz);
        }

        public void handleMessage(Message msg) {
            final ProvingMobileBiz biz = mBiz.get();
            final Activity activity = mActivity.get();
            // Runs before any branch, so the loading indicator disappears whatever the outcome,
            // and message 1 needs nothing more.
            TurnMessageUtil.hideTurnMessage();
            if (msg.what == 1) {

            } else if (msg.what == 2) {
                biz.timer.setSms(false);
                biz.timer.sendSmsFail();
            } else if (msg.what == R.string.mobile_exist) {
                // The button labels are continue_reg and back_to_login. onOKClicked clears both
                // fields and refocuses the mobile field, and onCancelClicked opens LoginActivity
                // and finishes this screen.
                AlertUtil.alertOKAndCancel(activity, activity.getString(R.string.mobile_exist), activity.getString(R.string.continue_reg), activity.getString(R.string.back_to_login), true, new AlertUtil.AlertCallback() {
                    @Override
                    public void onOKClicked() {
                        biz.etMobile.setText("");
                        biz.etSms.setText("");
                        biz.etMobile.requestFocus();
                    }

                    @Override
                    public void onCancelClicked() {
                        Intent intent = new Intent();
                        intent.setClass(activity, LoginActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }, null);
            } else {
                // A wrong code clears and refocuses the code field before the toast, so the user
                // can retype at once.
                if (msg.what == R.string.mobile_sms_code_no_matching) {
                    biz.etSms.setText("");
                    biz.etSms.requestFocus();
                }
                // Every remaining what is treated as a string resource id for the toast.
                DialogMessage.showToast(activity, msg.what);
            }
        }
    }
}
