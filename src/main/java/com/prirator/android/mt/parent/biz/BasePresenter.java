package com.prirator.android.mt.parent.biz;

import android.content.Context;

import com.prirator.android.lib.capability.log.L;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.http.OkHttpManager;
import com.prirator.android.mt.parent.bridge.session.UserSession;

import de.greenrobot.event.EventBus;

/**
 * Base of every presenter. The screen builds the presenter, calls attachView(this) and, when it
 * is destroyed, detachView(). Callbacks check mvpView for null, because a request may finish
 * after the view has gone.
 *
 * @param <V> the view interface the presenter drives
 */
public abstract class BasePresenter<V extends IMvpView> {

    /**
     * The attached view; null before attachView and after detachView.
     */
    protected V mvpView;

    /**
     * Application context, safe to keep beyond the life of a screen.
     */
    protected Context mAppContext;

    /**
     * The logged-in user's session (eduToken, user id, profile).
     */
    protected UserSession mUserSession;

    /**
     * HTTP bridge shared by all presenters.
     */
    protected OkHttpManager mOkHttpManager;

    /**
     * Log of the concrete presenter.
     */
    protected L l = new L(getClass());

    /**
     * Whether this presenter subscribes to EventBus while a view is attached.
     */
    private final boolean mRegisterEventBus;

    public BasePresenter() {
        this(false);
    }

    /**
     * @param registerEventBus true: the presenter is registered on the default EventBus from
     *                         attachView until detachView, so its onEventMainThread methods run
     */
    public BasePresenter(boolean registerEventBus) {
        mRegisterEventBus = registerEventBus;
        mAppContext = MTApplication.getContext();
        mUserSession = UserSession.getInstance();
        mOkHttpManager = getHttpBridge();
    }

    public void attachView(V view) {
        mvpView = view;
        // The bridges are set up after the start permissions are granted, so a presenter built
        // before that picks the HTTP bridge up here.
        if (mOkHttpManager == null) {
            mOkHttpManager = getHttpBridge();
        }
        if (mRegisterEventBus && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void detachView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mvpView = null;
    }

    /**
     * Name used as request tag and log tag.
     */
    public String getName() {
        return getClass().getSimpleName();
    }

    /**
     * Receives the plain events (bean.event.Event) while registered. Subclasses override it to
     * react to the events they care about.
     */
    public void onEventMainThread(Event event) {
    }

    private OkHttpManager getHttpBridge() {
        return (OkHttpManager) BridgeFactory.getBridge("com.prirator.android.mt.parent.HTTP", mAppContext);
    }
}
