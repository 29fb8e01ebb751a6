/*
 * Extends the barcode library's CaptureManager so that a decoded QR code is classified first. A
 * file-print code is confirmed with the server before the library's normal result handling runs.
 * The constructor reads the download and file parameters from the launching Intent. returnResult
 * parses the code and picks a path by scan type, and processFilePrint and postConfirm post the
 * confirm request. Every outcome is reported through an OnReadStateListener, which must be set
 * with setReadStateListener before any code is decoded.
 */
package com.prirator.android.mt.parent.biz.qrscan;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.webkit.URLUtil;

import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.qrscan.ScanMeta;
import com.prirator.android.mt.parent.bean.qrscan.ScanResult;
import com.prirator.android.mt.parent.bean.qrscan.ScanType;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.http.OkHttpManager;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.util.taskmanage.WorkDataManager;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyCaptureManager extends CaptureManager {
    private final Logger    logger               = LoggerFactory.getLogger(getClass());
    private OkHttpManager   mOkHttpManager;
    private UserSession     mUserSession;
    private OnReadStateListener readStateListener;
    /**
     * Read once from the launching Intent. When recId is null, postConfirm skips the local
     * withdrawn-work check.
     */
    private String recId;
    private String downloadUrl;
    private String fileUrl;
    private String extra;
    /**
     * Chooses which scheme prefix the constructor adds to downloadUrl.
     */
    private boolean isHttps;

    public MyCaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        super(activity, barcodeView);
        recId = activity.getIntent().getStringExtra("recId");
        downloadUrl = activity.getIntent().getStringExtra("downloadUrl");
        fileUrl = activity.getIntent().getStringExtra("fileUrl");
        extra = activity.getIntent().getStringExtra("fileExtra");
        isHttps = activity.getIntent().getBooleanExtra("file_net_prot",false);
        if (isHttps){
            if (!downloadUrl.startsWith("https://")){
                downloadUrl = "https://" + downloadUrl;
            }
        }else {
            if (!downloadUrl.startsWith("http://")){
                downloadUrl = "http://" + downloadUrl;
            }
        }


        // The HTTP bridge is looked up by key and cast, so the registered bridge must be an
        // OkHttpManager.
        mOkHttpManager = (OkHttpManager) BridgeFactory.getBridge("com.prirator.android.mt.parent.HTTP", activity);
        mUserSession = UserSession.getInstance();

    }

    public void setReadStateListener(OnReadStateListener listener) {
        this.readStateListener = listener;
    }

    /**
     * Callbacks for each scan outcome. onCommit reports the raw text, onLoadUrl gets URL codes,
     * and onSuccess follows a confirmed print. The three specific-error callbacks mirror server
     * error codes in postConfirm. The two onFailed variants cover everything else, one with a
     * message resource.
     */
    public interface OnReadStateListener {
        void onFailed();

        void onCommit(String text);

        void onSuccess();

        void onLoadUrl(String url);

        void onFailed(@StringRes int messageRes);

        void onQrHadScan();

        void onQRcodeExpired();

        void onWorkWithdrawn();
    }

    @Override
    protected void returnResult(BarcodeResult rawResult) {
        String qrCodeString;
        int scanType;
        ScanMeta scanMeta = new ScanMeta();
        try {
            qrCodeString = rawResult.toString();
            if (logger.isInfoEnabled()) {
                logger.info("QRCode read success:" + qrCodeString);
            }
            // An empty decode ends here with onFailed; nothing is parsed or posted.
            if (qrCodeString.isEmpty()) {
                readStateListener.onFailed();
                return;
            }
            // Fires before parsing, so the listener sees every non-empty code, including ones that
            // later fail.
            readStateListener.onCommit(qrCodeString);

            ScanResult scanResult = GsonHelper.toType(qrCodeString, ScanResult.class);
            // When the text does not yield a ScanResult, the code is classified as URL or unknown
            // by its http/https prefix. scanMeta then stays the empty instance created above.
            if (scanResult == null) {
                if (URLUtil.isHttpUrl(qrCodeString) || URLUtil.isHttpsUrl(qrCodeString)) {
                    //网址
                    scanType = ScanType.URL.getCode();
                } else {
                    //未知
                    scanType = ScanType.UNKNOWN.getCode();
                }
            } else {
                scanType = scanResult.getScanType();
                scanMeta = scanResult.getMeta();
            }

            // Type 1 hands the raw text to onLoadUrl, type 3 starts the print confirm, and any
            // other type fails.
            switch (scanType) {
                case 1:
                    readStateListener.onLoadUrl(qrCodeString);
                    break;
                case 3:
                    processFilePrint(scanMeta, rawResult);
                    break;
                default:
                    readStateListener.onFailed();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            readStateListener.onFailed();
        }
    }

    private void processFilePrint(ScanMeta meta, BarcodeResult rawResult) {
        System.out.println("processFilePrint meta = [" + meta + "], rawResult = [" + rawResult + "]");
        // Posts to the Intent's downloadUrl with the file URL, the extra value and the token from
        // the scanned meta.
        postConfirm(
                downloadUrl,
                rawResult,
                new Param("url", fileUrl),
                new Param("extra", extra),
                new Param("token", meta.getToken()));
    }

    private void postConfirm(String url, final BarcodeResult rawResult, Param... params) {

        // If the stored status for recId is true, the scan is rejected locally with work_had_del
        // and no request is sent. The null check prevents unboxing a missing status.
        if (recId != null && WorkDataManager.getInstance(MTApplication.getContext()).getWorkStatus(recId) != null && WorkDataManager.getInstance(MTApplication.getContext()).getWorkStatus(recId)){
            readStateListener.onFailed(R.string.work_had_del);
            return;
        }

        System.out.println(" postConfirm url = [" + url + "], rawResult = [" + rawResult + "], params = [" + params + "]");
        mOkHttpManager.requestAsyncPost(
                url,
                new ITRequestResult<String>() {
                    @Override
                    public void onSuccessful(String result) {
                        readStateListener.onSuccess();
                        ToastUtil.showOkToastWithoutActivity(MTApplication.getContext(), R.string.scan_qrcode_success);
                        // The qualified super runs the library's base returnResult, not this
                        // override. The code is therefore not parsed again, and the default result
                        // handling happens only after the server accepts it.
                        MyCaptureManager.super.returnResult(rawResult);
                    }

                    @Override
                    public void onFailure(String tag, int errorCode, String errorMessage) {
                        // Error code 1 maps to onQrHadScan, 50000 to onQRcodeExpired and 50001 to
                        // onWorkWithdrawn; any other code maps to onFailed.
                        switch (errorCode) {
                            case 1:
                                readStateListener.onQrHadScan();
                                break;
                            case 50000:
                                readStateListener.onQRcodeExpired();
                                break;
                            case 50001:
                                readStateListener.onWorkWithdrawn();
                                break;
                            default:
                                readStateListener.onFailed();
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                },
                String.class,
                params);
    }
}
