/*
 * Base for the data managers: resolves the current user id, falling back to the saved login
 * preference when the application model's id is null or empty, and pushes NotifyModel updates to
 * observers through Observable.
 */
package com.prirator.android.mt.parent.index.core;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.index.NotifyModel;
import com.prirator.android.mt.parent.util.PreferencesUtils;

import java.util.Observable;

import org.apache.commons.lang.StringUtils;

/**
 * Title: AbstractDataManager<br>
 * Description: <br>
 *
 */
public abstract class AbstractDataManager<T> extends Observable {

    protected String getUserId() {
        String userId = MTApplication.getModel().getUserId();
        if (StringUtils.isEmpty(userId)) {
            userId = PreferencesUtils.getString(PreferencesUtils.PREFERENCE_LOGIN, "userId");
        }
        return userId;
    }

    /**
     * 通知自己的观察者
     *
     * @param model
     */
    protected void notifyMyObserver(NotifyModel model) {
        // Without setChanged, Observable.notifyObservers does nothing; each observer's update runs
        // synchronously on the calling thread.
        setChanged();
        notifyObservers(model);
        clearChanged();
    }
}
