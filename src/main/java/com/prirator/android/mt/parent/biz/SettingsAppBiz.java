/*
 * Keeps the parent's "only teacher contacts" visibility setting in step between the server, a
 * per-account SharedPreferences file and the SettingsActivity toggle. getInfoVisibleScope reads
 * the current scope with a GET, and setInfoVisibleScope writes the constructor's scope with a PUT
 * to the same URL. Both run their OkHttp callbacks off the main thread and hand results to a
 * MyHandler bound to the activity's main looper. The handler maps scope value 1 or 2 onto the
 * toggle and the stored boolean. It treats other values as string resource ids to toast, and flips
 * the toggle back.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.util.LoginManager;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.SettingsActivity;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsAppBiz {

	private Activity activity;
	private Logger logger;

	/**
	 * Sent as the "scope" field by setInfoVisibleScope. It is fixed at construction, so each new
	 * value needs a new instance.
	 */
	private String scope;

	public static void setSharedSettingMode(Context context, String key,
			boolean mode) {
		// The file name is "shared_settings" plus the current account's user id, or plain
		// "shared_settings" when there is no model or account, so each account keeps its own
		// booleans. The boolean getSharedSettingMode builds the same name to read them back.
		SharedPreferences sp = context.getSharedPreferences(
				"shared_settings"
						+ (MTApplication.getModel() == null ? ""
								: (MTApplication.getModel().getAccount() == null ? ""
										: MTApplication.getModel().getAccount()
												.getUserId())), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, mode);
		// apply() writes to disk in the background, while the in-memory preferences see the new
		// value at once.
		editor.apply();
	}
	
	public static void setSharedSettingMode(Context context, String key,String val) {
        // Unlike the boolean overload, this uses the plain file name with no user id, so string
        // values are shared across accounts and are read back by the String overload of
        // getSharedSettingMode.
        SharedPreferences sp = context.getSharedPreferences("shared_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, val);
        editor.apply();
    }

	public static boolean getSharedSettingMode(Context context, String key,
			boolean isReceive) {
		SharedPreferences sp = context.getSharedPreferences("shared_settings"
				+ (MTApplication.getModel() == null ? ""
						: (MTApplication.getModel().getAccount() == null ? ""
								: MTApplication.getModel().getAccount()
										.getUserId())), Context.MODE_PRIVATE);
		// Returns isReceive when the key has never been stored in this account's file.
		return sp.getBoolean(key, isReceive);
	}
	
	public static String getSharedSettingMode(Context context, String key, String defaultVal) {
        SharedPreferences sp = context.getSharedPreferences("shared_settings", Context.MODE_PRIVATE);
        return sp.getString(key, defaultVal);
    }

	/**
	 * The ToggleButton argument is not kept; the handler reaches the toggle through
	 * SettingsActivity instead.
	 */
	public SettingsAppBiz(Activity activity, ToggleButton rb, String scope) {
		this.activity = activity;
		logger = LoggerFactory.getLogger(SettingsAppBiz.class);
		this.scope = scope;
	}

	public void getInfoVisibleScope() {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Requires a model on MTApplication, since getEduToken is called on it without a null
		// check.
		params.add(new BasicNameValuePair("token", MTApplication.getModel()
				.getEduToken()));
		if (logger.isInfoEnabled()) {
			logger.info("getInfoVisibleScope");
		}
		OkHttpClientRequest.requestGet(APPConfiguration.getInfoVisibleScopeURL(), params, new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				// A handler is created but no message is sent, so a network failure only logs and
				// leaves the toggle unchanged.
				MyHandler myHandler = new MyHandler(activity.getMainLooper());
				myHandler.setDatas(activity);
				if (logger.isErrorEnabled()) {
					logger.error("getInfoVisibleScope  --- > network error");
				}
			}

			@Override
			public void onResponse(Response response) throws IOException {
				MyHandler myHandler = new MyHandler(activity.getMainLooper());
				myHandler.setDatas(activity);

				if (response.isSuccessful()) {
					try {
						String result = response.body().string();
						JSONObject jsonObject = JSONObject.parseObject(result);
						// getInteger returns an Integer, so unboxing throws when "code" is absent;
						// the catch below logs that.
						int code = jsonObject.getInteger("code");
						if (code == 0) {
							int value = jsonObject.getInteger("value");

							// The server's scope value is used directly as the message code, so 1
							// unchecks and 2 checks the toggle in handleMessage.
							myHandler.sendEmptyMessage(value);

							if (logger.isInfoEnabled()) {
								logger.info("getInfoVisibleScope  -->  ok");
							}
						} else if (10005 == code || 10011 == code) {
							// Codes 10005 and 10011 start a background login, and nothing is sent
							// to the handler, so the read is not repeated here.
							LoginManager.getInstance().doBgLogin();
						} else {
							if (logger.isInfoEnabled()) {
								logger.info("getInfoVisibleScope  --- > errorcode"
										+ code);
							}
						}

					} catch (Exception ex) {
						logger.error("getInfoVisibleScope  --- > parse error", ex);
					}
				} else {
					// Closes the unread body so the connection is released.
					response.body().close();
					if (logger.isInfoEnabled()) {
						logger.info("getInfoVisibleScope  --- > response error");
					}
				}

			}
		});
	}

	public void setInfoVisibleScope() {

		Map<String, String> params = new Hashtable<String, String>();
		params.put("token", MTApplication.getModel().getEduToken());
		params.put("scope", scope);
		
		OkHttpClientRequest.requestPut(APPConfiguration.getInfoVisibleScopeURL(), params, new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				MyHandler myHandler = new MyHandler(activity.getMainLooper());
				myHandler.setDatas(activity);
				// A string resource id used as the message code falls to the handler's default
				// branch. That branch toasts it and flips the toggle back, undoing the user's
				// change.
				myHandler.sendEmptyMessage(R.string.connect_service_fail);
				if (logger.isErrorEnabled()) {
					logger.error("setInfoVisibleScope  --- > network error");
				}
			}

			@Override
			public void onResponse(Response response) throws IOException {
				MyHandler myHandler = new MyHandler(activity.getMainLooper());
				myHandler.setDatas(activity);

				if (response.isSuccessful()) {
					try {
						String result = response.body().string();
						JSONObject jsonObject = JSONObject.parseObject(result);
						int code = jsonObject.getInteger("code");
						if (code == 0) {

							int value = jsonObject.getInteger("value");
							myHandler.sendEmptyMessage(value);
							if (logger.isInfoEnabled()) {
								logger.info("setInfoVisibleScope  -->  ok");
							}
						} else if (10005 == code || 10011 == code) {
							LoginManager.getInstance().doBgLogin();
							// After starting the background login, the user is asked to try again,
							// and the toggle is reverted through the default branch.
							myHandler.sendEmptyMessage(R.string.try_again);
						} else {
							myHandler
									.sendEmptyMessage(R.string.connect_service_fail);
							if (logger.isInfoEnabled()) {
								logger.info("setInfoVisibleScope  -->  errorcode = "
										+ code);
							}
						}

					} catch (Exception ex) {
						myHandler.sendEmptyMessage(R.string.connect_service_fail);
						logger.error("setInfoVisibleScope  --- > parse error", ex);
					}
				} else {
					response.body().close();
					myHandler.sendEmptyMessage(R.string.connect_service_fail);
					if (logger.isInfoEnabled()) {
						logger.info("setInfoVisibleScope  -->  response error");
					}
				}

			}
		});
	}

	/**
	 * Static, so it holds no reference to SettingsAppBiz and keeps the activity only weakly.
	 * setDatas must run before any message is handled, because handleMessage dereferences
	 * mActivity.
	 */
	private static class MyHandler extends Handler {

		WeakReference<Activity> mActivity;

		public void setDatas(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			// This is null once the activity has been collected, and then the message is dropped.
			Activity hActivity = mActivity.get();
			if (hActivity == null) {
				return;
			}

			// Every branch except 3 and 4 casts the activity to SettingsActivity, so the handler
			// works only with that activity.
			switch (msg.what) {
			case 1:

				((SettingsActivity) hActivity).settingOnlyTeachContact
						.setChecked(false);
				// Mirrors the server scope into the per-account boolean: value 1 stores false and
				// value 2 stores true.
				SettingsAppBiz.setSharedSettingMode(hActivity, "teacher.visible.scope",
						false);
				break;
			case 2:
				((SettingsActivity) hActivity).settingOnlyTeachContact
						.setChecked(true);
				SettingsAppBiz.setSharedSettingMode(hActivity, "teacher.visible.scope",
						true);
				break;
			case 3:
			// Values 3 and 4 are ignored, leaving both the toggle and the stored value as they
			// are.
			case 4:
				break;
			// Example: R.string.connect_service_fail from a failed PUT toasts that text and turns
			// a checked toggle back to unchecked.
			default:
				// any other value is a string resource id to show
				DialogMessage.showRegSuccessToast(hActivity, msg.what);
				((SettingsActivity) hActivity).settingOnlyTeachContact
						.setChecked(!((SettingsActivity) hActivity).settingOnlyTeachContact
								.isChecked());
				break;
			}
		}
	}
}
