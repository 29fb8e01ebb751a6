/*
 * Sends the app's HTTP calls with OkHttp and hands each result back through a callback interface.
 * The public request methods build a Request with queryRequest, formRequest or baseRequest, each
 * returning null for a URL that cannot be parsed, and pass it to enqueue or enqueueWithHead.
 * enqueue files tagged calls in the request map shared through OkHttpClientHelper, and
 * TRequestCallBack reads the reply on an OkHttp thread, then posts the outcome to mHandler, where
 * takeDelivery decides on the main thread whether it is still delivered. Signed calls go to
 * TRequestWithHeadCallBack instead and are never filed under a tag, while downloadFile bypasses
 * the handler and streams straight to disk through save.
 */
package com.prirator.android.mt.parent.bridge.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.lib.BaseConstant;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.log.LogFormat;
import com.prirator.android.lib.capability.request.OkHttpClientHelper;
import com.prirator.android.lib.capability.request.file.IFileRequestResult;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.ITRequestWithHeadResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.device.Device;
import com.prirator.android.mt.parent.bridge.cache.localstorage.FileProperty;
import com.prirator.android.mt.parent.util.encry.TRequestWithHeadCallBack;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The HTTP bridge every presenter uses. GET and DELETE send the params as a URL-encoded query,
 * POST and PUT as a form body; every request carries the device User-Agent.
 * <p>
 * Replies are the envelope {"code": int, "value": JSON text}. The result comes on the main thread:
 * onCompleted, then onSuccessful(value parsed as clazz) for code 0, else onFailure(msg, code,
 * value parsed as clazz). A server code comes with an empty msg; code 10005/10011 (token invalid)
 * also posts BaseEvent.TOKEN_INVALID and 60000 (must upgrade) BaseEvent.MUST_TO_UPGRADE. A network
 * failure or a non-2xx status gives code -1 with the network message, a reply that is not the
 * envelope code -1 with the request-failed message.
 * <p>
 * The ByTag variants file the call under a tag (the page name): cancelRequestByTag cancels the
 * page's calls, and their results are no longer delivered.
 */
public class OkHttpManager {

    /**
     * Message given to callers for transport failures, non-2xx statuses and failed downloads;
     * MSG_REQUEST_FAIL covers bad URLs, unparseable replies and failed file writes.
     */
    public static final String MSG_NET_ERROR = "您的网络状况不佳，请检查网络连接";
    public static final String MSG_REQUEST_FAIL = "请求失败，请稍后再试";

    private static final String USER_AGENT = "User-Agent";

    /**
     * Logger used for all request, reply and failure lines below.
     */
    private final L l = new L(OkHttpManager.class);
    /**
     * Bound to the main looper, so every runnable posted here, and so every callback delivered
     * through it, runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * A call with no params passes an empty array, which becomes an empty query.
     */
    public <T> void requestAsyncGet(String url, ITRequestResult<T> result, Class<T> clazz, Param... params) {
        requestAsyncGet(url, result, clazz, Arrays.asList(params));
    }

    /**
     * params must not be null here, since queryRequest iterates it without a check.
     */
    public <T> void requestAsyncGet(String url, ITRequestResult<T> result, Class<T> clazz, List<Param> params) {
        enqueue(queryRequest("GET", url, params), null, result, clazz);
    }

    /**
     * The tag groups this call for cancelRequestByTag; a null or empty tag leaves it unfiled.
     */
    public <T> void requestAsyncGetByTag(String url, String tag, ITRequestResult<T> result, Class<T> clazz,
                                        Param... params) {
        enqueue(queryRequest("GET", url, Arrays.asList(params)), tag, result, clazz);
    }

    public <T> void requestAsyncDelete(String url, ITRequestResult<T> result, Class<T> clazz, Param... params) {
        enqueue(queryRequest("DELETE", url, Arrays.asList(params)), null, result, clazz);
    }

    public <T> void requestAsyncPost(String url, ITRequestResult<T> result, Class<T> clazz, Param... params) {
        enqueue(formRequest("POST", url, Arrays.asList(params)), null, result, clazz);
    }

    public <T> void requestAsyncPostByTag(String url, String tag, ITRequestResult<T> result, Class<T> clazz,
                                         Param... params) {
        enqueue(formRequest("POST", url, Arrays.asList(params)), tag, result, clazz);
    }

    public <T> void requestAsyncPutByTag(String url, String tag, ITRequestResult<T> result, Class<T> clazz,
                                        Param... params) {
        enqueue(formRequest("PUT", url, Arrays.asList(params)), tag, result, clazz);
    }

    /**
     * Multipart POST: the params as form fields, then the bytes as an image/* file part named
     * partName with the given file name.
     */
    public <T> void requestAsyncPost(String url, byte[] bytes, String fileName, String partName,
                                     ITRequestResult<T> result, Class<T> clazz, Param... params) {
        // FORM type builds multipart/form-data, with each Param as a text field before the file
        // part.
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (Param param : params) {
            builder.addFormDataPart(param.getKey(), param.getValue());
        }
        builder.addFormDataPart(partName, fileName, RequestBody.create(MediaType.parse("image/*"), bytes));
        // baseRequest only supplies the URL and User-Agent; its default method is replaced by
        // post() below.
        Request request = baseRequest(url);
        // Bad URL: the failure is posted to the main thread like every other result of enqueue.
        if (request == null) {
            deliverBadUrl(result);
            return;
        }
        // Upload calls are never tagged, so cancelRequestByTag cannot reach them.
        enqueue(request.newBuilder().post(builder.build()).build(), null, result, clazz);
    }

    /**
     * Signed POST (the signature of the reply is checked by TRequestWithHeadCallBack).
     */
    public <T> void requestAsyncWithHeadPost(String url, ITRequestWithHeadResult<T> result, Class<T> clazz,
                                             List<Param> params) {
        // A null request from formRequest is reported by enqueueWithHead with code -1.
        enqueueWithHead(formRequest("POST", url, params), result, clazz);
    }

    /**
     * Signed PUT (see requestAsyncWithHeadPost).
     */
    public <T> void requestAsyncWithHeadPut(String url, ITRequestWithHeadResult<T> result, Class<T> clazz,
                                            List<Param> params) {
        enqueueWithHead(formRequest("PUT", url, params), result, clazz);
    }

    /**
     * GETs url into a file named fileName + the property's suffix, in savePath or, when savePath is
     * empty, in the property's folder. The file is written under a temporary name and renamed when
     * complete. Results come on the download thread.
     */
    public void downloadFile(final FileProperty property, String savePath, String url,
                             final IFileRequestResult result, String fileName) {
        // Example: savePath "" with a property folder /x and suffix ".jpg" and fileName "a" gives
        // /x/a.jpg.
        String dir = (savePath == null || savePath.length() == 0) ? property.getPath() : savePath;
        final File target = new File(dir, fileName + property.getSuffix());
        // Unlike the other failure paths, a bad URL here calls the result synchronously on the
        // caller's thread.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            l.e("download bad url:" + url);
            result.onCompleted();
            result.onFailure(MSG_REQUEST_FAIL, -1, target);
            return;
        }
        Request request = new Request.Builder().url(httpUrl).get()
                .addHeader(USER_AGENT, Device.getInstance().getUserAgent()).build();
        l.i(LogFormat.LogModule.NET, LogFormat.Operation.HTTP_REQUEST, "download url:" + url + " to:" + target);
        // Download calls are not filed in the request map, so a page tag cannot cancel them.
        OkHttpClientHelper.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                l.e("download fail, url:" + request.urlString(), e);
                result.onCompleted();
                result.onFailure(MSG_NET_ERROR, -1, target);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is closed to release the connection; here the code passed on is the
                // HTTP status, unlike request failures, which use -1.
                if (!response.isSuccessful()) {
                    response.body().close();
                    l.i(LogFormat.LogModule.NET, LogFormat.Operation.HTTP_REQUEST, "download url:"
                            + response.request().urlString() + " http:" + response.code());
                    result.onCompleted();
                    result.onFailure(MSG_NET_ERROR, response.code(), target);
                    return;
                }
                // A write or rename failure is reported as MSG_REQUEST_FAIL with -1, after any
                // progress updates already sent.
                try {
                    save(response, target, result);
                } catch (IOException e) {
                    l.e("download save fail:" + target, e);
                    result.onCompleted();
                    result.onFailure(MSG_REQUEST_FAIL, -1, target);
                    return;
                }
                // onCompleted comes before onSuccessful, the same order as in every other path.
                result.onCompleted();
                result.onSuccessful(target);
            }
        });
    }

    /**
     * Cancels the calls filed under the tag; their results are dropped.
     */
    public void cancelRequestByTag(String tag) {
        // A null or empty tag is ignored; enqueue never files calls under such a tag either.
        if (tag == null || tag.length() == 0) {
            return;
        }
        Map<String, List<Call>> map = OkHttpClientHelper.getInstance().getRequestMap();
        List<Call> calls;
        // The list is removed under the map lock, so a callback that finishes afterwards finds no
        // list in takeDelivery and drops its result.
        synchronized (map) {
            calls = map.remove(tag);
        }
        if (calls == null) {
            return;
        }
        // Cancelling under the list lock keeps the list from changing while it is walked.
        synchronized (calls) {
            for (Call call : calls) {
                call.cancel();
            }
        }
    }

    /**
     * Streams the body into target.tmp, reporting progress per chunk, and only renames it to
     * target once fully written.
     */
    private void save(Response response, File target, IFileRequestResult result) throws IOException {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        File temp = new File(target.getPath() + ".tmp");
        // OkHttp returns -1 when the length is unknown, so total is -1 in progress updates for
        // such replies.
        long total = response.body().contentLength();
        long read = 0;
        InputStream in = response.body().byteStream();
        OutputStream out;
        // If the temp file cannot be opened, the input stream is closed before rethrowing so the
        // connection is released.
        try {
            out = new FileOutputStream(temp);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            // Each read fills at most 8192 bytes; after reads of 8192 and 3000 bytes, update gets
            // read 11192 of total.
            byte[] buffer = new byte[8 * 1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                read += count;
                result.update(read, total, false);
            }
        } finally {
            out.close();
            in.close();
        }
        // An existing target is deleted first rather than relying on renameTo to overwrite it.
        if (target.exists() && !target.delete()) {
            throw new IOException("cannot replace " + target);
        }
        if (!temp.renameTo(target)) {
            throw new IOException("cannot rename " + temp);
        }
        // The final update with done true comes only after the file holds its final name.
        result.update(read, total, true);
    }

    /**
     * GET or DELETE with the params in the query; null for a URL that cannot be parsed.
     */
    private Request queryRequest(String method, String url, List<Param> params) {
        // addQueryParameter percent-encodes each key and value; the same key may repeat.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            l.e("bad url:" + url);
            return null;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        for (Param param : params) {
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build())
                .addHeader(USER_AGENT, Device.getInstance().getUserAgent());
        // Any method other than "DELETE" becomes a GET.
        if ("DELETE".equals(method)) {
            builder.delete();
        } else {
            builder.get();
        }
        return builder.build();
    }

    /**
     * POST or PUT with the params as an x-www-form-urlencoded body; null for a bad URL.
     */
    private Request formRequest(String method, String url, List<Param> params) {
        Request request = baseRequest(url);
        if (request == null) {
            return null;
        }
        FormEncodingBuilder form = new FormEncodingBuilder();
        // A null list gives an empty form body, which POST and PUT still accept, since OkHttp
        // requires a body for them.
        if (params != null) {
            for (Param param : params) {
                form.add(param.getKey(), param.getValue());
            }
        }
        // method() swaps the GET default from baseRequest for the given method, keeping URL and
        // header.
        return request.newBuilder().method(method, form.build()).build();
    }

    /**
     * A request to url with the User-Agent header; null for a bad URL.
     */
    private Request baseRequest(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            l.e("bad url:" + url);
            return null;
        }
        return new Request.Builder().url(httpUrl).addHeader(USER_AGENT, Device.getInstance().getUserAgent()).build();
    }

    /**
     * A null request means queryRequest, formRequest or baseRequest rejected the URL.
     */
    private <T> void enqueue(Request request, String tag, ITRequestResult<T> result, Class<T> clazz) {
        if (request == null) {
            deliverBadUrl(result);
            return;
        }
        l.i(LogFormat.LogModule.NET, LogFormat.Operation.HTTP_REQUEST, request.method() + " " + request.urlString());
        Call call = OkHttpClientHelper.getInstance().getOkHttpClient().newCall(request);
        // Lock order is map, then list, the same as in takeDelivery; cancelRequestByTag releases
        // the map lock before taking the list lock.
        if (tag != null && tag.length() > 0) {
            Map<String, List<Call>> map = OkHttpClientHelper.getInstance().getRequestMap();
            synchronized (map) {
                List<Call> calls = map.get(tag);
                if (calls == null) {
                    calls = new ArrayList<Call>();
                    map.put(tag, calls);
                }
                synchronized (calls) {
                    calls.add(call);
                }
            }
        }
        // The callback keeps the call and tag so takeDelivery can check them at delivery time.
        call.enqueue(new TRequestCallBack<T>(call, request.urlString(), tag, result, clazz));
    }

    /**
     * Untagged and unfiled: these calls can be neither cancelled by tag nor dropped by
     * takeDelivery.
     */
    private <T> void enqueueWithHead(Request request, final ITRequestWithHeadResult<T> result, Class<T> clazz) {
        if (request == null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    result.onCompleted();
                    result.onFailure(MSG_REQUEST_FAIL, -1, null);
                }
            });
            return;
        }
        l.i(LogFormat.LogModule.NET, LogFormat.Operation.HTTP_REQUEST, request.method() + " " + request.urlString());
        OkHttpClientHelper.getInstance().getOkHttpClient().newCall(request)
                .enqueue(new TRequestWithHeadCallBack<T>(mHandler, result, clazz));
    }

    /**
     * Posting rather than calling directly keeps all results on the main thread and after the
     * request method has returned.
     */
    private <T> void deliverBadUrl(final ITRequestResult<T> result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                result.onCompleted();
                result.onFailure(MSG_REQUEST_FAIL, -1, null);
            }
        });
    }

    /**
     * Reads the envelope and hands the result to the main thread.
     */
    private class TRequestCallBack<T> implements Callback {

        /**
         * Used by takeDelivery to check cancellation and remove the call from its tag's list.
         */
        private final Call call;
        private final String url;
        private final String tag;
        private final ITRequestResult<T> result;
        private final Class<T> clazz;

        TRequestCallBack(Call call, String url, String tag, ITRequestResult<T> result, Class<T> clazz) {
            this.call = call;
            this.url = url;
            this.tag = tag;
            this.result = result;
            this.clazz = clazz;
        }

        @Override
        public void onFailure(Request request, IOException e) {
            l.i(LogFormat.LogModule.NET, LogFormat.Operation.HTTP_REQUEST, "request fail, url:" + request.urlString()
                    + " exception:" + e);
            postFailure(MSG_NET_ERROR, -1, null);
        }

        @Override
        public void onResponse(Response response) throws IOException {
            String body;
            try {
                // string() reads the whole body into memory and closes it.
                body = response.body().string();
            } catch (IOException e) {
                l.e("read fail, url:" + url, e);
                postFailure(MSG_NET_ERROR, -1, null);
                return;
            }
            l.i(LogFormat.LogModule.NET, LogFormat.Operation.HTTP_REQUEST, "url:" + response.request().urlString()
                    + " http:" + response.code() + " result:" + body);
            // The body is logged before the status check, so error pages show up in the log; the
            // status itself is not passed on.
            if (!response.isSuccessful()) {
                postFailure(MSG_NET_ERROR, -1, null);
                return;
            }
            JSONObject envelope;
            try {
                // Malformed text throws and any non-object reply parses to something else; both
                // give a null envelope, so a body like [1] fails with MSG_REQUEST_FAIL.
                Object parsed = JSON.parse(body);
                envelope = parsed instanceof JSONObject ? (JSONObject) parsed : null;
            } catch (RuntimeException e) {
                envelope = null;
            }
            if (envelope == null) {
                postFailure(MSG_REQUEST_FAIL, -1, null);
                return;
            }
            // A missing code reads as 0.
            int code = envelope.getIntValue("code");
            // value may be a JSON string or a nested object; an object is written back to text so
            // GsonHelper always gets a string, e.g. {"a":1} becomes the text {"a":1}.
            Object rawValue = envelope.get("value");
            String valueText = rawValue == null ? null
                    : rawValue instanceof String ? (String) rawValue : JSON.toJSONString(rawValue);
            // The value is parsed for every code, so failure callbacks also receive it as clazz.
            T value = GsonHelper.toType(valueText, clazz);
            switch (code) {
                case 0:
                    // A missing or empty value still counts as success with null; non-empty text
                    // that yields null is taken as a type mismatch.
                    if (value == null && valueText != null && valueText.length() > 0) {
                        // The value does not fit the expected type.
                        postFailure(MSG_REQUEST_FAIL, -1, null);
                    } else {
                        postSuccess(value);
                    }
                    break;
                // The event is posted from the OkHttp thread before the failure callback is posted
                // to the main thread.
                case 10005:
                case 10011:
                    EventBus.getDefault().post(BaseConstant.BaseEvent.TOKEN_INVALID);
                    postFailure("", code, value);
                    break;
                case 60000:
                    EventBus.getDefault().post(BaseConstant.BaseEvent.MUST_TO_UPGRADE);
                    postFailure("", code, value);
                    break;
                default:
                    postFailure("", code, value);
                    break;
            }
        }

        /**
         * A RuntimeException from the callback is caught and logged so it cannot escape into the
         * main looper.
         */
        private void postSuccess(final T value) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!takeDelivery()) {
                        return;
                    }
                    try {
                        result.onCompleted();
                        result.onSuccessful(value);
                    } catch (RuntimeException e) {
                        l.e("onSuccessful exception, url:" + url, e);
                    }
                }
            });
        }

        /**
         * Same delivery checks and exception handling as postSuccess, passing msg, code and value
         * to onFailure.
         */
        private void postFailure(final String msg, final int code, final T value) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!takeDelivery()) {
                        return;
                    }
                    try {
                        result.onCompleted();
                        result.onFailure(msg, code, value);
                    } catch (RuntimeException e) {
                        l.e("onFailure exception, url:" + url + " code:" + code, e);
                    }
                }
            });
        }

        /**
         * True when the result is still wanted: the call was not cancelled and, for a tagged call,
         * its tag is still filed. The call leaves the table here.
         */
        private boolean takeDelivery() {
            // Checked on the main thread at delivery time, so a cancel between the reply and this
            // run still drops the result.
            if (call.isCanceled()) {
                return false;
            }
            if (tag == null || tag.length() == 0) {
                return true;
            }
            Map<String, List<Call>> map = OkHttpClientHelper.getInstance().getRequestMap();
            synchronized (map) {
                List<Call> calls = map.get(tag);
                // No list means cancelRequestByTag already removed the tag.
                if (calls == null) {
                    return false;
                }
                synchronized (calls) {
                    // remove returns false when the call is no longer listed, so each filed call
                    // is delivered at most once.
                    boolean filed = calls.remove(call);
                    // Removing an empty list keeps finished tags from staying in the shared map.
                    if (calls.isEmpty()) {
                        map.remove(tag);
                    }
                    return filed;
                }
            }
        }
    }
}
