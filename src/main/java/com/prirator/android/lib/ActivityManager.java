package com.prirator.android.lib;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the app's live activities, oldest first. Base activities add themselves when created
 * and remove themselves when destroyed.
 */
public class ActivityManager {

    private static volatile ActivityManager instance;

    private final List<Activity> mActivities = new ArrayList<Activity>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        if (instance == null) {
            synchronized (ActivityManager.class) {
                if (instance == null) {
                    instance = new ActivityManager();
                }
            }
        }
        return instance;
    }

    /**
     * Puts the activity on top; one already on the stack is moved to the top.
     */
    public synchronized void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * The activity on top, or null when none is alive.
     */
    public synchronized Activity getLastActivity() {
        if (mActivities.isEmpty()) {
            return null;
        }
        return mActivities.get(mActivities.size() - 1);
    }

    /**
     * Finishes every activity and empties the stack.
     */
    public synchronized void removeAllActivity() {
        List<Activity> all = new ArrayList<Activity>(mActivities);
        mActivities.clear();
        for (Activity activity : all) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes the activities above the newest one whose class name is className, so that one is
     * on top. When none has that class, nothing is finished.
     */
    public synchronized void popToActivity(String className) {
        int index = -1;
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            if (mActivities.get(i).getClass().getName().equals(className)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        while (mActivities.size() > index + 1) {
            Activity top = mActivities.remove(mActivities.size() - 1);
            if (!top.isFinishing()) {
                top.finish();
            }
        }
    }

    /**
     * Finishes every activity except those whose class name is one of the given names.
     */
    public synchronized void popToActivityExcept(String... classNames) {
        List<Activity> all = new ArrayList<Activity>(mActivities);
        for (Activity activity : all) {
            boolean keep = false;
            for (String name : classNames) {
                if (activity.getClass().getName().equals(name)) {
                    keep = true;
                    break;
                }
            }
            if (!keep) {
                mActivities.remove(activity);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * The newest live activity of the given class, or null.
     */
    public synchronized Activity getExitActivity(String className) {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i);
            if (activity.getClass().getName().equals(className)) {
                return activity;
            }
        }
        return null;
    }
}
