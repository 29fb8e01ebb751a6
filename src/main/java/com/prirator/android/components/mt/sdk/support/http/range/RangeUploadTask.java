/*
 * Builds one multipart form upload whose file part streams from either a file on disk or JPEG
 * bytes encoded at construction. run() adds the form fields and the data part, executes the call
 * synchronously on the shared client, then checks the HTTP status and any JSON code before
 * reporting. ProgressBody reads the source in chunks, writing each one to the request and
 * reporting the bytes sent so far against contentLength. cancel() may come from another thread;
 * the canceled flag is checked before the request, between chunks and when an IOException ends the
 * call.
 */
package com.prirator.android.components.mt.sdk.support.http.range;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.KeyValue;
import com.prirator.android.components.mt.sdk.support.task.TaskCallback;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;

/**
 * Uploads a file (or a bitmap, as JPEG) as one multipart POST: the form fields, then the data under the part name
 * given. Run it on a background thread. Progress is reported as the data is written; the reply must be HTTP 2xx and,
 * when it is a JSON object with a code, code 0. onSuccessful gets the reply's fileId, or the whole reply when it has
 * none. cancel() stops the upload and reports onCanceled.
 */
public class RangeUploadTask implements Runnable {

    /**
     * A 20,000-byte file goes out in three reads (8192, 8192, 3616), so onProcess is called three
     * times.
     */
    private static final int CHUNK = 8 * 1024;
    /**
     * Shared by every task, so the timeouts set below apply to all uploads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    static {
        CLIENT.setConnectTimeout(15, TimeUnit.SECONDS);
        CLIENT.setWriteTimeout(60, TimeUnit.SECONDS);
        CLIENT.setReadTimeout(60, TimeUnit.SECONDS);
    }

    private final long taskId;
    private final String url;
    private final String fileName;
    private final String key;
    private final List<KeyValue> params;
    private final TaskCallback callback;
    private final File file;
    private final byte[] bytes;
    /**
     * Written by cancel() on the caller's thread and read by the upload thread, hence volatile.
     */
    private volatile boolean canceled;
    /**
     * Stays null until run() creates the call, so a cancel() before then only sets the flag.
     */
    private volatile Call call;

    /**
     * Throws FileNotFoundException when there is no such file.
     */
    public RangeUploadTask(long taskId, String url, String filePath, String key, List<KeyValue> params,
                           TaskCallback callback) throws IOException {
        File f = new File(filePath);
        // Also rejects a directory, not only a missing path.
        if (!f.isFile()) {
            throw new FileNotFoundException(filePath);
        }
        this.taskId = taskId;
        this.url = url;
        this.file = f;
        this.bytes = null;
        this.fileName = f.getName();
        this.key = key;
        this.params = params;
        this.callback = callback;
    }

    /**
     * Uploads the bitmap as a JPEG named after filePath.
     */
    public RangeUploadTask(long taskId, String url, Bitmap bitmap, String filePath, String key, List<KeyValue> params,
                           TaskCallback callback) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null bitmap and a failed compress both end here; the bitmap itself is not kept.
        if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
            throw new IOException("cannot encode the bitmap of " + filePath);
        }
        this.taskId = taskId;
        this.url = url;
        this.file = null;
        this.bytes = out.toByteArray();
        // Only the last path segment names the part; the path does not have to exist.
        this.fileName = new File(filePath).getName();
        this.key = key;
        this.params = params;
        this.callback = callback;
    }

    public void cancel() {
        canceled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    @Override
    public void run() {
        // A task canceled before it starts reports without touching the network.
        if (canceled) {
            callback.onCanceled(taskId);
            return;
        }
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        if (params != null) {
            for (KeyValue kv : params) {
                // A null value is sent as an empty string, so the key is still in the form.
                builder.addFormDataPart(kv.getKey(), kv.getValue() == null ? "" : kv.getValue());
            }
        }
        builder.addFormDataPart(key, fileName, new ProgressBody());
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        try {
            call = CLIENT.newCall(request);
            Response response = call.execute();
            String body = response.body().string();
            // Any non-2xx reply becomes an IOException and so reaches onFailure.
            if (!response.isSuccessful()) {
                throw new IOException("upload HTTP " + response.code());
            }
            // For {"code":0,"fileId":"abc"} the result is abc; {"code":3} fails with "upload code
            // 3"; a reply that is not JSON (parse gives null) is passed on as it is.
            Object reply = parse(body);
            if (reply instanceof JSONObject) {
                JSONObject json = (JSONObject) reply;
                if (json.containsKey("code") && json.getIntValue("code") != 0) {
                    throw new IOException("upload code " + json.getIntValue("code"));
                }
                if (json.containsKey("fileId")) {
                    body = json.getString("fileId");
                }
            }
            callback.onSuccessful(taskId, body);
        } catch (IOException e) {
            // call.cancel() or the chunk check ends execute with an IOException; the flag decides
            // which callback gets it.
            if (canceled) {
                callback.onCanceled(taskId);
            } else {
                callback.onFailure(taskId, e);
            }
        }
    }

    /**
     * Any parse error gives null instead of an exception.
     */
    private static Object parse(String body) {
        try {
            return JSON.parse(body);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private class ProgressBody extends RequestBody {

        @Override
        public MediaType contentType() {
            // The MIME type is guessed from the file name's extension, falling back to
            // application/octet-stream.
            String mime = URLConnection.getFileNameMap().getContentTypeFor(fileName);
            return MediaType.parse(mime == null ? "application/octet-stream" : mime);
        }

        @Override
        public long contentLength() {
            // The constructors set exactly one of file and bytes.
            return file != null ? file.length() : bytes.length;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            long complete = 0;
            byte[] buffer = new byte[CHUNK];
            // A new stream for each writeTo, so a repeated write starts again from the first byte.
            InputStream in = file != null ? new FileInputStream(file) : new ByteArrayInputStream(bytes);
            try {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked after each read and before the chunk is written.
                    if (canceled) {
                        throw new IOException("canceled");
                    }
                    sink.write(buffer, 0, read);
                    complete += read;
                    callback.onProcess(taskId, complete, total);
                }
            } finally {
                // Closed also when the cancel check throws.
                in.close();
            }
        }
    }
}
