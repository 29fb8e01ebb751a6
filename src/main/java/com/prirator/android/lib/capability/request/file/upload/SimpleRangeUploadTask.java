/*
 * Uploads one file, taken from a path or from a byte array, as a multipart form POST over the
 * shared OkHttp client, and reports the result to a TaskCallback keyed by the task id. Each
 * execute method builds the form from the given params plus one file part under the key given at
 * construction, stores the callback, and enqueues the call with this object as its OkHttp
 * callback. The reply arrives in onResponse or onFailure, which turn it into onSuccessful with the
 * server's fileId or into onFailure through notifyFailure. Because the callback is a single field,
 * a second execute on the same task replaces the callback that the first reply will reach.
 */
package com.prirator.android.lib.capability.request.file.upload;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.log.LogFormat;
import com.prirator.android.lib.capability.request.OkHttpClientHelper;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.device.Device;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.List;

public class SimpleRangeUploadTask implements Callback {

    /**
     * Set by each execute method before enqueueing; if it is null, replies are only logged.
     */
    private TaskCallback callback;

    private L l = new L(SimpleRangeUploadTask.class);
    private final String TAG = SimpleRangeUploadTask.class.getSimpleName();
    private long taskId;
    private String url;
    /**
     * Form field name under which the file part is sent.
     */
    private String key;

    public SimpleRangeUploadTask(long taskId, String url, String key) {
        this.taskId = taskId;
        this.url = url;
        this.key = key;

        l.i("taskId:" + taskId + ", url:" + url + ", key:" + key);
    }

    /**
     * Matches by file name through the JDK's FileNameMap. A name it doesn't know gets
     * application/octet-stream, so MediaType.parse always receives a value.
     */
    private String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }

    /**
     * Adds the file under uploadKey, with its own name as the filename and a guessed type, and
     * returns the builder so the caller can chain build().
     */
    private MultipartBuilder constructMultipartBuilder(MultipartBuilder builder, File file, String uploadKey) {
        String fileName = file.getName();
        String mineType = guessMimeType(fileName);
        builder.addFormDataPart(uploadKey, fileName, RequestBody.create(MediaType.parse(mineType), file));
        return builder;
    }

    public void executeUploadFileByPath(String filePath, List<Param> params, TaskCallback callback) {
        l.i("executeUploadFile start:, filePath:" + filePath);
        this.callback = callback;
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        // Plain params are added first, so they precede the file part in the body; an empty list
        // sends only the file.
        for (Param p : params) {
            builder.addFormDataPart(p.getKey(), p.getValue());
        }
        RequestBody body = constructMultipartBuilder(builder, new File(filePath), this.key).build();
        Request request = new Request.Builder().post(body).url(url)
                .addHeader("User-Agent", Device.getInstance().getUserAgent()).build();
        OkHttpClientHelper.getInstance().getOkHttpClient().newCall(request).enqueue(this);
    }

    public void executeUploadBytes(String fileName, byte[] bytes, List<Param> params, TaskCallback callback) {
        l.i("executeUploadBytes start:, fileName:" + fileName);
        this.callback = callback;
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (Param p : params) {
            builder.addFormDataPart(p.getKey(), p.getValue());
        }
        RequestBody body = RequestBody.create(MediaType.parse("image/*"),
                bytes);
        builder.addFormDataPart(this.key, fileName, body);
        RequestBody multipartBody = builder.build();
        Request request = new Request.Builder().post(multipartBody).url(url)
                .addHeader("User-Agent", Device.getInstance().getUserAgent()).build();
        OkHttpClientHelper.getInstance().getOkHttpClient().newCall(request).enqueue(this);
    }

    @Override
    public void onFailure(Request request, IOException e) {
        l.i(LogFormat.LogModule.NET, LogFormat.Operation.HTTP_REQUEST,"request fail, url:" + request.url().toString() + " exception:" + Log.getStackTraceString(e));
        notifyFailure(e);
    }

    /**
     * Success needs three things: HTTP 2xx, a JSON code of 0 and a non-empty fileId. For example,
     * {"code":0,"fileId":""} still fails with "RANGE UPLOAD CODE:0". Any exception, including JSON
     * that won't parse, also ends in notifyFailure.
     */
    @Override
    public void onResponse(Response response) throws IOException {
        try {
            if (response.isSuccessful()) {
                String result = response.body().string();
                l.i(LogFormat.LogModule.NET, LogFormat.Operation.HTTP_REQUEST, "url:" + response.request().urlString() + " result:" + result);
                JSONObject jsonObject = JSONObject.parseObject(result);
                int code = jsonObject.getIntValue("code");
                if (code == 0) {
                    String fileId = jsonObject.getString("fileId");
                    if (GeneralUtils.isNotNullOrEmpty(fileId)) {
                        l.i("executeUploadFile success taskId:" + taskId + ", fileId:" + fileId);
                        if (callback != null) {
                            callback.onSuccessful(taskId, fileId);
                        }
                        return;
                    }
                }
                notifyFailure(new Exception("RANGE UPLOAD CODE:" + code));
            } else {
                l.i(LogFormat.LogModule.NET, LogFormat.Operation.HTTP_REQUEST, "url:" + response.request().urlString() + " result:" + response.code());
                // Closes the unread body of a non-2xx reply so its connection is released.
                response.body().close();
                notifyFailure(new Exception("RANGE UPLOAD HTTP CODE:" + response.code()));
            }
        } catch (Exception e) {
            notifyFailure(e);
        }
    }

    /**
     * Single failure exit for network errors, HTTP errors, non-zero codes and parse errors; it
     * passes the exception on with the task id.
     */
    private void notifyFailure(Exception e) {
        l.i("executeUploadFile fail taskId:" + taskId);
        if (callback != null) {
            callback.onFailure(taskId, e);
        }
    }
}
