/*
 * Base setup for FragmentActivity screens. onCreate registers with the ActivityManager, enables
 * the event-bus configuration, runs the login check (with false as its last argument) and the push
 * setup, and then calls createInit; onDestroy reverses the registration and the event binding.
 * Unlike the plain base, it reports only session resume and pause to MobclickAgent, with no page
 * name, and it has no keyboard or show/hide dialog helpers.
 */
package com.prirator.android.mt.parent.activity.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.prirator.android.lib.eventbus.EventBusConfig;
import com.prirator.android.mt.parent.activity.interfaces.Cycle;
import com.prirator.android.mt.parent.activity.interfaces.Named;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.lib.ActivityManager;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * 文件名：AbstractBaseFragmentActivity.java
 * </p>
 * <p>
 * 功能说明：包含EventBus的基类
 * </p>
 */
public abstract class AbstractBaseFragmentActivity extends FragmentActivity implements Cycle,Named {

    private EventBusConfig mEventConf = EventBusConfig.getInstance(this);

    private AtomicBoolean mNoAlertTwice;

    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNoAlertTwice = new AtomicBoolean(false);
        ActivityManager.getInstance().addActivity(this);
        mEventConf.enable();
        ActivityUtil.checkLogin(this, savedInstanceState,false);
        ActivityUtil.umengPush(isRecivePush(), this);
        // Subclass initialization runs after registration and event binding are in place.
        createInit(savedInstanceState);
    }

    /**
     * 是否接收推送
     * 
     * @return 接收true不接收false，默认接收
     */
    protected boolean isRecivePush() {
        return true;
    }

    @Override
    protected void onDestroy() {
        mEventConf.disable();
        ActivityManager.getInstance().removeActivity(this);
        // This returns at once when the activity is finishing, so it acts only when the activity
        // is destroyed without finishing, such as on a configuration change.
        releaseProgressDialogMessage();

        super.onDestroy();
    }

    public void onEventMainThread(Event event) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    };

    /**
     * 进度框-释放
     */
    public void releaseProgressDialogMessage() {
        if (AbstractBaseFragmentActivity.this.isFinishing()) {
            return;
        }
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;

        }

    }
    /**
     * With a null bundle the target starts without extras; no transition animation is overridden
     * here.
     */
    public void openActivity(Class<?> pageClass, Bundle bundle) {
        Intent intent = new Intent(this, pageClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

}
