/*
 * Tracks the device's connectivity and reports changes to the rest of the runtime. getNetwork
 * turns the active NetworkInfo into an MTRuntime.Network value. onReceive does that on each
 * matching broadcast and pokes the connection whenever any network is up. Only on an actual change
 * does it store the new value in MTRuntime and send the name to the bound business callback on a
 * background task. getInstance and getFilters hand out one shared receiver and one shared filter
 * set for the caller to register together.
 */
package com.prirator.android.components.mt.sdk.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.components.mt.sdk.android.ContextHolder;
import com.prirator.android.components.mt.sdk.android.service.MessageService;
import com.prirator.android.components.mt.sdk.core.net.MTConnection;
import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.lib.capability.log.LogFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>联网监听广播器</p>
 */

public class ConnectivityReceiver extends BroadcastReceiver {

    private static Logger logger = LoggerFactory.getLogger(ConnectivityReceiver.class);

    /**
     * Lazily created by getInstance and kept for the process lifetime, so the connection it holds
     * is the one passed on the first call.
     */
    private static ConnectivityReceiver instance;

    /**
     * Told about every broadcast that finds a usable network, not only about changes.
     */
    private MTConnection connection;

    private ConnectivityReceiver(MTConnection connection) {
        this.connection = connection;
    }

    /**
     * Static and shared: every caller of getFilters gets this same IntentFilter object, so adding
     * actions to it affects all later users.
     */
    private static final IntentFilter FILTERS = new IntentFilter();

    static {
        FILTERS.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        FILTERS.addAction(Intent.ACTION_SCREEN_ON);
        FILTERS.addAction("android.net.maybe.connectivity");
    }

    /**
     * Last network seen by this instance. It starts null and getNetwork never returns null, so the
     * first broadcast always counts as a change.
     */
    private MTRuntime.Network last = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        MTRuntime.Network net = getNetwork(cm);
        // The guard skips building the formatted message when info logging is off.
        if (logger.isInfoEnabled()) {
            logger.info(LogFormat.format(LogFormat.LogModule.NET, LogFormat.Operation.NET_STAT, "net state changed to {}"), net.name());
        }

        /**
         * 网络可用后尝试连接
         */
        if (MTRuntime.Network.NULL != net) {
            // Runs before the change check, so repeated broadcasts on the same network (e.g.
            // screen-on while on WIFI) still trigger a connection attempt.
            connection.onNetWorkActive();
        }

        // Filters out duplicate broadcasts so MTRuntime and the callback only see real
        // transitions, e.g. WIFI→WIFI stops here, WIFI→NULL continues.
        if (last == net) {
            return;
        }
        MTRuntime.setNetWork(net);
        last = net;

        // The callback runs off the broadcast thread. Any Throwable from it, including a remote
        // failure, is swallowed so it cannot crash the receiver.
        TaskUtil.execute(new Runnable() {
            @Override
            public void run() {
                MessageService messageService = ContextHolder.getMessageService();
                if (messageService != null && messageService.getBizInvokeCallback() != null) {
                    try {
                        // Reads MTRuntime's value when the task runs rather than the captured net,
                        // so a later change that lands first is reported instead.
                        messageService.getBizInvokeCallback().privateNetworkChanged(MTRuntime.getNetwork().name());
                    } catch (Throwable th) {
                    }
                }
            }
        });
    }

    /**
     * Synchronized so concurrent first calls create only one receiver. Later calls ignore their
     * connection argument.
     */
    public static synchronized ConnectivityReceiver getInstance(MTConnection connection) {
        if (instance == null) {
            instance = new ConnectivityReceiver(connection);
        }
        return instance;
    }

    public static IntentFilter getFilters() {
        return FILTERS;
    }

    /**
     * Returns NULL when there is no active network or it is not connected, and also for connected
     * types other than WIFI and MOBILE.
     */
    public static MTRuntime.Network getNetwork(ConnectivityManager cm) {
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        MTRuntime.Network network = MTRuntime.Network.NULL;
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                network = MTRuntime.Network.WIFI;
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Mobile subtypes fall into generation buckets as listed, e.g. EDGE → MOBILE_2G,
                // HSPAP → MOBILE_3G, LTE → MOBILE_4G. Any subtype not listed, including newer
                // ones, becomes MOBILE_UNKNOWN through the default branch.
                switch (activeNetInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        network = MTRuntime.Network.MOBILE_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        network = MTRuntime.Network.MOBILE_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        network = MTRuntime.Network.MOBILE_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        network = MTRuntime.Network.MOBILE_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        network = MTRuntime.Network.MOBILE_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        network = MTRuntime.Network.MOBILE_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        network = MTRuntime.Network.MOBILE_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        network = MTRuntime.Network.MOBILE_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        network = MTRuntime.Network.MOBILE_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        network = MTRuntime.Network.MOBILE_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        network = MTRuntime.Network.MOBILE_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        network = MTRuntime.Network.MOBILE_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        network = MTRuntime.Network.MOBILE_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        network = MTRuntime.Network.MOBILE_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        network = MTRuntime.Network.MOBILE_4G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        network = MTRuntime.Network.MOBILE_UNKNOWN;
                        break;
                    default:
                        network = MTRuntime.Network.MOBILE_UNKNOWN;
                        break;
                }
            }
        }
        return network;
    }
}
