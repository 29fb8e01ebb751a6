/*
 * Gives ExpandableListActivity pages the shared page setup. onCreate registers the page in
 * ActivityManager, enables this page's EventBusConfig, checks login, turns push on or off from
 * isRecivePush, and then calls createInit. onDestroy undoes the registration and event setup.
 * onResume and onPause report page start and end, and the session, to MobclickAgent under getName.
 */
package com.prirator.android.mt.parent.activity.base;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;

import com.prirator.android.lib.ActivityManager;
import com.prirator.android.lib.eventbus.EventBusConfig;
import com.prirator.android.mt.parent.activity.interfaces.Cycle;
import com.prirator.android.mt.parent.activity.interfaces.Named;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 含列表的抽象Activity，生命周期与 AbstractBaseActivity 相同：EventBus、页面栈、登录检查、推送、统计，onCreate 末尾调用 createInit
 */
public abstract class AbstractBaseExpandableListActivity extends ExpandableListActivity implements Cycle, Named {

    /**
     * Built with this activity when the object is constructed. enable and disable bracket the span
     * from onCreate to onDestroy.
     */
    private EventBusConfig mEventConf = EventBusConfig.getInstance(this);

    /**
     * Empty receiver for Event. Subclasses override it to react to events on the main thread.
     */
    public void onEventMainThread(Event event) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        mEventConf.enable();
        ActivityUtil.checkLogin(this, savedInstanceState, true);
        ActivityUtil.umengPush(isRecivePush(), this);
        // Runs last, after the login check and push setup, so subclass setup sees a registered
        // page.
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
        // Teardown runs before super.onDestroy, in the reverse order of onCreate's setup.
        mEventConf.disable();
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name from getName pairs onPageStart here with onPageEnd in onPause.
        MobclickAgent.onPageStart(getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getName());
        MobclickAgent.onPause(this);
    }

    public void openActivity(Class<?> pageClass, Bundle bundle) {
        Intent intent = new Intent(this, pageClass);
        // A null bundle just opens the page with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
