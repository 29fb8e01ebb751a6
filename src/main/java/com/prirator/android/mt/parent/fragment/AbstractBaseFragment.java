/*
 * Base fragment that hooks every subclass into the event bus and into page analytics, and adds
 * helpers for starting activities and checking the network. The event bus config is created with
 * the instance, enabled once the view exists and disabled on detach. Analytics page start and end
 * are paired in onResume and onPause under the name from getName(). A flag, reset on each attach,
 * keeps the offline toast from repeating.
 */
package com.prirator.android.mt.parent.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.prirator.android.mt.parent.R;
import com.prirator.android.lib.eventbus.EventBusConfig;
import com.prirator.android.mt.parent.activity.interfaces.Named;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractBaseFragment extends Fragment implements Named {

  private EventBusConfig mEventConf;

  /**
   * True while an offline toast was shown within the last 1.5 seconds. It is created in onAttach,
   * so checkNetwork must only run after the fragment is attached.
   */
  private AtomicBoolean mNoAlertTwice;

  public AbstractBaseFragment() {
    mEventConf = EventBusConfig.getInstance(this);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mNoAlertTwice = new AtomicBoolean(false);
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

  /**
   * Default no-op; subclasses override it to handle Event objects.
   */
  public void onEventMainThread(Event event) {}

  @Override
  public void onResume() {
    super.onResume();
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

  public boolean checkNetwork() {
    boolean connected = NetworkUtil.isNetworkConnected(getActivity());
    
    if (!connected && !mNoAlertTwice.get()) {
      mNoAlertTwice.set(true);
      // A daemon timer clears the flag after 1500 ms and then cancels itself so its thread ends. A
      // second offline check inside that window still returns false but shows no toast.
      final Timer timer = new Timer(true);
      timer.schedule(new TimerTask() {

        @Override
        public void run() {
          mNoAlertTwice.set(false);
          timer.cancel();
        }

      }, 1500);
      DialogMessage.showToastFail(getActivity(), R.string.time_out);
    }
    
    return connected;
  }

}
