/*
 * Drives the screen where a parent changes the account user name. A TextWatcher keeps the clear
 * control and confirm button in step with the input and strips emoji, and updateNumber validates
 * the text and sends it with a PUT. On a "0" reply it updates the in-memory account and its ext,
 * rewrites the LOGIN_INFO cache entry read by SettingsMySelfBiz, and pushes the account to the SDK
 * service. It may also update the saved login name, then returns the new name to the caller and
 * finishes the activity. Messages to the user pass through a Handler as string resource ids.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.parent.util.LoginManager;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.EmojiFilter;
import com.prirator.android.mt.parent.bridge.cache.KeyValueDiskCache;
import com.prirator.android.mt.parent.util.ManagerLoginInfo;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.prirator.android.mt.parent.util.PreferencesUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UpdateNumberBiz {

	private EditText etNumber;
	private Activity activity;
	/**
	 * Result intent that gets the "number" extra on success and is returned with result code 100.
	 */
	private Intent intent = new Intent();
	private TextView tvSure;
	private LinearLayout llNameClear;

	public UpdateNumberBiz(Activity activity, EditText etNumber,
			TextView tvSure, LinearLayout llNameClear) {
		this.etNumber = etNumber;
		this.activity = activity;
		this.tvSure = tvSure;
		this.llNameClear = llNameClear;
	}

	/**
	 * @Title: getTextWatcher
	 * @Description: 输入框的监听事件。
	 * @return: TextWatcher
	 */
	public TextWatcher getTextWatcher() {
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field rather than s: an empty field hides the clear control and greys
				// the confirm button, and any text shows them.
				if (etNumber.getText().toString().isEmpty()) {
					llNameClear.setVisibility(View.GONE);
					tvSure.setBackgroundResource(R.drawable.common_bt_disabled);
				} else {
					llNameClear.setVisibility(View.VISIBLE);
					tvSure.setBackgroundResource(R.drawable.common_bt_orange_normal);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				for (int i = 0; i < s.length(); i++) {
					if (EmojiFilter.isEmojiCharacter(s.charAt(i))) {
						// Replacing the text fires this watcher again, now on the filtered text.
						etNumber.setText(EmojiFilter.filterEmoji(s.toString()));
						Selection.setSelection(s, etNumber.getText().length());
					}
				}
				// Keeps the cursor at the end after every edit.
				Selection.setSelection(s, s.length());
			}
		};
		return watcher;
	}

	/**
	 * @Title: updateNumber
	 * @Description: 更改账号
	 * @return: void
	 */
	public void updateNumber() {
		final String number = etNumber.getText().toString();
		// Empty input returns without any message.
		if (!number.isEmpty()) {
			// The checks run in order: "ab" fails the length test, "ab c" fails the allowed set of
			// letters, digits and @+._-, and "9abc" passes both but is rejected for starting with
			// a digit.
			if (number.length() < 3) {
				DialogMessage.showToast(activity, R.string.number_length);
				return;
			} else if (!number.matches("[A-Za-z0-9@+._-]+")) {
				DialogMessage.showToast(activity, R.string.account_proving);
				return;
			} else if (number.substring(0, 1).matches("[0-9]")) {
				DialogMessage.showToast(activity, R.string.account_last);
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", MTApplication.getModel().getEduToken());
			// The current password comes from the "password" extra on the intent that started this
			// activity.
			params.put("password",
					activity.getIntent().getStringExtra("password"));
			params.put("userName", number);

			OkHttpClientRequest.requestPut(APPConfiguration.getUserNameURL(), params, new Callback() {

				@Override
				public void onFailure(Request request, IOException e) {
					handler.sendEmptyMessage(R.string.connect_service_fail);
				}

				@Override
				public void onResponse(Response response) throws IOException {
					if (response.isSuccessful()) {
						try {
							JSONObject object = JSONObject.parseObject(response.body().string());
							String code = object.getString("code");
							if ("0".equals(code)) {
								// The success toast is queued first, and the local updates follow
								// on this callback thread.
								handler.sendEmptyMessage(R.string.update_success);
								UserBase ub = MTApplication.getModel()
										.getAccount();
								ub.setUserName(number);
								UserExt userExt = (UserExt) ub.getExt();
								userExt.setUserName(number);
								userExt.setUserNameChanged(true);
								// Uses the same key as SettingsMySelfBiz.getMyUserBase, so the
								// cached profile carries the new name.
								KeyValueDiskCache.set(KeyValueDiskCache.CacheType.LOGIN_INFO, String.valueOf((MTApplication.getModel().getUserId() + SettingsMySelfBiz.cacheUserBase)
                                        .hashCode()), JSONObject.toJSONString(ub));
								try {
									MtSdkServiceManager.getSdkService().syncUpdateAccount(JSONObject.toJSONString(ub));
								} catch (RemoteException e) {
									e.printStackTrace();
								}
								// If the saved login account begins with a digit it is left as is.
								// Otherwise it is replaced with the new name and the login info is
								// updated.
								String user = PreferencesUtils.getString(
										PreferencesUtils.PREFERENCE_LOGIN,
										"account").substring(0, 1);
								if(!user.matches("[0-9]")) {
									PreferencesUtils.putString("account", number, 
											(PreferencesUtils.PREFERENCE_LOGIN));
									ManagerLoginInfo.updateLoginInfo(activity, number, MTApplication.getModel().getUserId());
								}
								intent.putExtra("number", number);
								activity.setResult(100, intent);
								activity.finish();
							} else if ("10005".equals(code) || "10011".equals(code)) {
								LoginManager.getInstance().doBgLogin();
								handler.sendEmptyMessage(R.string.update_account_fail_try_again);
							} else if ("10010".equals(code)) {
								// Any other code shows nothing.
								handler.sendEmptyMessage(R.string.number_quilt_occupy);
							}
						} catch (Exception e) {
							// Any exception raised in the branches above, including during the
							// local updates on success, lands here.
							handler.sendEmptyMessage(R.string.connect_service_fail);
						}
					} else {
						response.body().close();
						handler.sendEmptyMessage(R.string.connect_service_fail);
					}
				}
			});
		}
	}
	
	/**
	 * Built by the no-argument constructor when UpdateNumberBiz is created, so it binds to that
	 * thread's Looper. The object must be created on a thread with a Looper, such as the main
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only update_success uses the OK-style toast; every other id gets the plain toast.
			if(msg.what == R.string.update_success) {
				DialogMessage.showToastOK(activity, msg.what);
			} else {
				DialogMessage.showToast(activity, msg.what);
			}
		}
	};
}
