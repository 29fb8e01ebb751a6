/*
 * Resolves the address a file preview should load and hands it to the view. initData sends a GET
 * with the device user agent to the given url. It parses the response body as a JSON string into
 * previewRealUrl, then calls the view's loadFile; once that field is set, later initData calls
 * skip the network. OkHttp runs its callbacks off the main thread, so every outcome is posted to a
 * main-looper Handler before the field or the view is touched. A network failure, a non-success
 * status or a body that does not parse each ends in the view's showFail.
 */
package com.prirator.android.mt.parent.biz.annex;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.lib.capability.request.OkHttpClientHelper;
import com.prirator.android.lib.util.device.Device;
import com.prirator.android.mt.parent.activity.annex.IPreviewFileView;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 文件处理Presenter
 */

public class PreviewFilePresenter extends BasePresenter<IPreviewFileView> {

    /**
     * Bound to the main looper in the constructor, so posted work runs on the UI thread whatever
     * thread the request finishes on.
     */
    private Handler mHandler;
    private String previewRealUrl;

    public PreviewFilePresenter() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 初始化数据
     */
    public void initData(String url) {
        // Only the first successful resolution is fetched; after that the cached value is reused
        // and the url argument is not read.
        if (previewRealUrl == null) {
            requestRealUrl(url);
        } else {
            loadFile();
        }
    }

    private void loadFile() {
        if (mvpView != null) {
            mvpView.loadFile(previewRealUrl);
        }
    }

    private void requestRealUrl(String url) {
        Request request = new Request.Builder()
                .get()
                .url(url)
                .addHeader("User-Agent", Device.getInstance().getUserAgent())
                .build();

        OkHttpClientHelper.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getRealUrlFail();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    // Read here on the callback thread because string() consumes the body; only
                    // the resulting text is handed to the main thread.
                    final String body = response.body().string();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A parse error is turned into showFail, and the early return keeps
                            // loadFile from running without a result.
                            try {
                                previewRealUrl = JSONObject.parseObject(body, String.class);
                            } catch (RuntimeException e) {
                                getRealUrlFail();
                                return;
                            }
                            loadFile();
                        }
                    });
                } else {
                    // Closing the unread body releases the connection before the failure is
                    // reported.
                    response.body().close();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getRealUrlFail();
                        }
                    });
                }

            }
        });
    }

    private void getRealUrlFail() {
        if (mvpView != null) {
            mvpView.showFail();
        }
    }

    @Override
    public void detachView() {
        super.detachView();
    }
}
