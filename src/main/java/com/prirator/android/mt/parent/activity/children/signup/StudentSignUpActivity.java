/*
 * Hosts an H5 sign-up page in a CustomVueWebView and answers the page's calls through the object
 * registered as web_js_bridge: photo capture and picking, scan-to-print, dialing, image browsing
 * and header changes. Captured paths arrive by broadcast in onReceive, and picked paths arrive in
 * onActivityResult. Both go to StudentSignUpPresenter, which pre-uploads them and calls back
 * picUploadSuccess, and the resulting file id is handed to the page through showSetPicFilePath. On
 * Android 6.0 and later, an explanatory dialog comes before the storage permission request, and a
 * denial leads to a settings dialog. Back navigation stays inside web history until the page
 * reports it is at its root.
 */
package com.prirator.android.mt.parent.activity.children.signup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.camera.BroadcastCallback;
import com.prirator.android.mt.parent.activity.camera.CameraActivity;
import com.prirator.android.mt.parent.activity.camera.CameraFileBroadcast;
import com.prirator.android.mt.parent.activity.myalbum.NetPhotoBrowserActivity;
import com.prirator.android.mt.parent.activity.myalbum.PhotoPicker;
import com.prirator.android.mt.parent.activity.qrscan.CustomScanActivity;
import com.prirator.android.mt.parent.bean.children.signup.EnrollRecordGroup;
import com.prirator.android.mt.parent.bean.children.signup.FileDto;
import com.prirator.android.mt.parent.bean.children.signup.SignUpPic;
import com.prirator.android.mt.parent.bean.main.ResourceFile;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.util.preupload.PreUploadManager;
import com.prirator.android.mt.parent.util.preupload.UploadMethodImpl;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.sfwebview.SFWebViewPageTitleListener;
import com.prirator.android.mt.parent.view.sfwebview.webview.CustomVueWebView;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 学生报名接口（H5页面）
 */
public class StudentSignUpActivity extends BaseActivity<StudentSignUpPresenter> implements BroadcastCallback, StudentSignUpView, PreUploadManager.OnBundledUploadCallback, SFWebViewPageTitleListener {
    /**
     * Starts true; onPrepared sets it true and onFailed false, both reached through the callback
     * that initPreUploadManager registers on preUploadManager.
     */
    private boolean hasUploaded = true;
    /**
     * Activity-owned upload manager, separate from the one StudentSignUpPresenter builds; the
     * photo uploads started in this file go through the presenter.
     */
    private PreUploadManager preUploadManager;

    private CustomVueWebView mWebView;

    /**
     * Kept so onDestroy can unregister the same receiver instance that initData registered.
     */
    private CameraFileBroadcast broadcast;

    /**
     * 选择图片的属性
     */
    private int mCurrentCount;
    /**
     * mSize and mCurrentCount are stored by showSelectPicture and read by showPhotoActivity, which
     * may only run after the permission dialogs are answered, so the values must wait in fields.
     */
    private int mSize;
    /**
     * True after the page calls showCamera, false after showSelectPicture; showPhotoActivity opens
     * either CameraActivity or the photo picker by this flag.
     */
    private boolean mIsCamera;

    //SDCard读写权限对话框
    private SFAlertDialog mPermissionsDialog;
    /**
     * mCustomPerDialog explains the request before the system prompt, and mPermissionsDialog
     * follows a denial; each is built on first use and reused afterwards.
     */
    private SFAlertDialog mCustomPerDialog;

    private FileDto mFileDto;

    /**
     * 当前是否在首页
     */
    private boolean mIsRootPage = true;

    @Override
    public void initViews(Context context, View rootView, Bundle savedInstanceState) {
        mWebView = (CustomVueWebView) findViewById(R.id.web_view);

    }

    @Override
    public void initData() {

        //注册拍照广播接收者
        IntentFilter filter = new IntentFilter();
        // Broadcasts with this action are delivered to onReceive, which reads the camera_path
        // extra.
        filter.addAction("com.prirator.android.mt.parent.camera_action");
        broadcast = new CameraFileBroadcast(this);
        registerReceiver(broadcast, filter);

        // The presenter is created and attached before the page loads, so upload results have a
        // view to report to.
        presenter = new StudentSignUpPresenter(true);
        presenter.attachView(this);
        initPreUploadManager();

        // loadUrl appends the session's edu token to the page URL as a query parameter.
        loadUrl(APPConfiguration.getNewSignUpUrl(), UserSession.getInstance().getEduToken());
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Page scripts reach JsStudentSignUp under the global name web_js_bridge, so the name must
        // match what the page calls.
        mWebView.addJavascriptInterface(new JsStudentSignUp(), "web_js_bridge");
        // Page titles then reach onPageTitle, which copies non-empty ones into the header.
        mWebView.setJsTitleListener(this);
    }

    @Override
    protected void onDestroy() {
        // Null only if initData never ran; unregistering before super.onDestroy keeps camera
        // broadcasts from reaching a finishing activity.
        if (broadcast != null) {
            unregisterReceiver(broadcast);
        }
        super.onDestroy();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void rightBtnClick() {
        // The right button is the download icon shown by showDownLoadBtn; a click asks the page to
        // show its print code and then hides the button.
        super.rightBtnClick();
        showCodePrint();
        mHeader.setActionRightVisible(View.GONE);
    }

    private void initPreUploadManager() {
        preUploadManager = new PreUploadManager(new UploadMethodImpl(1));
        preUploadManager.setOnBundledUploadCallback(this);
    }

    /**
     * 相机回调
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onReceive(Intent intent) {
        // Path of the captured photo, carried by the camera broadcast.
        String filePath = intent.getStringExtra("camera_path");
        //仅在路径不是文件夹时进行预上传
        File file = new File(filePath);
        // A missing file or a directory path ends the handling here, with no upload and no toast.
        if (!file.exists() || file.isDirectory()) {
            return;
        }

        //预上传拍摄的照片
        SignUpPic signUpPic = new SignUpPic();
        signUpPic.setFilePath(filePath);
        // An empty file id marks a picture not yet uploaded; the server id comes back later
        // through picUploadSuccess.
        signUpPic.setFileId("");
        presenter.addPicture(signUpPic, filePath);
    }

    @Override
    public void onPrepared(List<ResourceFile> preparedFiles) {
        hasUploaded = true;
    }

    @Override
    public void onFailed() {
        hasUploaded = false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sign_up_layout;
    }

    @Override
    public void initListeners() {
    }

    @Override
    public String getName() {
        return getString(R.string.cancel_account);
    }

    @Override
    public void onPageTitle(WebView webView, String title) {
        // Empty or null titles leave the current header text in place.
        if (!TextUtils.isEmpty(title)) {
            mHeader.setActionTitle(title);
        }
    }

    /**
     * 显示加载进度
     */
    public void showLoading() {
        mLayerHelper.showTurningView(R.string.data_validating);
    }

    /**
     * 隐藏加载进度
     */
    public void hideLoading() {
        mLayerHelper.hideTurningView();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void showError(int resId) {
        getString(resId);
    }

    /**
     * 显示打印二维码
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void showCodePrint() {
        // Below API 19 the script runs through a javascript: URL; otherwise through
        // evaluateJavascript, whose result is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:showCodePrint()");
        } else {
            mWebView.evaluateJavascript("javascript:showCodePrint()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }

    /**
     * 选照片返回值
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void showSetPicFilePath(String fileIds) {
        // Uses the same version split as showCodePrint; the page function receives the uploaded
        // file id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // fileIds is placed inside single quotes as a JavaScript string literal; for example,
            // id abc12 runs showSetPicFilePath('abc12') in the page.
            mWebView.loadUrl("javascript:showSetPicFilePath('" + fileIds + "')");
        } else {
            mWebView.evaluateJavascript("javascript:showSetPicFilePath('" + fileIds + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }


    private void loadUrl(String url, String token) {
        String postUrl;
        // A URL that already has a query string gets &token=, otherwise ?token=; for example,
        // page?id=1 becomes page?id=1&token=abc, and page becomes page?token=abc.
        if (url.contains("?")) {
            postUrl = url + "&token=" + token;
        } else {
            postUrl = url + "?token=" + token;
        }
        // The URL is logged before the token is added.
        Log.w(getClass().getName(), "loadUrl" + " = " + url);
        mWebView.loadUrl(postUrl);
    }


    /**
     * Page scripts call these methods, and the WebView runs them off the main thread, so the ones
     * that change the header or open the picker flow post their work to mWebView first.
     */
    class JsStudentSignUp {

        /**
         * 扫码打印
         */
        @JavascriptInterface
        public void codeToPrint(String jsonString) {
            //打开二维码扫描
            requestPrint(jsonString);
        }

        /**
         * 是否显示下载图标
         */
        @JavascriptInterface
        public void showDownLoadBtn(final String type) {
            StudentSignUpActivity.this.mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // Only type "2" shows the download icon; any other value, null included, hides
                    // it.
                    if (TextUtils.equals(type, "2")) {
                        mHeader.setActionRightVisible(View.VISIBLE);
                        mHeader.setActionRightDrawable(R.drawable.common_nav_bt_download_normal);
                    } else {
                        mHeader.setActionRightVisible(View.GONE);
                    }
                }
            });
        }

        /**
         * 展示Toast
         */
        @JavascriptInterface
        public void showToast(String toast, boolean hasShow) {
            // The page decides whether the toast appears; false drops the message.
            if (hasShow) {
                ToastUtil.showFocusToast(StudentSignUpActivity.this, toast);
            }
        }

        /**
         * 显示系统相机
         */
        @JavascriptInterface
        public void showCamera() {
            // The captured photo comes back through the broadcast handled in onReceive, not
            // through onActivityResult.
            mIsCamera = true;
            Intent intent = new Intent();
            intent.setClass(StudentSignUpActivity.this, CameraActivity.class);
            StudentSignUpActivity.this.startActivity(intent);
        }


        /**
         * 显示选择图片
         */
        @JavascriptInterface
        public void showSelectPicture(int currentCount, int size) {
            // The counts are saved in fields because the picker may only open later, after the
            // permission dialogs are answered.
            mIsCamera = false;
            mCurrentCount = currentCount;
            mSize = size;
            StudentSignUpActivity.this.mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // setPermission may show a dialog, so it runs on the UI thread.
                    setPermission();
                }
            });
        }

        /**
         * 显示照片
         */
        @JavascriptInterface
        public void showPictures(String pictures, int currentIndex) {
            if (!TextUtils.isEmpty(pictures)) {
                // pictures is a semicolon-separated list, and currentIndex must fall within the
                // split length; for example, "a;b;c" with index 1 opens the browser on b with all
                // three images in its list.
                String[] splitArray = pictures.split(";");
                if (splitArray.length > 0) {
                    List<String> picturesList = Arrays.asList(splitArray);
                    Bundle bundle = new Bundle();
                    bundle.putString(Constants.NET_PHOTO_CURRENT_FILE_KEY, picturesList.get(currentIndex));
                    bundle.putStringArrayList(Constants.NET_PHOTO_FILES_KEY, new ArrayList<>(picturesList));
                    bundle.putInt(Constants.NET_PHOTO_SOURCE, 1);
                    bundle.putInt(Constants.NET_PHOTO_SHOW_TYPE, 1);
                    startActivity(NetPhotoBrowserActivity.class, bundle);
                }
            }
        }

        /**
         * 拨打电话
         */
        @JavascriptInterface
        public void showPhoneCall(String phone) {
            // ACTION_DIAL opens the dialer with the number filled in; the user still places the
            // call.
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + phone));
            StudentSignUpActivity.this.startActivity(intent);
        }

        /**
         * 设置当前是否在首页
         */
        @JavascriptInterface
        public void setRootPage(boolean hasShow) {
            // The page reports whether it is at its root screen, and both back handlers combine
            // this with the WebView history.
            mIsRootPage = hasShow;
        }
    }

    /**
     * 扫码打印
     */
    private void requestPrint(final String imgUrl) {
        // The argument is the JSON passed to codeToPrint; its fileDto may be absent, in which case
        // both file extras become empty strings.
        EnrollRecordGroup enrollRecordGroup = JSONObject.parseObject(imgUrl, EnrollRecordGroup.class);
        FileDto fileDto = enrollRecordGroup.getFileDto();
        // The scan runs in CustomScanActivity, limited to QR codes on camera 0, and the print
        // details travel to it as intent extras.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CustomScanActivity.class);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        // 扫描的时候固定屏幕的方向
        integrator.setOrientationLocked(true);
        integrator.addExtra("actionBarTitle", getString(R.string.scan_for_print_string));
        integrator.addExtra("fileExtra", fileDto == null ? "" :fileDto.getExtra() );
        integrator.addExtra("fileUrl", fileDto == null ? "" :fileDto.getFileUrl());
        integrator.addExtra("downloadUrl", enrollRecordGroup.getUrl());
        integrator.addExtra("file_net_prot", enrollRecordGroup.isIfhttps());

        // Request code 29 identifies this scan when its result returns.
        startActivityForResult(integrator.createScanIntent(), 29);
    }

    /**
     * 重写leftBtnClick
     */
    @Override
    public void leftBtnClick() {
        // History is walked back only while the page says it is not at its root; at the root, or
        // with no history, the default left action runs. For example, after setRootPage(false) on
        // a second page, the button returns to the first page.
        if (mWebView.canGoBack() && !mIsRootPage) {
            mWebView.goBack();
        } else {
            super.leftBtnClick();
        }
    }

    @Override
    public void onBackPressed() {
        // Applies the same rule as leftBtnClick to the system back key.
        if (mWebView.canGoBack() && !mIsRootPage) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void toastError(String message) {
        ToastUtil.showFocusToast(this, message);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void picUploadSuccess(long msgId, final String fileIds) {
        // WebView script calls need the UI thread, so the file id is posted to mWebView before it
        // is passed to the page.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                showSetPicFilePath(fileIds);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选中图片之后
        if (resultCode == Activity.RESULT_OK && requestCode == 102) {
            //指定路径
            List<String> ids = data.getStringArrayListExtra("SELECTED_PHOTOS");
            // The picker returns the chosen file paths under SELECTED_PHOTOS, and each path
            // becomes a SignUpPic with an empty id.
            List<SignUpPic> fileIds = new ArrayList<SignUpPic>();
            // An empty selection starts no upload; addPictures receives false, so every entry gets
            // pre-uploaded.
            if (ids.size() >= 1) {
                for (String id : ids) {
                    SignUpPic signUpPic = new SignUpPic();
                    signUpPic.setFileId("");
                    signUpPic.setFilePath(id);
                    fileIds.add(signUpPic);
                }
                //开始预上传
                presenter.addPictures(fileIds, false);
            }
        }
    }

    /**
     * 6.0及以上需要动态申请存储权限
     */
    private void setPermission() {
        // Runtime storage permission exists from Android 6.0 (API 23); older versions open the
        // picker or camera at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // When the permission is missing, the explanatory dialog comes first, and its OK
            // button starts the system request.
            if (lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showCustomPerDialog();
            } else {
                showPhotoActivity();
            }

        } else {
            showPhotoActivity();
        }
    }

    @Override
    public boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    private void showPhotoActivity(){
        if (mIsCamera) {
            Intent intent = new Intent();
            intent.setClass(StudentSignUpActivity.this, CameraActivity.class);
            StudentSignUpActivity.this.startActivity(intent);
        } else {
            // Starts for result with request code 102, which onActivityResult matches; the
            // picker's own camera, GIFs and preview are off, the grid has four columns, and the
            // counts come from the page.
            PhotoPicker.builder().setPhotoCount(mCurrentCount).setShowCamera(false).setShowGif(false).setGridColumnCount(4).
                    setPreviewEnabled(false).
                    setCanDoPreview(true).setSelectedCount(mSize)
                    .start(this, 102);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, as on an interrupted request, leaves everything unchanged.
        if (grantResults.length <= 0) {
            return;
        }
        // Index 0 is the only permission asked for in showCustomPerDialog: storage write.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意了权限
            showPhotoActivity();
        } else {//拒绝了权限
            showPermissionsDialog();
        }
    }

    private void showPermissionsDialog() {
        String hint = getString(R.string.data_access_hint);
        String cancelText = getString(R.string.cancel);
        // Built once; later calls reset the title, theme and content on the same dialog.
        if (mPermissionsDialog == null) {
            mPermissionsDialog = new SFAlertDialog(this, "获取照片信息", hint);
        } else {
            mPermissionsDialog.setTitle("获取照片信息");
            mPermissionsDialog.setDialogTheme(SFAlertDialog.MTDIALOG_THEME.HAS_TITLE_TWO);
            mPermissionsDialog.setContent(hint);
        }

        // Keeps the dialog from showing twice, while the button texts and listener are still set
        // on every call.
        if (!mPermissionsDialog.isShowing()) {
            mPermissionsDialog.show();
        }
        mPermissionsDialog.setOKText("设置");
        mPermissionsDialog.setCancelText(cancelText);
        mPermissionsDialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
            @Override
            public void clickOk(String content, int indexExt) {
                // OK sends the user to system settings to grant storage access by hand.
                jumpToPermissionSetting(StudentSignUpActivity.this);
            }

            @Override
            public void clickCancel(int indexExt) {

            }

            @Override
            public void singleOk(String content, int indexExt) {

            }
        });
    }

    /**
     * 跳转到权限设置页面
     */
    public void jumpToPermissionSetting(Activity context) {

        //华为单独处理
        String model = Build.MODEL;
        // When the model string contains this maker name, general Settings opens with a toast
        // giving the menu path; if that launch throws, the app details screen below opens instead.
        if (model.contains("HUAWEI")) {
            boolean success = goToHWPermissionSetting(context);
            if (success) {
                return;
            }
        }
        // App details settings for the fixed package name.
        Uri uri = Uri.parse("package:com.prirator.android.mt.parent");
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
    }

    private boolean goToHWPermissionSetting(Activity context) {
        try {
            // Returns true once the settings activity starts; any exception from the toast or the
            // launch returns false.
            Toast.makeText(context, "请到设置->隐私和安全->权限管理中打开权限", Toast.LENGTH_LONG).show();
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void showCustomPerDialog() {
        String hint = getString(R.string.dialog_pic_hint);
        String cancelText = getString(R.string.cancel);
        // Same build-once-and-reuse pattern as showPermissionsDialog.
        if (mCustomPerDialog == null) {
            mCustomPerDialog = new SFAlertDialog(this, "\"示例应用\"想访问您的照片", hint);
        } else {
            mCustomPerDialog.setTitle("\"示例应用\"想访问您的照片");
            mCustomPerDialog.setDialogTheme(SFAlertDialog.MTDIALOG_THEME.HAS_TITLE_TWO);
            mCustomPerDialog.setContent(hint);
        }

        if (!mCustomPerDialog.isShowing()) {
            mCustomPerDialog.show();
        }
        mCustomPerDialog.setOKText("确定");
        mCustomPerDialog.setCancelText(cancelText);
        mCustomPerDialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
            @Override
            public void clickOk(String content, int indexExt) {
                // Requests storage write with code 102; the answer arrives in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(StudentSignUpActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        102);
            }

            @Override
            public void clickCancel(int indexExt) {

            }

            @Override
            public void singleOk(String content, int indexExt) {

            }
        });
    }
}
