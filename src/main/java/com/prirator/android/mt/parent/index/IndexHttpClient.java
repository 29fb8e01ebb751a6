package com.prirator.android.mt.parent.index;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.KeyValue;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.biz.LoginBiz;
import com.prirator.android.mt.parent.biz.interfaces.IndexCallback;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bridge.db.gen.ReceivedHomework;
import com.prirator.android.mt.parent.bridge.db.gen.ReceivedNotice;
import com.prirator.android.mt.parent.index.core.KeyValueInfoManager;
import com.prirator.android.mt.parent.util.LogUtils;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Title: IndexHttpClient<br>
 * Description: <br>
 *
 */
public class IndexHttpClient<T> {

    private final String TAG = IndexHttpClient.class.getSimpleName();

    /**
     * Fetches one page of notices or homework between fromId and toId, at most row items. clazz
     * picks both the URL and the JSON array key. A null callback is allowed and silences every
     * result; otherwise every outcome is reported through it.
     */
    public void requestGet(final String fromId, final String toId, final int row, final IndexCallback<T> callback,
                           final Class<T> clazz) {
        String token = MTApplication.getModel().getEduToken();
        // matchUrl throws IllegalArgumentException for any class other than ReceivedNotice or
        // ReceivedHomework. That failure reaches the caller directly, before any request, and
        // never through the callback.
        final String URL = matchUrl(clazz);
        List<KeyValue> kvs = new ArrayList<KeyValue>();
        kvs.add(new KeyValue("token", token));
        kvs.add(new KeyValue("fromId", fromId));
        kvs.add(new KeyValue("toId", toId));
        kvs.add(new KeyValue("row", String.valueOf(row)));
        OkHttpClientRequest.requestGets(URL, kvs, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                if (callback != null) {
                    callback.onFailed("common no response:wifi/GPRS closed or server closed");
                }
            }

            /**
             * 成功回调函数。此处返回的数据，response后有固定格式 e.g.
             * {"code":0,"errMessage":"success","value":
             * "{\"unreadNotice\":\"999\",\"unreadHomework\":\"999\",\"notices\":[{\"bizType\":1,\"publisherId\":1,\"publisherRoleId\":2,\"receiverId\":1,\"overdue\":false,\"valid\":true,\"publishTime\":1400689029000,\"read\":true}],\"existMore\":true}"
             * , "avatarUpdatedTime":0}
             *
             * @param response
             */
            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    // An OkHttp body can be read only once and string() consumes it, so result is
                    // the single copy used below.
                    String result = response.body().string();
                    LogUtils.LOGD(TAG, "\n" + clazz.getSimpleName() + " result = " + result);
                    JSONObject json;
                    try {
                        json = JSONObject.parseObject(result);
                    } catch (RuntimeException e) {
                        if (callback != null) {
                            callback.onFailed("JSON parse error->" + clazz.getSimpleName());
                        }
                        return;
                    }
                    // A null here, for example from an empty body, is reported as a network
                    // problem rather than a parse error.
                    if (json != null) {
                        int code = json.getIntValue("code");
                        String value = json.getString("value");
                        switch (code) {
                            case 0:
                                try {
                                    long content_length = response.body().contentLength();
                                    JSONObject valJson = JSONObject.parseObject(value);
                                    String unreadHomework = valJson.getString("unreadHomework");
                                    String unreadNotice = valJson.getString("unreadNotice");
                                    // Missing or empty counts default to 0. Non-numeric text
                                    // throws NumberFormatException, which is caught below, and
                                    // then the counts are not synced.
                                    int intUrN = 0;
                                    int intUrH = 0;
                                    if (StringUtils.isNotEmpty(unreadNotice)) {
                                        intUrN = Integer.parseInt(unreadNotice);
                                    }
                                    if (StringUtils.isNotEmpty(unreadHomework)) {
                                        intUrH = Integer.parseInt(unreadHomework);
                                    }
                                    // Counts are synced before the list is parsed, so a malformed
                                    // list still leaves the new unread counts in place.
                                    KeyValueInfoManager.getInstance().syncUnreadCount(intUrN, intUrH);
                                    List<T> datas = JSONObject.parseArray(valJson.getString(matchKey(clazz)), clazz);
                                    // Only the text "true" (any case) means more pages exist.
                                    // "existMore":true gives isLoadedAll=false, while a missing
                                    // key gives true.
                                    boolean isLoadedAll = !Boolean.parseBoolean(valJson.getString("existMore"));
                                    if (callback != null) {
                                        callback.onSuccessful(datas, content_length, isLoadedAll);
                                    }
                                } catch (Exception e) {
                                    if (callback != null) {
                                        callback.onFailed("JSON parse error->" + clazz.getSimpleName());
                                    }
                                }
                                break;
                            // Both codes trigger a background auto-login. The request is not
                            // retried, and the callback still receives a failure.
                            case 10005:
                            case 10011:// token错误
                                LoginBiz.bgAutoLogin(MTApplication.getContext());
                                if (callback != null) {
                                    callback.onFailed("server error:" + code);
                                }
                                break;
                            default:
                                if (callback != null) {
                                    callback.onFailed("server error:" + code);
                                }
                                break;
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed("network problem:response.body().string() is empty.");
                        }
                    }
                } else {
                    response.body().close();
                    if (callback != null) {
                        callback.onFailed("network problem:http code error" + response.code());
                    }
                }
            }
        });
    }

    /**
     * Must accept the same classes as matchUrl. A new type needs an entry in both, or requestGet
     * throws.
     */
    private static String matchKey(Class clazz) {
        String keyName;
        if (clazz == ReceivedNotice.class) {
            keyName = "notices";
        } else if (clazz == ReceivedHomework.class) {
            keyName = "homeworks";
        } else {
            throw new IllegalArgumentException("unknown class, please register here.");
        }
        return keyName;
    }

    private static String matchUrl(Class clazz) {
        String URL;
        if (clazz == ReceivedNotice.class) {
            URL = APPConfiguration.getNoticeIndexUrl();
        } else if (clazz == ReceivedHomework.class) {
            URL = APPConfiguration.getWorkIndexUrl();
        } else {
            throw new IllegalArgumentException("unknown class, please register here.");
        }
        return URL;
    }
}
