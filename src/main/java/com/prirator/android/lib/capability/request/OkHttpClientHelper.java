package com.prirator.android.lib.capability.request;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The one OkHttpClient of the app, and the table of pending requests by page tag (page name). A
 * tag is in the table while its page has requests in flight; results for a tag that has been
 * cancelled (removed) are dropped.
 */
public class OkHttpClientHelper {

    public static final int TIMEOUT_SECONDS = 20;

    private static volatile OkHttpClientHelper instance;

    private final OkHttpClient mOkHttpClient;
    private final Map<String, List<Call>> mRequestMap = new ConcurrentHashMap<String, List<Call>>();

    private OkHttpClientHelper() {
        mOkHttpClient = new OkHttpClient();
        mOkHttpClient.setConnectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    public static OkHttpClientHelper getInstance() {
        if (instance == null) {
            synchronized (OkHttpClientHelper.class) {
                if (instance == null) {
                    instance = new OkHttpClientHelper();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Pending calls by tag.
     */
    public Map<String, List<Call>> getRequestMap() {
        return mRequestMap;
    }
}
