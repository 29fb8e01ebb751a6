/*
 * Loads the parent's profile from the server and from a disk cache, and pushes it into the shared
 * application model, a TextView and the welcome-dialog flow. getPersonalInfo issues a GET, parses
 * the reply's "value" into the entity field and posts INIT_INFO_BY_SERVER_DATA to an inner handler
 * on the activity's main looper. The handler fills the text view, writes the account with this ext
 * to the LOGIN_INFO cache, and decides whether to post the welcome-dialog event. getMyUserBase
 * reads back that cache entry, keyed by the hash of the user id plus cacheUserBase. Failures reach
 * the handler as string resource ids and are toasted.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.parent.util.LoginManager;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMModel;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.bridge.cache.KeyValueDiskCache;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.prirator.android.mt.parent.util.UserBaseUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.message.BasicNameValuePair;

public class SettingsMySelfBiz {
    private final String TAG = SettingsMySelfBiz.class.getSimpleName();

    private Activity activity;
    private TextView settingMyName;
    /**
     * Written by the network callback and read later by the handler on the main thread; it holds
     * the most recent successful profile.
     */
    private UserExt entity;
    /**
     * Suffix added to the user id before hashing to form the disk cache key. For example, user id
     * "42" gives String.valueOf("42myuserbase".hashCode()); UpdateNumberBiz builds the same key.
     */
    public static String cacheUserBase = "myuserbase";
    public static String cacheUserHead = "myuserhead";
    /**
     * Becomes true once a successful HTTP response body has been read, even if the code inside it
     * is not "0".
     */
    public boolean netCallback = false;

    public SettingsMySelfBiz(Activity activity, TextView settingMyName) {
        this.activity = activity;
        this.settingMyName = settingMyName;
    }

    /**
     * 获取个人信息
     */
    public void getPersonalInfo(final boolean showWelcomeDialog) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // Requires a model on MTApplication, since getEduToken is called on it without a null
        // check.
        params.add(new BasicNameValuePair("token", MTApplication.getModel().getEduToken()));
        OkHttpClientRequest.requestGet(APPConfiguration.getPersonalInfoURL(), params, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                SettingsMySelfBiz.MyHandler myHandler = new SettingsMySelfBiz.MyHandler(activity.getMainLooper());
                myHandler.setDatas(activity);
                myHandler.sendEmptyMessage(R.string.connect_service_fail);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                MyHandler myHandler = new MyHandler(activity.getMainLooper());
                myHandler.setDatas(activity);
                try {
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        netCallback = true;
                        JSONObject object = JSONObject.parseObject(result);
                        // The code is compared as a string. If "code" is missing, equals throws
                        // and the empty catch below swallows it, so nothing is shown.
                        String code = object.getString("code");
                        if (code.equals("0")) {
                            Log.d("TAG", "getPersonalInfo-->onResponse:" + object.getString("value"));
                            entity = JSONObject.parseObject(object.getString("value"), UserExt.class);
                            // The children list goes onto the model here, on the callback thread,
                            // before the handler runs.
                            MTApplication.getModel().setChildrenList(entity.getChildren());
                            Message msg = myHandler.obtainMessage();
                            msg.what = INIT_INFO_BY_SERVER_DATA;
                            // The flag travels in msg.obj as a Boolean and is unboxed in
                            // handleMessage, where a null obj counts as false.
                            msg.obj = showWelcomeDialog;
                            myHandler.sendMessage(msg);
                        } else if (code.equals("10005") || "10011".equals(code)) {
                            // After the background login starts, nothing is sent to the handler.
                            // Any other non-zero code is also ignored, so no toast appears and the
                            // profile stays as it was.
                            LoginManager.getInstance().doBgLogin();
                        }
                    } else {
                        response.body().close();
                        myHandler.sendEmptyMessage(R.string.connect_service_fail);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 获取缓存信息
     */
    public static boolean getMyUserBase() {
        // Returns true only when a non-empty cache entry exists and both it and its "ext" field
        // parse; any exception there leaves it false.
        boolean success = false;
        String userId = MTApplication.getModel().getUserId();
        String myUserbase = KeyValueDiskCache.get((KeyValueDiskCache.CacheType.LOGIN_INFO),
                String.valueOf((userId + SettingsMySelfBiz.cacheUserBase).hashCode()));
        if ((myUserbase != null) && (myUserbase.length() > 0)) {
            try {
                IMModel model = MTApplication.getModel();
                UserBase account = model.getAccount();
                // An account already on the model is kept and only its ext is replaced; otherwise
                // an account is built from the cached JSON.
                if (account == null) {
                    account = UserBaseUtil.getUserBase(myUserbase);
                }
                JSONObject object = JSONObject.parseObject(myUserbase);
                // The cached JSON is the whole account object, as written by the handler or
                // UpdateNumberBiz, with the profile under "ext".
                UserExt entity = JSONObject.parseObject(object.getString("ext"), UserExt.class);
                account.setExt(entity);
                model.setAccount(account);
                MTApplication.setModel(model);
                success = true;
            } catch (Exception e) {

            }
        }
        return success;
    }

    /**
     * Failure messages carry string resource ids instead of this code. They fall to the default
     * branch, which shows the string as a toast.
     */
    private final int INIT_INFO_BY_SERVER_DATA = 0x123;

    /**
     * Non-static, so it reads the outer entity and settingMyName fields. Its messages run on the
     * looper passed in, which here is the activity's main looper.
     */
    private class MyHandler extends Handler {

        WeakReference<Activity> mActivity;

        public void setDatas(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_INFO_BY_SERVER_DATA:
                    // A missing obj means the welcome dialog is not requested.
                    boolean showWelcomeDialog = false;
                    if (msg.obj != null) {
                        showWelcomeDialog = (Boolean) msg.obj;
                    }

                    if (entity != null) {
                        if (settingMyName != null && entity != null) {
                            Log.d(TAG, "set mobile:" + entity.getMobile());
                            // The mobile number, not a name, is what is shown in the settingMyName
                            // view.
                            settingMyName.setText(entity.getMobile());
                        }
                        IMModel model = MTApplication.getModel();
                        if (model != null) {
                            UserBase account = model.getAccount();
                            if (account != null) {
                                account.setExt(entity);
                                // Stores the account with the fresh ext under the key
                                // getMyUserBase reads, so a later start can restore the profile
                                // without the network.
                                KeyValueDiskCache.set((KeyValueDiskCache.CacheType.LOGIN_INFO),
                                        String.valueOf((model.getUserId() + SettingsMySelfBiz.cacheUserBase).hashCode()),
                                        JSONObject.toJSON(account).toString());
                                model.setAccount(account);
                            }
                        }
                        // A null children list skips the welcome-dialog step entirely, while an
                        // empty list with the flag set still posts the event.
                        if (entity.getChildren() != null) {
                            synchronized (this) {
                                List<UserExt.Child> children = entity.getChildren();
                                if (children != null && children.size() != 0) {
                                    // the welcome dialog is only needed while no child is in a class
                                    boolean hasClazz = false;
                                    for (UserExt.Child child : children) {
                                        if (StringUtils.isNotEmpty(child.getClazzId())) {
                                            hasClazz = true;
                                            break;
                                        }
                                    }
                                    // Example: children with class ids "" and "c1" set hasClazz,
                                    // so MenuBiz's flag is set and no event is posted even when
                                    // the dialog was requested.
                                    if (hasClazz) {
                                        MenuBiz.hasShowWelcomeDialog = true;
                                    } else if (showWelcomeDialog) {
                                        EventBus.getDefault().post(Event.SHOW_WELCOME_DIALOG);
                                    }
                                } else if (showWelcomeDialog) {
                                    EventBus.getDefault().post(Event.SHOW_WELCOME_DIALOG);
                                }
                            }
                        }
                    }
                    break;
                default:
                    // mActivity is null when setDatas was never called. The toast is skipped then,
                    // and also while the activity is finishing.
                    Activity act = mActivity != null ? mActivity.get() : null;
                    if (act != null && !act.isFinishing()) {
                        Toast.makeText(act, msg.what, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
