/*
 * Handles an OkHttp response by reading the body, decoding the server's code/value envelope with
 * Gson and handing the outcome to an ITRequestWithHeadResult on the given Handler's thread.
 * Success is delivered only after the response headers pass a signature check against the body.
 * Errors reach the posted runnable through the notifyMsg, notifyCode and entity fields, so the
 * runnable reads whatever values those fields hold when it runs. Delivery is skipped when the
 * request is tied to an activity name that is no longer in OkHttpClientHelper's request map.
 */
package com.prirator.android.mt.parent.util.encry;

import android.os.Handler;
import android.util.Log;

import com.prirator.android.lib.BaseConstant;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.log.LogFormat;
import com.prirator.android.lib.capability.request.BaseResp;
import com.prirator.android.lib.capability.request.OkHttpClientHelper;
import com.prirator.android.lib.capability.request.http.ITRequestWithHeadResult;
import com.prirator.android.lib.util.GeneralUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

/**
 * 带head请求
 */

public class TRequestWithHeadCallBack<T> implements Callback{

    private L logger = new L("OkHttpUtil");
    private Handler handler;
    private ITRequestWithHeadResult<T> mITRequestResult;
    private String notifyMsg = "";
    /**
     * Stays -1 for network and parse failures; postError replaces it with the server status.
     */
    private int notifyCode = -1;
    private T entity;
    private Class<T> clazz;
    /**
     * When true the body is read as a BaseResp envelope; when false the whole body is decoded as
     * T.
     */
    private boolean hasCode = true;
    private String activityName;

    public TRequestWithHeadCallBack(Handler handler, ITRequestWithHeadResult<T> mITRequestResult, Class<T> clazz) {
        this.handler = handler;
        this.mITRequestResult = mITRequestResult;
        this.clazz = clazz;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        logger.i(LogFormat.LogModule.NET, LogFormat.Operation.HTTP_REQUEST, "request fail, url:" + request.url().toString() + " exception:" + Log.getStackTraceString(e));
        // A request tied to an activity that is gone is dropped without any callback.
        if (!isHaveActivtyName(activityName)) {
            return;
        }
        // No network.
        notifyMsg = "您的网络状况不佳，请检查网络连接";
        postErrorMsg();
    }

    @Override
    public void onResponse(Response response) throws IOException {
        if (!isHaveActivtyName(activityName)) {
            // The body is closed before each early return so the connection is released.
            response.body().close();
            return;
        }

        // No network.
        if (!response.isSuccessful()) {
            response.body().close();
            notifyMsg = "您的网络状况不佳，请检查网络连接";
            postErrorMsg();
            return;
        }

        String str;
        try {
            // string() reads and closes the body; a failure here is reported the same way as a
            // network failure.
            str = response.body().string();
        } catch (IOException e) {
            notifyMsg = "您的网络状况不佳，请检查网络连接";
            postErrorMsg();
            return;
        }
        logger.i(LogFormat.LogModule.NET, LogFormat.Operation.HTTP_REQUEST, "url:" + response.request().urlString() + " result:" + str);

        // Has error code
        if (hasCode) {
            BaseResp resp = GsonHelper.toType(str, BaseResp.class);
            if (resp == null) {
                notifyMsg = "请求失败，请稍后再试";
                postErrorMsg();
            } else {
                int status = Integer.valueOf(resp.getCode());
                // The value is decoded before the switch, so error callbacks also receive the
                // parsed entity.
                final T res = GsonHelper.toType(resp.getValue(), clazz);

                // 0 is success; 10005 and 10011 first broadcast TOKEN_INVALID, and 60000 first
                // broadcasts MUST_TO_UPGRADE, on EventBus before the error callback; any other
                // code is a plain error.
                switch (status) {
                    case 0:
                        postSuccessMsg(res, response.headers(), str);
                        break;
                    case 10005:
                    case 10011:
                        EventBus.getDefault().post(BaseConstant.BaseEvent.TOKEN_INVALID);
                        postError(status, res);
                        break;
                    case 60000:
                        EventBus.getDefault().post(BaseConstant.BaseEvent.MUST_TO_UPGRADE);
                        postError(status, res);
                        break;
                    default:
                        postError(status, res);
                        break;
                }
            }
        } else {
            // Without an envelope, success still goes through the header signature check in
            // postSuccessMsg.
            final T res = GsonHelper.toType(str, clazz);
            postSuccessMsg(res, response.headers(), str);
        }
    }

    void postError(int code, T t) {
        this.notifyCode = code;
        this.entity = t;
        postErrorMsg();
    }

    private void postErrorMsg() {
        // onCompleted comes before onFailure, and exceptions thrown by the callbacks are logged,
        // not rethrown.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The activity check is repeated on the handler thread, because the activity may
                // go away between posting and running.
                if (!isHaveActivtyName(activityName)) {
                    return;
                }

                try {
                    mITRequestResult.onCompleted();
                    mITRequestResult.onFailure(notifyMsg, notifyCode, entity);
                } catch (Exception e) {
                    logger.e("postErrorMsg exception:" + e.toString());
                }
            }
        });
    }


    private void postSuccessMsg(final T res, final Headers headers, final String result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isHaveActivtyName(activityName)) {
                    return;
                }

                try {
                    mITRequestResult.onCompleted();
                    // reqid must equal the Base64 of the SHA1 digest string of the timestamp,
                    // random and url headers, a fixed app string and the raw body, joined in that
                    // order; a missing header adds the text null.
                    String requestId = headers.get(UrlConst.REQUEST_ID);
                    String resInfo = headers.get(UrlConst.REQUEST_TIMESTAMP) + headers.get(UrlConst.REQUEST_RANDOM) + headers.get(UrlConst.REQUEST_URL)
                            + "APP_SECRET_PLACEHOLDER" + result;
                    String requestSign = new SHA1().getDigestOfString(resInfo.getBytes());
                    String finalStr = "";
                    try {
                        // This Base64 comes from commons-codec and adds no line breaks, unlike
                        // android.util.Base64.DEFAULT.
                        finalStr = new String(Base64.encodeBase64(requestSign.getBytes()), "UTF-8");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // On a mismatch the caller gets onFailure with code -1 and the entity field,
                    // not the decoded result, after onCompleted has already been sent.
                    if (!finalStr.equals(requestId)) {
                        // Check data fail.
                        mITRequestResult.onFailure("encode error", -1, entity);
                        return;
                    }

                    // Success.
                    mITRequestResult.onSuccessful(res);
                } catch (Exception e) {
                    logger.e("postSuccessMsg exception:" + e.toString());
                }
            }
        });
    }

    private boolean isHaveActivtyName(String activityName) {
        // With no activity name, delivery goes ahead; otherwise it needs that name to be still
        // present in the shared request map.
        if (GeneralUtils.isNotNullOrEmpty(activityName)) {
            return OkHttpClientHelper.getInstance().getRequestMap().containsKey(activityName);
        }

        return true;
    }
}
