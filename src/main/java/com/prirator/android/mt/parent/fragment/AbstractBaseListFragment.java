/*
 * List-fragment base that turns EventBus delivery on once its view exists and off at detach, and
 * reports page start and end to analytics under getName().
 */
package com.prirator.android.mt.parent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.prirator.android.lib.eventbus.EventBusConfig;
import com.prirator.android.mt.parent.activity.interfaces.Named;
import com.prirator.android.mt.parent.bean.event.Event;
import com.umeng.analytics.MobclickAgent;

/**
 * 含列表的抽象Fragment，与 AbstractBaseFragment 相同：视图建好后接收 EventBus 事件，detach 时停止，统计页面
 */
public abstract class AbstractBaseListFragment extends ListFragment implements Named {

    /**
     * Registration helper bound to this fragment when it is constructed; enable and disable are
     * the only switches used.
     */
    private EventBusConfig mEventConf = EventBusConfig.getInstance(this);

    /**
     * Empty by default, so only subclasses that override it react; delivery lasts from view
     * creation until detach, even after the view is destroyed.
     */
    public void onEventMainThread(Event event) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEventConf.enable();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mEventConf.disable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible period is reported once under the same
        // name.
        MobclickAgent.onPageStart(getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getName());
    }

    public void openActivity(Class<?> pageClass, Bundle bundle) {
        Intent intent = new Intent(getActivity(), pageClass);
        // With a null bundle the activity starts with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
