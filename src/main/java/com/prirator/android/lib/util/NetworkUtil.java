package com.prirator.android.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prirator.android.lib.application.BaseApplication;

/**
 * Network state checks through ConnectivityManager.
 */
public class NetworkUtil {

    /**
     * Uses the application context.
     */
    public static boolean isNetworkConnected() {
        return isNetworkConnected(BaseApplication.getContext());
    }

    /**
     * True when there is an active network that is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True when there is an active network that is available (it may still be connecting).
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }
}
