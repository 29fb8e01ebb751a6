/*
 * run builds the multipart body and executes the call synchronously on the shared OkHttpClient. It
 * then judges the reply in two steps: first the HTTP status, then replyCode. Every failure,
 * including a missing file, goes through notifyFailure, which logs the cause and reports it with
 * the task id. ProgressFileBody reads the file in chunks while OkHttp writes the request, and
 * calls onProcess on the same thread. A null callback is allowed; results are then only logged.
 */
package com.prirator.android.lib.capability.request.file.upload;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.log.LogFormat;
import com.prirator.android.lib.capability.request.OkHttpClientHelper;
import com.prirator.android.lib.util.device.Device;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.List;

import okio.BufferedSink;

/**
 * Uploads one file as a multipart POST: the form fields first, then the file under the part name
 * key. Run it on a worker thread (it is a Runnable and blocks until the reply). Progress is
 * reported while the file is written; success needs HTTP 2xx and, when the reply is a JSON object
 * with a code, code 0. The reply text goes to onSuccessful.
 */
public class RangeUploadTask implements Runnable {

    /**
     * Read buffer size; a 20000-byte file usually gives onProcess calls at 8192, 16384 and 20000.
     */
    private static final int CHUNK = 8 * 1024;

    private final L l = new L(RangeUploadTask.class);
    private final long taskId;
    private final String url;
    private final String filePath;
    private final String key;
    private final List<KeyValue> params;
    private final TaskCallback callback;

    public RangeUploadTask(long taskId, String url, String filePath, String key, List<KeyValue> params,
                           TaskCallback callback) {
        this.taskId = taskId;
        this.url = url;
        this.filePath = filePath;
        this.key = key;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        File file = new File(filePath);
        // isFile is false both for a missing path and for a folder, so either one fails before any
        // request is built.
        if (!file.isFile()) {
            notifyFailure(new IOException("file not found: " + filePath));
            return;
        }
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        // The list may be null when there are no fields.
        if (params != null) {
            for (KeyValue kv : params) {
                builder.addFormDataPart(kv.getKey(), kv.getValue() == null ? "" : kv.getValue());
            }
        }
        // The file part is added after all fields, under its own file name rather than the full
        // path.
        builder.addFormDataPart(key, file.getName(), new ProgressFileBody(file));
        Request request = new Request.Builder().url(url).post(builder.build())
                .addHeader("User-Agent", Device.getInstance().getUserAgent()).build();
        l.i(LogFormat.LogModule.NET, LogFormat.Operation.HTTP_REQUEST, "upload taskId:" + taskId + ", url:" + url + ", file:" + filePath);
        try {
            // execute blocks this thread until the reply comes or a 20-second client timeout ends
            // it; an IOException from this call or from reading the body lands in the catch.
            Response response = OkHttpClientHelper.getInstance().getOkHttpClient().newCall(request).execute();
            // The whole body is read before the status check, so the log line shows the server's
            // reply even for an error status.
            String body = response.body().string();
            l.i(LogFormat.LogModule.NET, LogFormat.Operation.HTTP_REQUEST, "upload taskId:" + taskId + ", http:" + response.code() + ", result:" + body);
            if (!response.isSuccessful()) {
                notifyFailure(new IOException("UPLOAD HTTP CODE:" + response.code()));
                return;
            }
            // A reply such as {"code":5} fails with UPLOAD CODE:5; plain text or a JSON array
            // counts as code 0 and succeeds.
            int code = replyCode(body);
            if (code != 0) {
                notifyFailure(new IOException("UPLOAD CODE:" + code));
                return;
            }
            if (callback != null) {
                callback.onSuccessful(taskId, body);
            }
        } catch (IOException e) {
            notifyFailure(e);
        }
    }

    /**
     * The "code" of a JSON object reply; 0 for any other reply.
     */
    private int replyCode(String body) {
        try {
            Object parsed = JSON.parse(body);
            if (parsed instanceof JSONObject && ((JSONObject) parsed).containsKey("code")) {
                // getIntValue turns both the number 0 and the text "0" into 0, so either form
                // passes.
                return ((JSONObject) parsed).getIntValue("code");
            }
        } catch (RuntimeException e) {
            // not JSON
        }
        return 0;
    }

    private void notifyFailure(Throwable e) {
        l.e("upload fail taskId:" + taskId, e);
        if (callback != null) {
            callback.onFailure(taskId, e);
        }
    }

    /**
     * The file as a request body that reports each chunk written.
     */
    private class ProgressFileBody extends RequestBody {

        private final File file;
        private final MediaType type;

        ProgressFileBody(File file) {
            this.file = file;
            FileNameMap map = URLConnection.getFileNameMap();
            String mime = map.getContentTypeFor(file.getName());
            // The type comes from the file extension through the JDK name map; an unknown
            // extension falls back to application/octet-stream.
            this.type = MediaType.parse(mime == null ? "application/octet-stream" : mime);
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            // Uses the same file.length() as writeTo, so this size equals the total passed to
            // onProcess.
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = file.length();
            long written = 0;
            byte[] buffer = new byte[CHUNK];
            // The stream is opened on each writeTo call and closed in finally, so a repeated write
            // reads the file again from the start and the progress count restarts at zero.
            InputStream in = new FileInputStream(file);
            try {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    sink.write(buffer, 0, read);
                    written += read;
                    if (callback != null) {
                        callback.onProcess(taskId, written, total);
                    }
                }
            } finally {
                in.close();
            }
        }
    }
}
