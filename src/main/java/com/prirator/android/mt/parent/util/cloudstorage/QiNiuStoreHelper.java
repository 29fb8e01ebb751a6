/*
 * Uploads an in-memory byte array to Qiniu cloud storage in two asynchronous steps. First it posts
 * the session token and the storage key to the app's token endpoint. On a non-empty upload token
 * it hands the bytes, key and token to the shared UploadManager. Each path shown ends in one call
 * to UploadQiNiuCallBack: success with the stored key, or failure with a code and message.
 */
package com.prirator.android.mt.parent.util.cloudstorage;

import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.http.OkHttpManager;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

public class QiNiuStoreHelper {

    private L log = new L(QiNiuStoreHelper.class.getSimpleName());
    private UploadManager mUploadManager;

    public QiNiuStoreHelper(){
        // 初始化配置
        Configuration config = new Configuration.Builder()
                .connectTimeout(90) // 连接超时
                .responseTimeout(90) // 服务器响应超时
                .zone(FixedZone.zone0) // 设置区域
                .build();
        // Built once per helper with 90-second connect and response timeouts and a fixed zone,
        // then reused by every upload made through this instance.
        mUploadManager = new UploadManager(config);
    }

    /**
     * 从七牛组获取上传token
     *
     * @param token
     * @param filePath
     * @param thirdFlexId
     * @param uploadCallBack
     */
    public void getUploadTokenFromQiNiu(String token, final byte[] filePath, final String thirdFlexId, final UploadQiNiuCallBack uploadCallBack){
        log.i("getUploadTokenFromQiNiu start. thirdFfsId <==> key:" + thirdFlexId);
        Param param = new Param("token", token);
        Param param2 = new Param("key", thirdFlexId);
        // The bridge is looked up by a string key and cast; if anything other than an
        // OkHttpManager is registered there, the cast throws ClassCastException.
        OkHttpManager okHttpManager = (OkHttpManager) BridgeFactory.getBridge("com.prirator.android.mt.parent.HTTP", MTApplication.getContext());
        // The request is asynchronous, so this method returns before the token arrives and the
        // result reaches the caller only through uploadCallBack.
        okHttpManager.requestAsyncPost(APPConfiguration.getQlTokenURL(), new ITRequestResult<UpQiNiuBean>() {
            @Override
            public void onSuccessful(UpQiNiuBean upQiNiuBean) {
                log.i("getUploadTokenFromQiNiu onSuccessful.");
                String upToken = upQiNiuBean.getUpToken();
                // A null or empty upload token is treated as a failure with code 0 instead of
                // attempting an upload that would be rejected.
                if (GeneralUtils.isNotNullOrEmpty(upToken)) {
                    uploadFileToQiNiuStore(filePath, thirdFlexId, upQiNiuBean.getUpToken(), uploadCallBack);
                } else {
                    log.i("getUploadTokenFromQiNiu onSuccessful(fail).upToken is empty.");
                    uploadCallBack.uploadFail(0, "upToken is empty.");
                }
            }

            @Override
            public void onFailure(String msg, int code, UpQiNiuBean errUpQiNiuBean) {
                log.i("getUploadTokenFromQiNiu onFailure code: " + code);
                // Request failures pass the server's code and message through unchanged, unlike
                // the other failure paths, which always report code 0.
                uploadCallBack.uploadFail(code, msg);
            }

            @Override
            public void onCompleted() {
            }

        }, UpQiNiuBean.class, param, param2);
    }

    /**
     * 上传文件至七牛组
     *
     * @param filePath
     * @param thirdFlexId
     * @param upToken
     * @param uploadCallBack
     */
    public void uploadFileToQiNiuStore(final byte[] filePath, final String thirdFlexId, final String upToken, final UploadQiNiuCallBack uploadCallBack){
        log.i("uploadFileToQiNiuStore start. key:" + thirdFlexId);
        // The progress handler is empty, so callers get no progress updates, only the final
        // outcome.
        UploadOptions uploadOptions = new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
            }
        }, null);
        // thirdFlexId is the object key in storage, and the completion handler receives it back as
        // key.
        mUploadManager.put(filePath, thirdFlexId, upToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    log.i("uploadFileToQiNiuStore isOk. key:" + key);
                    uploadCallBack.uploadSuccess(key);
                } else {
                    log.i("uploadFileToQiNiuStore not ok. key:" + key + ", error:" + info.error);
                    // Every upload error uses code 0, so callers can only tell failures apart by
                    // the message, which carries the SDK's error text.
                    uploadCallBack.uploadFail(0, "uploadManager fail:" + info.error);
                }
            }
        }, uploadOptions);
    }

    /**
     * 回调接口
     */
    public interface UploadQiNiuCallBack {
        /**
         * Receives the key reported back by the upload, not necessarily the one passed in.
         */
        void uploadSuccess(String thirdFlexId);

        void uploadFail(int code, String msg);
    }


}
