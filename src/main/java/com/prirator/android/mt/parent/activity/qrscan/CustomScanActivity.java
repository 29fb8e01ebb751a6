/*
 * Scans QR codes with the camera, but only while camera permission is granted and a network is
 * connected. onStart requests the camera permission (request code 100), and a grant builds a
 * MyCaptureManager that reports its progress back through the OnReadStateListener callbacks.
 * onCommit shows a progress dialog; the other callbacks dismiss it and show an alert, show a toast
 * or open a URL. onResume, the connectivity receiver and permission setup switch between
 * resumeDecode and stopDecode, and stopDecode also shows an overlay for a missing network. capture
 * stays null until permission is granted, so the lifecycle methods check for it first.
 */
package com.prirator.android.mt.parent.activity.qrscan;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BasePermissionActivity;
import com.prirator.android.mt.parent.biz.qrscan.MyCaptureManager;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.dialog.SFProgressDialog;
import com.prirator.android.mt.parent.view.qrscan.CustomViewfinderView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

public class CustomScanActivity extends BasePermissionActivity implements MyCaptureManager.OnReadStateListener {
    /**
     * Stays null until camera permission is granted; every lifecycle method that uses it checks
     * for null first.
     */
    private MyCaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    private ConnectivityManager connectivityManager;
    /**
     * One progress dialog for the reading step; it is set to null when dismissed, so the next
     * onCommit creates a fresh one.
     */
    private ProgressDialog dialog;
    private FrameLayout networkDisabledFl;
    private TextView mScanHintTv;
    private TextView mScanStatusTv;
    private TextView mScanNoticeTv;
    /**
     * Main-thread handler used for the delayed reveal of the scanner view; onDestroy clears its
     * pending callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Bundle savedInstanceState;
    private boolean showRationale = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_qrcode_scanner;
    }

    @Override
    public void initViews(Context context, View containerView, Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        networkDisabledFl = (FrameLayout) findViewById(R.id.network_disabled_fl);
        mScanHintTv = (TextView) barcodeScannerView.findViewById(R.id.zxing_hint_view);
        mScanNoticeTv = (TextView) barcodeScannerView.findViewById(R.id.zxing_notice_view);
        mScanStatusTv = (TextView) barcodeScannerView.findViewById(R.id.zxing_status_view);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From this point each connectivity change calls resumeDecode or stopDecode; the receiver
        // is unregistered in onDestroy.
        registerReceiver(mReceiver, filter);

        // The scanner view is made visible 200 ms after the views are set up.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                barcodeScannerView.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        // The header title comes from the "actionBarTitle" intent extra.
        mHeader.setActionTitle(getIntent().getStringExtra("actionBarTitle"));

    }

    @Override
    public String getName() {
        return getString(R.string.scan_for_print_string);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (capture == null) {
            return;
        }
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (capture == null) {
            return;
        }
        // Releases the capture manager, dismisses any open progress dialog and drops the pending
        // reveal callback.
        capture.onDestroy();
        hideProgressDialog();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The permission is requested on every start; the request result is handled in
        // requestPermissionsResult, and a grant reaches hasPermission, which rebuilds the capture
        // manager.
        reqPermission(Manifest.permission.CAMERA, 100);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (capture == null) {
            return;
        }
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key event first; the default handling runs only if the scanner
        // view does not consume it.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onQrHadScan() {
        // The code was already scanned: decoding restarts at once and only a toast is shown, using
        // the application context.
        hideProgressDialog();
        resumeDecode();
        ToastUtil.showOkToastWithoutActivity(MTApplication.getContext(), R.string.qr_had_scan);
    }

    /**
     * 打印已删除
     */
    @Override
    public void onWorkWithdrawn() {
        hideProgressDialog();
        // The work was deleted: pressing the single OK button returns result code 104 to the
        // caller and closes the scanner.
        mLayerHelper.showAlert(getString(R.string.work_has_been_delete), SFAlertDialog.MTDIALOG_THEME.HAS_TITLE_ONE);
        mLayerHelper.getAlertDialog().setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
            @Override
            public void clickCancel(int requestCode) {

            }

            @Override
            public void clickOk(String inputContentStr, int requestCode) {

            }

            @Override
            public void singleOk(String inputContentStr, int requestCode) {
                CustomScanActivity.this.setResult(104);
                CustomScanActivity.this.finish();
            }
        });
    }

    @Override
    public void onQRcodeExpired() {
        hideProgressDialog();
        // The code expired: pressing OK resumes scanning if a network is connected, and otherwise
        // stops it and shows the network overlay.
        mLayerHelper.showAlert(getString(R.string.scan_qrcode_failed), SFAlertDialog.MTDIALOG_THEME.HAS_TITLE_ONE);
        mLayerHelper.getAlertDialog().setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
            @Override
            public void clickCancel(int requestCode) {

            }

            @Override
            public void clickOk(String inputContentStr, int requestCode) {

            }

            @Override
            public void singleOk(String inputContentStr, int requestCode) {
                if(NetworkUtil.isNetworkConnected(getApplicationContext())) {
                    resumeDecode();
                } else {
                    stopDecode();
                }
            }
        });
    }

    @Override
    public void onFailed() {
        hideProgressDialog();
        // A generic failure is handled the same way as an expired code, with the same message and
        // the same network-dependent resume.
        mLayerHelper.showAlert(getString(R.string.scan_qrcode_failed), SFAlertDialog.MTDIALOG_THEME.HAS_TITLE_ONE);
        mLayerHelper.getAlertDialog().setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
            @Override
            public void clickCancel(int requestCode) {

            }

            @Override
            public void clickOk(String inputContentStr, int requestCode) {

            }

            @Override
            public void singleOk(String inputContentStr, int requestCode) {
                if(NetworkUtil.isNetworkConnected(getApplicationContext())) {
                    resumeDecode();
                } else {
                    stopDecode();
                }
            }
        });
    }

    @Override
    public void onFailed(@StringRes int failStringResId) {
        hideProgressDialog();
        // A failure with its own message resource ends the activity when OK is pressed, without
        // setting a result.
        mLayerHelper.showAlert(getString(failStringResId), SFAlertDialog.MTDIALOG_THEME.HAS_TITLE_ONE);
        mLayerHelper.getAlertDialog().setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
            @Override
            public void clickCancel(int requestCode) {

            }

            @Override
            public void clickOk(String inputContentStr, int requestCode) {

            }

            @Override
            public void singleOk(String inputContentStr, int requestCode) {
                finish();
            }
        });
    }

    private void hideProgressDialog() {
        // The dialog is dismissed only while it is showing, and the field is cleared only in that
        // case.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onCommit(String qrCode) {
        //开启读取中
        if (dialog == null) {
            // Reuses a dialog that was never dismissed; after hideProgressDialog the field is
            // null, so a new one is built here.
            dialog = new SFProgressDialog(this);
        }
        dialog.show();
    }

    @Override
    public void onSuccess() {
        hideProgressDialog();
    }

    @Override
    public void onLoadUrl(String url) {
        hideProgressDialog();
        // Opens the decoded URL in a viewer; if parsing or starting the activity throws, for
        // example when no app can handle the URI, a fixed web address opens instead.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            Uri uri = Uri.parse("http://www.baidu.com");
            Intent initiateIntent = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(initiateIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs before permission is granted. With capture null, only the overlay and
        // the views are updated.
        if (NetworkUtil.isNetworkConnected(this)) {
            resumeDecode();
        } else {
            stopDecode();
        }
    }

    private void resumeDecode() {
        // The overlay and the viewfinder animation are updated even without a capture manager;
        // camera decoding starts only once capture exists.
        networkDisabledFl.setVisibility(View.GONE);
        ((CustomViewfinderView) barcodeScannerView.getViewFinder()).resume();
        if (capture == null) {
            return;
        }
        // The capture manager is resumed first and then told to start decoding.
        capture.onResume();
        capture.decode();
    }

    private void stopDecode() {
        // Uses only the views, not capture, so it works before permission is granted; it pauses
        // the camera preview and stops decoding through the barcode view.
        networkDisabledFl.setVisibility(View.VISIBLE);
        ((CustomViewfinderView) barcodeScannerView.getViewFinder()).pause();
        barcodeScannerView.getBarcodeView().pause();
        barcodeScannerView.getBarcodeView().stopDecoding();
    }

    @Override
    public void hasPermission() {
        initScanViewAfterPermission();
        if(NetworkUtil.isNetworkConnected(this)) {
            resumeDecode();
        } else {
            stopDecode();
        }
    }


    private void initScanViewAfterPermission() {
        // Destroys any earlier manager so that a repeated grant does not leave two managers
        // driving the same scanner view.
        if (capture != null) {
            capture.onDestroy();
        }
        capture = new MyCaptureManager(this, barcodeScannerView);
        capture.setReadStateListener(this);
        // Configures the manager from the launching intent, with no saved state.
        capture.initializeFromIntent(getIntent(), null);
        // Camera settings are applied after the manager is created: metering on, barcode scene
        // mode off, auto focus, exposure on.
        barcodeScannerView.getBarcodeView().getCameraSettings().setMeteringEnabled(true);
        barcodeScannerView.getBarcodeView().getCameraSettings().setBarcodeSceneModeEnabled(false);
        barcodeScannerView.getBarcodeView().getCameraSettings().setFocusMode(CameraSettings.FocusMode.AUTO);
        barcodeScannerView.getBarcodeView().getCameraSettings().setExposureEnabled(true);

        if(NetworkUtil.isNetworkConnected(this)) {
            resumeDecode();
        } else {
            stopDecode();
        }
    }

    @Override
    public void showPermissionRationale(String permission, int requestCode) {
        // The message depends on shouldShowRequestPermissionRationale: when it is true, the
        // permission_tip_none text is used, and otherwise permission_tip_new. Both fill the same
        // two placeholders with the camera name and the purpose.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            showRationale = true;
            String message = String.format(getString(R.string.permission_tip_none), "相机", "方便您使用拍照功能");
            mLayerHelper.showAlert("获取相机", message);
            mLayerHelper.getAlertDialog().setCancelText("取消");
            mLayerHelper.getAlertDialog().setOKText("确定");
        } else {
            showRationale = false;
            String message = String.format(getString(R.string.permission_tip_new), "相机", "方便您使用拍照功能");
            mLayerHelper.showAlert("获取相机", message);
            mLayerHelper.getAlertDialog().setCancelText("取消");
            mLayerHelper.getAlertDialog().setOKText("确定");
        }

        // The request code is stored on the dialog as its tag, and the dialog cannot be dismissed
        // with back or an outside touch, so the user must choose a button.
        mLayerHelper.getAlertDialog().setTag(requestCode);
        mLayerHelper.getAlertDialog().setCancelable(false);
        mLayerHelper.getAlertDialog().setCanceledOnTouchOutside(false);
        mLayerHelper.getAlertDialog().show();
    }

    @Override
    public void requestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Counts as granted only when the result array is non-empty and its first entry is
        // granted; an empty array, such as from an interrupted request, leads to the rationale
        // dialog.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            hasPermission();
        } else {
            showPermissionRationale(Manifest.permission.CAMERA, 100);
        }
    }

    /**
     * 监听网络变更
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the active network again on each broadcast: a network that is present and
            // available resumes scanning, and anything else, including no network at all, stops
            // it.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager)
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                    activeNetInfo.getTypeName();
                    resumeDecode();
                } else {
                    stopDecode();
                }
            }
        }
    };
}
