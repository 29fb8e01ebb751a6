/*
 * Holds one static OkHttpClient with 20-second timeouts that every call in the class shares. It
 * offers asynchronous sending with a User-Agent header, fetching a response body as a stream, and
 * helpers that append query parameters to a URL.
 */
package com.prirator.android.mt.parent.util;

import com.prirator.android.components.mt.sdk.KeyValue;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class OkHttpUtil {

	private static final OkHttpClient mOkHttpClient = new OkHttpClient();

	// 设置超时
	static {
		mOkHttpClient.setConnectTimeout(20, TimeUnit.SECONDS);
		mOkHttpClient.setWriteTimeout(20, TimeUnit.SECONDS);
		mOkHttpClient.setReadTimeout(20, TimeUnit.SECONDS);
	}

	/**
	 * 发送OkHttp请求，统一添加 User-Agent 请求头
	 * 
	 * @param request
	 *            远程调用
	 * @param responseCallback
	 *            回掉方法
	 */
	public static void enqueue(Request request, Callback responseCallback) {
		// Request is immutable, so the request is rebuilt, and the header value is read from
		// DeviceInfoUtil on each call.
		request = request.newBuilder()
				.addHeader("User-Agent", DeviceInfoUtil.getUserAgent())
				.build();
		mOkHttpClient.newCall(request).enqueue(responseCallback);
	}

	/***
	 * 将List<BasicNameValuePair> 转成 url的格式
	 */
	@Deprecated
	public static String formatParams(List<BasicNameValuePair> params) {
		// Encodes names and values as UTF-8 and joins them with '&', without a leading '?'.
		return URLEncodedUtils.format(params, "UTF-8");
	}

	/**
	 * 为HttpGet 的 url 方便的添加多个name value 参数。
	 */
	@Deprecated
	public static String attachHttpGetParams(String url,
			List<BasicNameValuePair> params) {
		return url + "?" + formatParams(params);
	}

	/**
	 * 为HttpGet 的 url 方便的添加多个name value 参数。
	 */
	public static HttpUrl attachHttpGetParams(HttpUrl ori, List<KeyValue> params) {
		HttpUrl.Builder builder = ori.newBuilder();
		for (KeyValue kv : params) {
			// Pairs with an empty or null key or value are skipped, and HttpUrl.Builder
			// percent-encodes the rest.
			if (StringUtils.isNotEmpty(kv.getKey()) && StringUtils.isNotEmpty(kv.getValue())) {
				builder.addQueryParameter(kv.getKey(), kv.getValue());
			}
		}
		return builder.build();
	}

	/**
	 * 返回输入流
	 */
	public static InputStream getStream(String url) throws IOException {
		Request request = new Request.Builder().url(url).get().build();
		// execute blocks the calling thread until the response headers arrive, so this must run
		// off the Android main thread.
		Response response = mOkHttpClient.newCall(request).execute();
		if (!response.isSuccessful()) {
			response.body().close();
			throw new IOException("Unexpected code " + response.code());
		}
		// The stream stays tied to the response body; the caller must close it to release the
		// connection.
		return response.body().byteStream();
	}

}
