package com.prirator.android.mt.parent.bridge;

import android.content.Context;

import com.prirator.android.mt.parent.bridge.cache.localstorage.LocalFileStorageManager;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefManager;
import com.prirator.android.mt.parent.bridge.db.DBManager;
import com.prirator.android.mt.parent.bridge.http.OkHttpManager;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's bridges (preferences, local files, database, HTTP, the SDK's long connection) by name. A bridge is made on
 * first use: it is set up with the application context then and handed to
 * BridgeLifeCycleSetKeeper. init makes all of them at once.
 */
public class BridgeFactory {

    public static final String SHARED_PREFERENCE = "com.prirator.android.mt.parent.SHARED_PREFERENCE";
    public static final String LOCAL_FILE_STORAGE = "com.prirator.android.mt.parent.LOCAL_FILE_STORAGE";
    public static final String DATABASE = "com.prirator.android.mt.parent.DATABASE";
    public static final String HTTP = "com.prirator.android.mt.parent.HTTP";
    public static final String TCP = "com.prirator.android.mt.parent.TCP";

    private static final Map<String, Object> BRIDGES = new HashMap<String, Object>();

    public static void init(Context context) {
        getBridge(SHARED_PREFERENCE, context);
        getBridge(LOCAL_FILE_STORAGE, context);
        getBridge(DATABASE, context);
        getBridge(HTTP, context);
        getBridge(TCP, context);
    }

    /**
     * The bridge with this name, made now if needed; null for an unknown name.
     */
    public static Object getBridge(String name, Context context) {
        synchronized (BRIDGES) {
            Object bridge = BRIDGES.get(name);
            if (bridge != null) {
                return bridge;
            }
            bridge = create(name);
            if (bridge == null) {
                return null;
            }
            if (bridge instanceof BridgeLifeCycleListener) {
                BridgeLifeCycleListener listener = (BridgeLifeCycleListener) bridge;
                if (context != null) {
                    listener.initOnApplicationCreate(context.getApplicationContext());
                }
                BridgeLifeCycleSetKeeper.getInstance().trustBridgeLifeCycle(listener);
            }
            BRIDGES.put(name, bridge);
            return bridge;
        }
    }

    private static Object create(String name) {
        if (SHARED_PREFERENCE.equals(name)) {
            return new FTSharedPrefManager();
        } else if (LOCAL_FILE_STORAGE.equals(name)) {
            return LocalFileStorageManager.getInstance();
        } else if (DATABASE.equals(name)) {
            return new DBManager();
        } else if (HTTP.equals(name)) {
            return new OkHttpManager();
        } else if (TCP.equals(name)) {
            return new MtSdkServiceManager();
        }
        return null;
    }
}
