/*
 * Full-screen start-up screen that moves on only after two conditions are met: the window has
 * focus and the application reports loading or a successful bind. Each focus gain stores a start
 * time in the application model and posts TENOR_CONNECT_SUCCESSFUL. The handler checks both
 * conditions, then builds a LoadingCountTime whose length comes from the model's end time minus
 * that start time.
 */
package com.prirator.android.mt.parent.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.event.Event;
import com.prirator.android.mt.parent.util.LoadingCountTime;
import com.prirator.android.mt.parent.util.PreferencesUtils;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loading 界面
 */
public class LoadingActivity extends AbstractBaseActivity {
    private Logger       logger   = LoggerFactory.getLogger(LoadingActivity.class);

    /**
     * Set on focus gain and cleared once the handler acts, so each focus gain leads to at most one
     * countdown.
     */
    private boolean      hasFocus = false;

    @Override
    protected boolean isRecivePush() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flags are set before super.onCreate runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_loading);
        // Records in the guide preferences that the loading screen has been entered.
        PreferencesUtils.putBoolean("isLoadingIn", true, PreferencesUtils.PREFERENCE_GUIDE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            this.hasFocus = hasFocus;
            MTApplication.getModel().setStartTime(System.currentTimeMillis());
            Log.d("Loading", "hasFocus=;" + hasFocus + "'");
            // The post reaches this activity's own handler as well as any other subscriber; if
            // neither flag is set yet, the event is ignored.
            EventBus.getDefault().post(Event.TENOR_CONNECT_SUCCESSFUL);
        }
    }



    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
            case TENOR_CONNECT_SUCCESSFUL:
                if (hasFocus
                        && (MTApplication.getModel().getIsLoading() || MTApplication.mBindSuccessful)) {
                    logger.debug("Loading  skipPosition");
                    hasFocus = false;
                    MTApplication.getModel().setIsLoading(false);

                    // Worked cases: a difference of 2500 gives 2000 − 2500 = −500 and skipPosition
                    // is called without starting; 800 starts a 1200 countdown; 0 or less starts
                    // the full 2000.
                    long timeDifference = MTApplication.getModel().getEndTime()
                            - MTApplication.getModel().getStartTime();

                    if (timeDifference >= 2000L) {
                        LoadingCountTime countTime = new LoadingCountTime(2000L
                                - timeDifference, this);
                        countTime.skipPosition();
                    } else if (timeDifference > 0) {
                        LoadingCountTime countTime = new LoadingCountTime(2000L
                                - timeDifference, this);
                        countTime.start();
                    } else {
                        LoadingCountTime countTime = new LoadingCountTime(2000L, this);
                        countTime.start();
                    }

                }

                break;

            default:
                break;
        }
    }

    @Override
    public String getName() {
        return "Loading";
    }


}
