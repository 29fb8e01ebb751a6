/*
 * Lets a parent invite other parents by sharing a class code, either as plain text sent to the
 * com.tencent.mm app or through an SMS compose screen. A button click stores the chosen channel in
 * SEND_WAY, shows a progress message and requests the parent's classes over HTTP. The OkHttp
 * callback stores the parsed list in clazzs and posts an Event, which EventBus delivers to
 * onEventMainThread on the main thread. With one class the invite goes out at once; with several,
 * a floating list lets the user pick one by row position. isLoadData marks a request in flight and
 * blocks the back key until an event arrives.
 */
package com.prirator.android.mt.parent.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.biz.LoginBiz;
import com.prirator.android.mt.parent.conf.APPConfiguration;
import com.prirator.android.mt.parent.event.Event;
import com.prirator.android.mt.parent.model.Clazz;
import com.prirator.android.mt.parent.util.BombBoxAnim;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.LogUtils;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.prirator.android.mt.parent.util.PersonalView;
import com.prirator.android.mt.parent.util.TurnMessageUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 邀请其他家长界面
 */
public class InviteParentsActivity extends AbstractBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final String      TAG                    = InviteParentsActivity.class.getSimpleName();
    private LinearLayout      mBackLl;
    private TextView          mTitleTv;
    private Button            mWechatInviteBtn;
    private Button            mSmsInviteBtn;
    /**
     * Written on the HTTP callback thread before the success event is posted, then read on the
     * main thread by dealClazz, getMapClazz and onItemClick.
     */
    private List<Clazz>       clazzs;
    /**
     * Set true by getStudentClazz and cleared by every event reaching onEventMainThread;
     * onBackPressed ignores the back key while it is true.
     */
    private boolean           isLoadData             = false;
    /**
     * Starts at 0, which matches neither WECHAT_SEND nor SMS_SEND, so sendInviteInfo sends nothing
     * until a button click has set it.
     */
    private int               SEND_WAY               = 0;
    private final int         WECHAT_SEND            = 0x100;
    private final int         SMS_SEND               = 0x101;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_parents);
        setupViews();
        initDatas();
    }

    private void initDatas() {
        mTitleTv.setText(getName());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onEventMainThread(Event event) {
        // The progress message shown by onClick is hidden for every event, whether the request
        // succeeded or failed.
        if (TurnMessageUtil.isShowing()) {
            TurnMessageUtil.hideTurnMessage();
        }
        isLoadData = false;
        // CHILD_NULL and CHILD_NO_CLAZZ show the same prompt; any other event only gets the reset
        // above.
        switch (event) {
            case CHILD_NULL:
                DialogMessage.showToast(this, getString(R.string.enter_clazz_before_invite));
                break;
            case CHILD_NO_CLAZZ:
                DialogMessage.showToast(this, getString(R.string.enter_clazz_before_invite));
                break;
            case GET_CHILD_CLAZZ_FAIL:
                DialogMessage.showToast(this, getString(R.string.clazz_info_get_fail));
                break;
            case GET_CHILD_CLAZZ_SUCCESS:
                dealClazz();

                break;
            default:
                break;
        }
    }

    /**
     * Picks the send path from the list size: one class sends the invite with that class's code at
     * once, three classes open the floating chooser, and a null or empty list shows a toast.
     */
    private void dealClazz() {
        if (clazzs != null && clazzs.size() > 0) {
            if (clazzs.size() == 1) {
                sendInviteInfo(clazzs.get(0));
            } else {
                createFloateView();
            }
        } else {
            DialogMessage.showToast(this, "班级为空");
        }
    }

    private PersonalView mFloateView;

    private void createFloateView() {
        // Inflated without a parent; the adapter rows come from getMapClazz, one per class in
        // clazzs order, so a row position indexes clazzs directly in onItemClick.
        mFloateView = (PersonalView) LayoutInflater.from(this).inflate(R.layout.clazz_choose_floate, null, false);
        final ListView sameStudentLv = (ListView) mFloateView.findViewById(R.id.clazz_list_lv);
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, getMapClazz(), R.layout.item_clazz_name, new String[] { "clazzName" }, new int[] { R.id.clazz_name });
        sameStudentLv.setAdapter(simpleAdapter);
        sameStudentLv.setOnItemClickListener(this);
        // Drawable alpha runs from 0 to 255, so 100 leaves the backdrop about 39% opaque.
        mFloateView.findViewById(R.id.choose_clazz_background).getBackground().setAlpha(100);
        BombBoxAnim.getAnimDownToTop(this, mFloateView);
        // A tap on the floating view outside the list animates it away without sending anything.
        mFloateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BombBoxAnim.getAnimTopToDown(mFloateView);
            }
        });
    }

    private void sendInviteInfo(Clazz clazz) {
        // The class code is substituted into the invite_other format string, and the result is the
        // text sent by either channel.
        String inviteStr = String.format(getString(R.string.invite_other), clazz.getClazzCode());
        if (SEND_WAY == WECHAT_SEND) {
            Intent intent = new Intent();
            // An explicit component inside com.tencent.mm sends the text straight to that app
            // without a chooser; onClick has already checked that the package is installed.
            ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(componentName);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, inviteStr);
            startActivity(intent);
        } else if (SEND_WAY == SMS_SEND) {
            // "smsto:" with no recipient opens an SMS compose screen with the address left empty
            // and the invite text prefilled through the sms_body extra.
            Uri smsToUri = Uri.parse("smsto:");
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", inviteStr);
            startActivity(intent);
        }
    }
    /**
     * Returns true only when the package manager resolves the package; null or empty names return
     * false early, and an absent package surfaces as NameNotFoundException.
     */
    public boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechat_invite_btn:
                // Only this channel checks for the app first; the SMS branch goes straight to the
                // request.
                if (!checkApkExist(this, "com.tencent.mm")) {
                    DialogMessage.showToast(this, getString(R.string.moblie_no_wechat));
                } else {
                    SEND_WAY = WECHAT_SEND;
                    TurnMessageUtil.showTurnMessage(getString(R.string.invite_ready), this);
                    // Each click starts a new class request, and the outcome returns only as an
                    // Event.
                    getStudentClazz();
                }
                break;
            case R.id.sms_invite_btn:
                SEND_WAY = SMS_SEND;
                TurnMessageUtil.showTurnMessage(getString(R.string.invite_ready), this);
                getStudentClazz();
                break;
            case R.id.ll_back:
                back();
                break;

            default:
                break;
        }
    }

    private void back() {
        finish();
    }

    private void setupViews() {
        mWechatInviteBtn = (Button) findViewById(R.id.wechat_invite_btn);
        mSmsInviteBtn = (Button) findViewById(R.id.sms_invite_btn);
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mWechatInviteBtn.setOnClickListener(this);
        mSmsInviteBtn.setOnClickListener(this);
        mBackLl.setOnClickListener(this);
    }

    @Override
    public String getName() {
        return getResources().getString(R.string.personal_invite_parent);
    }

    private final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * 获取班级
     */
    private void getStudentClazz() {
        isLoadData = true;
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        pairs.add(new BasicNameValuePair("token", MTApplication.getModel().getEduToken()));
        // The query carries only the token; the callbacks run off the main thread, so they just
        // store data and post events.
        OkHttpClientRequest.requestGet(APPConfiguration.getClazzs(), pairs, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.getDefault().post(Event.GET_CHILD_CLAZZ_FAIL);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    LogUtils.LOGI(TAG, result);
                    JSONObject object = null;
                    try {
                        // A body that fastjson cannot parse as an object throws a
                        // RuntimeException; it is caught and leaves object null, which is reported
                        // as a failure below.
                        object = JSON.parseObject(result);
                    } catch (RuntimeException e) {
                        LogUtils.LOGI(TAG, "response body is not a JSON object");
                    }
                    if (object == null) {
                        EventBus.getDefault().post(Event.GET_CHILD_CLAZZ_FAIL);
                        return;
                    }
                    // fastjson's getIntValue returns 0 when "code" is absent, so such a response
                    // takes the case 0 branch.
                    int code = object.getIntValue("code");
                    switch (code) {
                        case 0:
                            // The list is assigned before the success event is posted, so
                            // dealClazz sees it when the event arrives.
                            clazzs = JSONObject.parseArray(object.getString("value"), Clazz.class);
                            EventBus.getDefault().post(Event.GET_CHILD_CLAZZ_SUCCESS);
                            break;
                        // Falls through to the 10002 case and reports a failure.
                        case 1:

                        case 10002:

                            EventBus.getDefault().post(Event.GET_CHILD_CLAZZ_FAIL);
                            break;
                        case 10005:
                            // Starts a background re-login and still reports failure, so the user
                            // has to tap the button again after it finishes.
                            LoginBiz.bgAutoLogin(InviteParentsActivity.this);
                            EventBus.getDefault().post(Event.GET_CHILD_CLAZZ_FAIL);
                            break;
                        case 20005:
                            EventBus.getDefault().post(Event.CHILD_NULL);
                            break;
                        case 20016:
                            EventBus.getDefault().post(Event.CHILD_NO_CLAZZ);
                            break;
                        default:
                            EventBus.getDefault().post(Event.GET_CHILD_CLAZZ_FAIL);
                            break;
                    }
                } else {
                    EventBus.getDefault().post(Event.GET_CHILD_CLAZZ_FAIL);
                    // On a non-success response the body is closed here; on success, string()
                    // reads the body in full.
                    response.body().close();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chooser is hidden first, then the invite is sent for the class at the tapped row.
        BombBoxAnim.getAnimTopToDown(mFloateView);
        sendInviteInfo(clazzs.get(position));
    }

    public List<? extends Map<String, ?>> getMapClazz() {
        List<Map<String, String>> mapClazz = new ArrayList<Map<String, String>>();
        for (Clazz clazz : clazzs) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("clazzName", clazz.getClassName());
            mapClazz.add(map);
        }
        return mapClazz;
    }

    @Override
    public void onBackPressed() {
        // super is not called: while loading, back does nothing; otherwise it closes the chooser
        // when BombBoxAnim.isView reports it shown, or finishes the activity.
        if (!isLoadData) {
            if (BombBoxAnim.isView) {
                BombBoxAnim.getAnimTopToDown(mFloateView);
            } else {
                back();
            }
        }
    }
}
