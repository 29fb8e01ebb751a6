/*
 * Builds OkHttp requests and queues them through OkHttpUtil.enqueue, so each call returns at once
 * and the callback later receives the response. GET and DELETE put the parameters into the URL
 * through attachHttpGetParams, while POST and PUT form-encode them from either a name-value list
 * or a map.
 */
package com.prirator.android.mt.parent.util;

import com.prirator.android.components.mt.sdk.KeyValue;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.apache.http.message.BasicNameValuePair;

import java.util.List;
import java.util.Map;

/**
 * 异步 HTTP 请求：参数放在 GET、DELETE 的地址里或 POST、PUT 的表单里，经 OkHttpUtil 发出，结果交给回调
 */
public class OkHttpClientRequest {

    private OkHttpClientRequest() {
    }

    public static void requestGet(String url, List<BasicNameValuePair> params, Callback callback) {
        OkHttpUtil.enqueue(new Request.Builder().url(withParams(url, params)).get().build(), callback);
    }

    public static void requestGets(String url, List<KeyValue> params, Callback callback) {
        // Unlike requestGet, the parameters go through the HttpUrl overload without a null or
        // empty check here, and HttpUrl.parse gives null for a malformed URL.
        HttpUrl httpUrl = OkHttpUtil.attachHttpGetParams(HttpUrl.parse(url), params);
        OkHttpUtil.enqueue(new Request.Builder().url(httpUrl).get().build(), callback);
    }

    public static void requestDelete(String url, List<BasicNameValuePair> params, Callback callback) {
        OkHttpUtil.enqueue(new Request.Builder().url(withParams(url, params)).delete().build(), callback);
    }

    public static void requestPost(String url, List<BasicNameValuePair> params, Callback callback) {
        // The URL stays as given, and the parameters go only into the body.
        OkHttpUtil.enqueue(new Request.Builder().url(url).post(form(params)).build(), callback);
    }

    public static void requestPut(String url, List<BasicNameValuePair> params, Callback callback) {
        OkHttpUtil.enqueue(new Request.Builder().url(url).put(form(params)).build(), callback);
    }

    public static void requestPost(String url, Map<String, String> params, Callback callback) {
        OkHttpUtil.enqueue(new Request.Builder().url(url).post(form(params)).build(), callback);
    }

    public static void requestPut(String url, Map<String, String> params, Callback callback) {
        OkHttpUtil.enqueue(new Request.Builder().url(url).put(form(params)).build(), callback);
    }

    private static String withParams(String url, List<BasicNameValuePair> params) {
        // With no parameters the URL is returned as given, without calling attachHttpGetParams.
        if (params == null || params.isEmpty()) {
            return url;
        }
        return OkHttpUtil.attachHttpGetParams(url, params);
    }

    private static RequestBody form(List<BasicNameValuePair> params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        if (params != null) {
            for (BasicNameValuePair pair : params) {
                // A null value is sent as an empty string, so a pair named "name" with a null
                // value becomes "name=" in the body.
                builder.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
            }
        }
        return builder.build();
    }

    private static RequestBody form(Map<String, String> params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // A null map or list yields an empty form body instead of failing.
        if (params != null) {
            // The map's iteration order decides the order of the fields in the body.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return builder.build();
    }
}
