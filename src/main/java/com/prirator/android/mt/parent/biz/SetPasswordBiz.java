/*
 * Drives a password screen that registers an account, resets a password or changes the current
 * one, chosen by the "type" intent extra ("1", "2" or "3"). The activity passes in its views, and
 * setTitle or setBtnWord reads the type. The TextWatcher and focus listener built here keep the
 * clear button and the submit button in step with the password field. setupPwdKeyboardListener
 * routes input through KeyboardUtil instead of the system keyboard. llAccomplishOnClick validates
 * the password, shows a loading message and sends one of three HTTP requests. Each request
 * callback reports its outcome to MyHandler as a string resource id, and the handler hides the
 * message and shows that string through DialogMessage. Success also finishes the activity.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.util.LoginManager;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.DeviceInfoUtil;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.EmojiFilter;
import com.prirator.android.mt.parent.util.KeyboardUtil;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.prirator.android.mt.parent.util.PreferencesUtils;
import com.prirator.android.mt.parent.util.PsdUtils;
import com.prirator.android.mt.parent.util.TurnMessageUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class SetPasswordBiz {

    /**
     * Whether the password is currently shown as plain text; only switchPasswordVisibility flips
     * it.
     */
    private boolean passwordVisible = false;

    /**
     * Created in the constructor, so it runs on the looper of the thread that builds this object;
     * the network callbacks post their outcome to it.
     */
    private MyHandler handler;

    private TextView tvAccomplish;
    private TextView tvTitle;
    private Activity activity;
    private EditText etSetPassword;
    private LinearLayout llPasswordClear;
    private KeyboardUtil keyboardUtil;

    /**
     * Copy of the "type" extra; null until setTitle or setBtnWord runs, and llAccomplishOnClick
     * picks its request from it.
     */
    private String type;

    public SetPasswordBiz(Activity activity, TextView tvAccomplish, TextView tvTitle,
                          EditText etSetPassword, LinearLayout llPasswordClear) {
        this.activity = activity;
        this.tvAccomplish = tvAccomplish;
        this.tvTitle = tvTitle;
        this.etSetPassword = etSetPassword;
        this.llPasswordClear = llPasswordClear;

        handler = new MyHandler(activity);
        keyboardUtil = new KeyboardUtil(activity, activity, etSetPassword);
    }

    public void setTitle() {
        type = activity.getIntent().getStringExtra("type");
        // Any other or absent type leaves the title text unchanged.
        if ("1".equals(type)) {
            tvTitle.setText(R.string.set_password);
        } else if ("2".equals(type)) {
            tvTitle.setText(R.string.resetting_password);
        } else if ("3".equals(type)) {
            tvTitle.setText(R.string.update_password);
        }
    }

    public void setBtnWord() {
        type = activity.getIntent().getStringExtra("type");
        if ("1".equals(type)) {
            tvAccomplish.setText(R.string.reg);
        } else {
            tvAccomplish.setText(R.string.accomplish_bindings);
        }
    }

    public void setupPwdKeyboardListener() {
        int currentVersion = Build.VERSION.SDK_INT;
        String methodName = null;
        // API 16 and later offer setShowSoftInputOnFocus, and 14 and 15 offer an equivalent method
        // under the name setSoftInputShownOnFocus; older versions fall back to TYPE_NULL, which
        // also keeps the system soft keyboard from opening.
        if (currentVersion >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (currentVersion >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }

        if (methodName == null) {
            etSetPassword.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus = null;
            try {
                // Invoked by reflection with false so that focusing the field does not open the
                // system soft keyboard; a missing method falls back to TYPE_NULL, while access or
                // invocation errors leave the field as it was.
                setShowSoftInputOnFocus = cls.getMethod(methodName,
                        boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(etSetPassword, false);
            } catch (NoSuchMethodException e) {
                etSetPassword.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException | InvocationTargetException ignored) {

            }
        }

        etSetPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("loginAnim", " onTouch v = " + v.getId() + "_event = " + event.getAction());
                // Every touch opens KeyboardUtil's keyboard; returning false lets the EditText
                // still handle the touch itself, such as taking focus and placing the cursor.
                keyboardUtil.showKeyboard();
                return false;
            }
        });
    }

    public void showPwdKeyboard() {
        // Focus is requested first so the field holds focus while KeyboardUtil's keyboard is
        // shown; hidePwdKeyboard undoes both steps.
        etSetPassword.requestFocus();
        keyboardUtil.showKeyboard();
    }

    public void hidePwdKeyboard() {
        if (etSetPassword.hasFocus()) {
            etSetPassword.clearFocus();
        }
        keyboardUtil.hideKeyboard();
    }

    /**
     * With sign 1 the watcher also toggles the clear button and strips emoji; with any other value
     * it only updates the submit button.
     */
    public TextWatcher getTextWatcher(final int sign) {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (sign == 1) {
                    if (s.toString().isEmpty()) {
                        llPasswordClear.setVisibility(View.GONE);
                    } else {
                        llPasswordClear.setVisibility(View.VISIBLE);
                    }
                }

                // Reads the password field itself rather than s: empty text gives the disabled
                // background, and any text gives the orange one.
                String phoneNum = etSetPassword.getText().toString();
                if (phoneNum.isEmpty()) {
                    tvAccomplish.setBackgroundResource(R.drawable.common_bt_disabled);
                } else {
                    tvAccomplish.setBackgroundResource(R.drawable.common_bt_orange);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (sign == 1) {
                    filterEmoji(s, etSetPassword);
                }
            }
        };
        return textWatcher;
    }

    private void filterEmoji(Editable s, EditText et) {
        // Each emoji found replaces the field's text with EmojiFilter's filtered copy and moves
        // the cursor to its end; the final call leaves the cursor at the end of s.
        for (int i = 0; i < s.length(); i++) {
            if (EmojiFilter.isEmojiCharacter(s.charAt(i))) {
                et.setText(EmojiFilter.filterEmoji(s.toString()));
                Selection.setSelection(s, et.getText().length());
            }
        }
        Selection.setSelection(s, s.length());
    }

    public View.OnFocusChangeListener setOnFocusChangeListener(final int sign) {
        // With sign 1 the clear button shows only while the field has focus and holds text, and
        // losing focus always hides it; any other sign returns a listener that does nothing.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (sign == 1) {
                    if (hasFocus) {
                        if (etSetPassword.getText().toString().isEmpty()) {
                            llPasswordClear.setVisibility(View.GONE);
                        } else {
                            llPasswordClear.setVisibility(View.VISIBLE);
                        }
                    } else {
                        llPasswordClear.setVisibility(View.GONE);
                    }
                }
            }
        };

        return onFocusChangeListener;
    }

    public void switchPasswordVisibility(ImageView iv) {
        if (passwordVisible) {
            // Hiding uses the text class with the password variation, which masks the characters.
            etSetPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordVisible = false;
            iv.setImageResource(R.drawable.password_invisible);
            // The typeface is set after each input type change so both states draw in monospace.
            etSetPassword.setTypeface(Typeface.MONOSPACE);
        } else {
            etSetPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordVisible = true;
            iv.setImageResource(R.drawable.password_visible);
            etSetPassword.setTypeface(Typeface.MONOSPACE);
        }
    }

    public void commitReg(final Map<String, String> params) {
        // Adds the device id from DeviceInfoUtil under "imei" to the caller's map, which is
        // changed in place, then posts the map to the guardian URL.
        String url = APPConfiguration.getGuardianURL();
        params.put("imei", DeviceInfoUtil.getMyUUID(activity));
        OkHttpClientRequest.requestPost(url, params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(R.string.connect_service_fail);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // HTTP success with code "0" puts the submitted password into the activity's
                // intent, returns it with result code 400 and finishes the activity. Any other
                // code shows the registration-failed string. A body that cannot be read or parsed
                // lands in the catch and shows the connection-failed string, as does a non-2xx
                // response, whose unread body is closed here.
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        String code = jsonObject.getString("code");
                        if ("0".equals(code)) {
                            handler.sendEmptyMessage(R.string.reg_tv_reg_success);
                            activity.getIntent().putExtra("password", params.get("password"));
                            activity.setResult(400, activity.getIntent());
                            activity.finish();
                        } else {
                            handler.sendEmptyMessage(R.string.reg_tv_reg_fail);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(R.string.connect_service_fail);
                    }
                } else {
                    handler.sendEmptyMessage(R.string.connect_service_fail);
                    response.body().close();
                }
            }
        });
    }

    public void getPassword(final Map<String, String> params, final String surePassword) {
        // Adds confirmPassword to the caller's map; llAccomplishOnClick passes the same password
        // for both fields, so from that path they always match.
        String url = APPConfiguration.getPasswordURL();
        params.put("confirmPassword", surePassword);
        OkHttpClientRequest.requestPost(url, params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(R.string.connect_service_fail);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        String code = jsonObject.getString("code");
                        // On code "0" the new password goes back to the caller through the intent
                        // with result code 500 before the activity finishes; the other outcomes
                        // follow the same pattern as commitReg.
                        if ("0".equals(code)) {
                            handler.sendEmptyMessage(R.string.password_give_change_success);
                            activity.getIntent().putExtra("password", surePassword);
                            activity.setResult(500, activity.getIntent());
                            activity.finish();
                        } else {
                            handler.sendEmptyMessage(R.string.password_give_change_fail);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(R.string.connect_service_fail);
                    }
                } else {
                    handler.sendEmptyMessage(R.string.connect_service_fail);
                    response.body().close();
                }
            }
        });
    }

    public void updatePassword(final String newPassword) {
        // Builds its own map from three values: the token from the application model, the old
        // password from the "password" intent extra and the new password. It sends the map as a
        // PUT to the same URL as the reset request.
        String url = APPConfiguration.getPasswordURL();
        Map<String, String> params = new HashMap<>();
        params.put("token", MTApplication.getModel().getEduToken());
        params.put("oldPassword", activity.getIntent().getStringExtra("password"));
        params.put("newPassword", newPassword);
        OkHttpClientRequest.requestPut(url, params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(R.string.connect_service_fail);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        String code = jsonObject.getString("code");
                        if ("0".equals(code)) {
                            handler.sendEmptyMessage(R.string.update_success);

                            // 更新SharePrefence
                            PreferencesUtils.putString(PreferencesUtils.LOGIN_PSD_ENCRYPT,
                                    PsdUtils.encryptPsd(newPassword), PreferencesUtils.PREFERENCE_LOGIN);

                            activity.finish();
                        } else if ("10005".equals(code) || "10011".equals(code)) { // 后台重新登录并提示重试
                            // This path does not finish the activity, so the user can submit
                            // again.
                            LoginManager.getInstance().doBgLogin();
                            handler.sendEmptyMessage(R.string.update_fail_try_again);
                        } else {
                            handler.sendEmptyMessage(R.string.update_fail);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(R.string.connect_service_fail);
                    }
                } else {
                    handler.sendEmptyMessage(R.string.connect_service_fail);
                    response.body().close();
                }
            }
        });
    }

    public void llAccomplishOnClick() {
        // An empty field returns without any message; the length must be 6 to 20 inclusive, so 5
        // or 21 characters show the length toast.
        String setPassword = etSetPassword.getText().toString();
        if (!setPassword.isEmpty()) {
            if (setPassword.length() > 20 || setPassword.length() < 6) {//判断是否在在限定长度内
                DialogMessage.showToast(activity, R.string.password_length);
            } else {
                if (setPassword.contains(" ")) {
                    DialogMessage.showToast(activity, R.string.password_cannot_contain_blank);
                    return;
                } else {
                    // The loading message stays until MyHandler hides it on a reply; the branches
                    // below run only for type "1", "2" or "3", which setTitle or setBtnWord must
                    // have set earlier.
                    TurnMessageUtil.showTurnMessage("数据加载中...", activity);
                    //设置 修改密码界面
                    Map<String, String> params = new HashMap<>();
                    // Registration and reset both send country code +86 with the mobile number and
                    // SMS code carried in the intent; type "3" does not use this map.
                    params.put("countryCode", "+86");
                    params.put("mobile", activity.getIntent().getStringExtra("mobile"));
                    params.put("smsCode", activity.getIntent().getStringExtra("smsCode"));
                    params.put("password", setPassword);
                    //注册
                    if ("1".equals(type)) {
                        commitReg(params);
                    }
                    //重置密码
                    else if ("2".equals(type)) {
                        getPassword(params, setPassword);
                    }
                    // 修改密码
                    else if ("3".equals(type)) {
                        updatePassword(setPassword);
                    }
                }
            }
        }
    }

    /**
     * Holds the activity weakly so a pending message does not keep a finished activity in memory;
     * the reference can be null by the time a message runs.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<Activity> mActivity;

        public MyHandler(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = mActivity.get();
            // Every message hides the loading message first, whatever its outcome.
            TurnMessageUtil.hideTurnMessage();
            // msg.what is a string resource id: update success gets showToastOK, registration and
            // reset success get showRegSuccessToast, and any other id, failures included, gets
            // showToast.
            if (msg.what == R.string.update_success) {
                DialogMessage.showToastOK(activity, msg.what);
            } else if (msg.what == R.string.password_give_change_success || msg.what == R.string.reg_tv_reg_success) {
                DialogMessage.showRegSuccessToast(activity, msg.what);
            } else {
                DialogMessage.showToast(activity, msg.what);
            }
        }
    }
}
