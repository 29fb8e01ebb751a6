/*
 * Holds the loading screen until a connection event arrives and at least two seconds have passed
 * since the screen gained focus, then routes the user. loadingStart records the start time and
 * posts the last known connection state. onEventMainThread stores each event; while focus is held
 * and the event reports a connection or ServiceUtil.mBindSuccessful is set, it clears the flags
 * and calls skip, either at once or after a CountDownTimer. skip picks the guide, the current
 * guide, the main screen or login from saved preferences.
 */
package com.prirator.android.mt.parent.biz.loading;

import android.os.CountDownTimer;
import android.util.Log;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bean.event.TenorConnectEvent;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefGuide;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefManager;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.sdkservice.ServiceUtil;

import de.greenrobot.event.EventBus;

public class LoadingPresenter extends BasePresenter<ILoadingView> {
    /**
     * Set by loadingStart and cleared by the first qualifying event, so each loadingStart call
     * leads to at most one skip from onEventMainThread.
     */
    private boolean hasFocus = false;
    private long mStartTime = 0;
    private long mEndTime = 0;
    private boolean connected = false;

    public LoadingPresenter(boolean showLoading) {
        super(showLoading);
    }

    public void loadingStart(boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus) {
            mStartTime = System.currentTimeMillis();
            // If this event is the first one handled here, its endTime of 0 gives a negative
            // difference in onEventMainThread and so the full 2000 ms wait.
            EventBus.getDefault().post(new TenorConnectEvent(this.connected, this.mEndTime));
        }
    }

    public void onEventMainThread(TenorConnectEvent event) {
        setCurrent(event.isConnected(), event.endTime());
        Log.d("AppLoading", "hasFocus=" + hasFocus + ",connected=" + connected + ", mEndTime=" + mEndTime);
        if (hasFocus && (event.isConnected() || ServiceUtil.mBindSuccessful)) {
            hasFocus = false;
            connected = false;

            long timeDifference = event.endTime() - mStartTime;
            this.l.d("AppLoading--timeDifference=" + timeDifference);
            long minDis = 2000;
            if (timeDifference >= minDis) {
                skip();
            } else {
                // Waits out the rest of the two seconds: an event 500 ms after start gives 2000 -
                // 500 = 1500 ms, and a zero or negative difference keeps the full 2000 ms. The
                // one-second ticks do nothing; only onFinish acts.
                minDis = (timeDifference > 0) ? (minDis - timeDifference) : minDis;
                new CountDownTimer(minDis, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        skip();
                    }
                }.start();
            }
        }
    }

    private void setCurrent(boolean connected, long endTime) {
        this.connected = connected;
        this.mEndTime = endTime;
    }

    public void skip() {
        if (mvpView == null) { return; }
        Log.d("AppLoading", "skip()");
        FTSharedPrefGuide record = ((FTSharedPrefManager) BridgeFactory.getBridge("com.prirator.android.mt.parent.SHARED_PREFERENCE",
                MTApplication.getContext())).getKDPreferenceGuideInfo();
        boolean guideRecord = record.getGuideRecord();
        if (!guideRecord) {
            if (mvpView != null) {
                mvpView.skipToGuide();
            }
        } else {
            // Both the configured and the saved guide versions must be decimal integer strings,
            // since Integer.parseInt throws NumberFormatException otherwise. A missing saved
            // version becomes -1, which differs from any configured version other than -1 and so
            // sends the user to the current guide.
            int currentGuideVersion = Integer.parseInt(APPConfiguration.getGuideVersion());
            int guideVersion = -1;
            String savedGuideVersion = record.getGuideVersion();
            l.d("currentGuideVersion" + savedGuideVersion);

            if (GeneralUtils.isNotNullOrEmpty(savedGuideVersion)) {
                guideVersion = Integer.parseInt(savedGuideVersion);
            }

            if (currentGuideVersion != guideVersion) {
                if (mvpView != null) {
                    mvpView.skipToCurrentGuide(currentGuideVersion);
                }
                return;
            }
            boolean loginState = ((FTSharedPrefManager) BridgeFactory.getBridge("com.prirator.android.mt.parent.SHARED_PREFERENCE",
                    MTApplication.getContext())).getKDPreferenceUserInfo().getLoginState();
            if (loginState) {
                if (mvpView != null) {
                    mvpView.skipToMain();
                }
            } else {
                if (mvpView != null) {
                    mvpView.skipToLogin();
                }
            }
        }
    }
}
