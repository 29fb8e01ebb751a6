/*
 * Shows one notice as an H5 page. initData reads the notice extras, clears the matching system
 * notification, builds the detail URL from recId and parentNoticeType, appends the edu token and
 * loads it; page start, finish and failure callbacks then switch the loading view. The page calls
 * back through named bridge handlers registered in initViews and through the web_js_bridge object,
 * which opens the camera or the photo picker. Chosen or captured images are pre-uploaded through
 * TaskUtil tasks. Upload status callbacks are posted to the WebView, where the uploadedNumber
 * counter is decremented and the page's showSetPicFilePath, showLoading and closeLoading scripts
 * are run.
 */
package com.prirator.android.mt.parent.activity.html;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.lib.ActivityManager;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.camera.BroadcastCallback;
import com.prirator.android.mt.parent.activity.camera.CameraActivity;
import com.prirator.android.mt.parent.activity.camera.CameraFileBroadcast;
import com.prirator.android.mt.parent.activity.main.MainActivity;
import com.prirator.android.mt.parent.activity.myalbum.NetPhotoBrowserActivity;
import com.prirator.android.mt.parent.activity.myalbum.PhotoPicker;
import com.prirator.android.mt.parent.bean.children.signup.SignUpPic;
import com.prirator.android.mt.parent.bean.workreply.ReplyFile;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefUnreadcount;
import com.prirator.android.mt.parent.bridge.notification.NotificationManager;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.function.edge.EdgeFactory;
import com.prirator.android.mt.parent.util.LoginManager;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.util.preupload.PreUploadManager;
import com.prirator.android.mt.parent.util.preupload.UploadMethodImpl;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;
import com.prirator.android.mt.parent.view.sfwebview.SFWebView;
import com.prirator.android.mt.parent.view.sfwebview.SFWebViewPageLoadListener;
import com.prirator.android.mt.parent.view.sfwebview.jsBridge.BridgeHandler;
import com.prirator.android.mt.parent.view.sfwebview.jsBridge.CallBackFunction;
import com.prirator.android.mt.parent.view.sfwebview.jsBridge.DefaultHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * H5 公告详情，直接加载H5，系统通知也跳转到该页面
 */
public class HtmlNoticeActivity extends BaseActivity implements BroadcastCallback, PreUploadManager.OnUploadStatusCallback, SFLoadingView.LoadingRefreshListener,SFWebViewPageLoadListener,Observer{
    private SFWebView mWebView;

    private NotificationManager mNotificationMgr;

    private String supplementaryType;
    private String url;
    private String title;
    private String mRecId; //recId
    private boolean mHasRead; //是否已读
    private int mNoticeType;
    private int mParentNoticeType;
    private String mNoticeId; //公告id
    private boolean mWithDrawn;//是否被撤回
    private boolean mIsFromNotification;
    private boolean mJoin;
    /**
     * Photo count the page passed to showSelectPicture; showPhotoActivity hands it to the picker
     * as its photo count.
     */
    private int mCurrentCount;
    private CameraFileBroadcast broadcast;

    /**
     * Set to the batch size by addPictures and decremented once per upload that reaches status 3
     * or 4; closeLoading is run on the page when it returns to 0.
     */
    private int uploadedNumber = 0;//记录正在上传的图片
    private PreUploadManager preUploadManager;

    private SFAlertDialog mCustomPerDialog;
    /**
     * Selected count from the same showSelectPicture call, passed to the picker through
     * setSelectedCount.
     */
    private int mSize;
    /**
     * Read once when the class loads; it decides between loadUrl and evaluateJavascript whenever a
     * page script is run.
     */
    private static final int DEVICE_VERSION = android.os.Build.VERSION.SDK_INT;

    /**
     * Reads the flag with no default, so the launching intent must carry extras; when the flag is
     * set, every notification of the app's manager is cancelled, the same step initData already
     * takes for mIsFromNotification.
     */
    private void clearNotificationIfOk() {
        if (this.getIntent().getExtras().getBoolean("isFromNotification")) {
            NotificationManager.getInstance(this)
                .cancelAllNotifications();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_html_app;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void initViews(Context context, View root, Bundle savedInstanceState) {
        mWebView = (SFWebView) findViewById(R.id.html_app_wv);
        // Page start, finish and failure come back to this activity, which switches the loading
        // view accordingly.
        mWebView.setLoadPageListener(this);
        mWebView.setDefaultHandler(new DefaultHandler());
        // Created before any page loads, so the camera and picker paths, which call
        // preUploadManager, find it set.
        initPreUploadManager();
        mWebView.getSettings().setJavaScriptEnabled(true);
        // JavaScript is enabled first so the page can reach this object as window.web_js_bridge;
        // its methods are separate from the named handlers registered below.
        mWebView.addJavascriptInterface(new JsAppJavascriptInterface(), "web_js_bridge");

        registerHandlers();
    }

    private void initPreUploadManager() {
        //默认2个线程同时上传
        preUploadManager = new PreUploadManager(new UploadMethodImpl(2));
        // Upload results arrive in onUploadStatus.
        preUploadManager.setOnUploadStatusCallback(this);
    }

    @Override
    public void onReceive(Intent intent) {
        // The camera result comes as a file path in the camera_path extra; only an existing
        // regular file is queued, anything else is ignored without a message.
        String path = intent.getStringExtra("camera_path");
        File file = new File(path);
        if (file.exists() && !file.isDirectory()) {
            // 表示该文件存在且不为文件夹名
            ReplyFile replyImg = new ReplyFile();
            replyImg.setFilePath(path);
            replyImg.setFileType(ReplyFile.TYPE_IMG);
            replyImg.setHasUploaded(false);
            replyImg.setFileId("");
            //预上传拍摄的图片
            addPicture(replyImg,path);
        }
    }
    public void toastError(String content) {
        ToastUtil.showFocusToast(this,content);
    }

    /**
     * Returns after a failure toast when the path is empty; otherwise preUpload runs on a task
     * handed to TaskUtil.execute instead of on the calling thread.
     */
    public void addPicture(@NonNull final ReplyFile pic, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            toastError("拍照失败");
            return;
        }
        TaskUtil.execute(new Runnable() {
            @Override
            public void run() {
                preUploadManager.preUpload(pic);
            }
        });
    }

    /**
     * Below Android M storage access is granted at install time, so the picker opens directly;
     * from M on, a missing WRITE_EXTERNAL_STORAGE permission first shows the custom explanation
     * dialog, whose OK button requests it.
     */
    private void setPermission() {
        //检查读写权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showCustomPerDialog();
            } else {
                showPhotoActivity();
            }
        } else {
            showPhotoActivity();
        }
    }

    private void showPhotoActivity() {
        // Launches the picker with request code 102, which onActivityResult matches to read the
        // SELECTED_PHOTOS list; the camera tile and GIFs are hidden and four columns are shown.
        PhotoPicker.builder()
                .setPhotoCount(mCurrentCount)
                .setShowCamera(false)
                .setShowGif(false)
                .setGridColumnCount(4)
                .setPreviewEnabled(false)
                .setCanDoPreview(true).setSelectedCount(mSize)
                .start(this, 102);
    }

    class JsAppJavascriptInterface {
        /**
         * Only starts CameraActivity and reads no result; onReceive handles paths that arrive
         * through the camera_action receiver registered in initData.
         */
        @JavascriptInterface
        public void showCamera() {
            Intent intent = new Intent();
            intent.setClass(HtmlNoticeActivity.this, CameraActivity.class);
            startActivity(intent);
        }
        @JavascriptInterface
        public void showSelectPicture(int count, int size) {
            // The counts are stored before posting so that setPermission, and later
            // showPhotoActivity, read them on the UI thread.
            mCurrentCount = count;
            mSize = size;
            // Posting to the WebView moves the permission check and the picker launch from the
            // bridge thread onto the UI thread.
            HtmlNoticeActivity.this.mWebView.post(new Runnable() {
                @Override
                public void run() {
                    setPermission();
                }
            });
        }
    }

    /**
     * js 与APP 交互方法调用注册
     */
    private void registerHandlers() {
        // Each call registers one named handler on mWebView, so this must run after initViews has
        // assigned the view.
        methodUpdateIconNo();
        methodOpenPage();
        methodClosePage();
        methodSetPageTitle();
        /** H5页面弹框 */
        methodShowToast();
        methodGetToken();
        methodOpenPhoto();
    }

    @Override
    public void initListeners() {
        // The loading view's refresh action calls doRefresh.
        mLoadView.setRefreshListener(this);
    }

    @Override
    public void initData() {
        mNotificationMgr = NotificationManager.getInstance(this);
        // Every value has a default except the extras bundle itself; for example a missing
        // parentNoticeType gives 1, which selects the plain notice title and detail URL.
        Bundle bundle = getIntent().getExtras();
        mRecId = bundle.getString("recId", "");
        mParentNoticeType = bundle.getInt("parentNoticeType", 1);
        mHasRead = bundle.getBoolean("read", false);
        mNoticeType = bundle.getInt("noticeType", -1);
        mNoticeId = bundle.getString("noticeId", "");
        mWithDrawn = bundle.getBoolean("withDrawn", false);
        mIsFromNotification = bundle.getBoolean("isFromNotification", false);
        mJoin = bundle.getBoolean("join", false);

        // 设置消息已读
        if (mIsFromNotification) { // 从通知栏打开肯定清空通知栏
            mNotificationMgr.cancelAllNotifications();
        } else if (!mHasRead) { // 从列表打开，若未读要清空某一个已通知
            // Cancels only the notification whose id equals mRecId.hashCode(), so it matches only
            // a notification posted under that same id.
            mNotificationMgr.cancelNotificaitonById(mRecId.hashCode());
        }

        //获取公告标题
        if(mParentNoticeType == 2){
            title = getString(R.string.notice_question);
        }else{
            title  = getString(R.string.notice);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prirator.android.mt.parent.camera_action");
        broadcast = new CameraFileBroadcast(this);
        // Registered here and unregistered in onDestroy; broadcast becomes non-null only at this
        // point, which is what onDestroy checks before unregistering.
        registerReceiver(broadcast, filter);

        // This and the unread-count update below run on each open, whether or not the notice was
        // already read.
        clearNotificationIfOk();
        //更新公告icon未读数
        EdgeFactory.getInstance().updateEdgeUnreadNumByIncreatment(1,-1, FTSharedPrefUnreadcount.NOTICE_UNREAD_COUNT);

        // For example recId r1 gives the detail address followed by ?recId=r1, and refreshWebView
        // then appends &token=... because the address already contains a question mark.
        url = (mParentNoticeType == 2 ? APPConfiguration.getNoticeDetail2(): APPConfiguration.getNoticeDetail()) + "?recId="+ mRecId;
        if(title != null && !"".equals(title)){
            mHeader.setActionTitle(title);
        }
        if(url != null && !"".equals(url)){
            // Offline, nothing is loaded and the error layout is shown; its refresh action then
            // goes through doRefresh.
            if (!NetworkUtil.isNetworkConnected()) {
                showNetNullLayout(); // 加载网络异常
            } else {
                refreshWebView( url, UserSession.getInstance().getEduToken());
            }
        }
    }

    /**
     * Picks the separator from whether the URL already has a query: a?recId=1 becomes
     * a?recId=1&token=T, while a becomes a?token=T. The log line prints the URL without the token.
     */
    private void refreshWebView(String url, String token) {
        // 将 token 附到URL中，使 H5 页面具有登录态
        String tokenUrl;
        if(url.contains("?")){
            tokenUrl = url + "&token=" + token;
        } else {
            tokenUrl = url + "?token=" + token;
        }
        Log.w(getClass().getName(), "loadUrl = " + url);
        mWebView.loadUrl(tokenUrl);
    }

    @Override
    protected void onDestroy() {
        // Both releases are guarded, so teardown still works when the view or the receiver was
        // never set.
        if(mWebView != null){
            mWebView.destroy();
        }
        if(broadcast != null){
            unregisterReceiver(broadcast);
        }
        super.onDestroy();
    }
    /**
     * APP页面跳转路由
     *
     * @param typeId 路由ID
     * @param url  路由展示URL
     */
    public void openPage(String typeId, String url){
        // Opens HtmlAppActivity with the given URL under htmlappUrl, plus this page's title and
        // the supplementaryType field.
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this,HtmlAppActivity.class);
        bundle.putString("supplementaryType",this.supplementaryType);
        bundle.putString("htmlappUrl", url);
        bundle.putString("htmlappTitle", this.title);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 关闭页面
     * @param withBackButton true 相当于点击back，false 相当于直接跳转到首页
     */
    public void closePage(boolean withBackButton){
        // true goes through onBackPressed, so web history is walked back first; false pops the
        // activity stack back to MainActivity.
        if(withBackButton){
            leftBtnClick();
        }else{
            ActivityManager.getInstance().popToActivity(MainActivity.class.getName());
        }
    }

    /**
     *
     * 点击返回按钮
     */
    @Override
    public void leftBtnClick() {
        this.onBackPressed();
    }

    /**
     * 设置页面标题
     *
     * @param pageTitle 标题
     */
    public void setPageTitle(String pageTitle){
        mHeader.setActionTitle(pageTitle);
    }

    /**
     * 对临时提示框的简单封装
     *
     * @param message 提示信息
     */
    public void showToast(String message) {
        ToastUtil.showFocusToast(this,message);
    }

    /**
     * 图片的打开
     *
     * @param currentIndex 当前显示的图片
     */
    public void openPhoto(String currentIndex, List<String> imgIds) {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.NET_PHOTO_CURRENT_FILE_KEY, currentIndex);
        // The cast needs the list to be an ArrayList at runtime, since putStringArrayList accepts
        // only that type.
        ArrayList<String> newIds = (ArrayList)imgIds;
        bundle.putStringArrayList(Constants.NET_PHOTO_FILES_KEY, newIds);
        startActivity(NetPhotoBrowserActivity.class, bundle);
        // The slide transition must be set right after startActivity to apply to this launch.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void updateIconNo(String typeId, int decrementCount){}

    @Override
    public void onPageFailed(WebView view) {
        // Tells a missing connection apart from other failures, so the user sees either a
        // connection message or a load-failed message, both with tap to refresh.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showNetNullLayout();// 加载网络异常
        }else{
            showLoadDataFail();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        showLoadFinish();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        showLoadAnimator();
    }

    @Override public void onTokenFailed() {
        // Clears the cached user first, then returns to the login screen.
        LoginManager.getInstance().clearUserCache();
        LoginManager.getInstance().logoutToLogin();
    }

    private void showLoadAnimator(){
        mLoadView.showLoading(R.string.loading);
    }
    private void showNetNullLayout() {
        mLoadView.showErr(R.string.connect_service_fail, R.string.clickrefresh);
    }
    private void showLoadDataFail() {
        mLoadView.showErr(R.string.load_fail, R.string.clickrefresh);
    }
    private void showLoadFinish(){
        mLoadView.setGone();
    }

    private void methodGetToken(){
        mWebView.registerHandler("getAppToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies to the page's callback with the current edu token; this is the only
                // handler here that calls back.
                function.onCallBack(UserSession.getInstance().getEduToken());
            }
        });
    }

    private void methodUpdateIconNo(){
        mWebView.registerHandler("updateIconNo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Expects JSON such as {"typeId":"n","decrementCount":2}; a missing count reads as
                // 0 through getIntValue.
                JSONObject object = JSONObject.parseObject(data);
                String typeId = object.getString("typeId");
                int decrementCount = object.getIntValue("decrementCount");
                updateIconNo(typeId, decrementCount);
            }
        });
    }

    private void methodOpenPage(){
        mWebView.registerHandler("openPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject object = JSONObject.parseObject(data);
                String typeId = object.getString("typeId");
                String url = object.getString("url");
                // The url field is treated as a path and joined to the end of getFocusteachURL()
                // before the page is opened.
                openPage(typeId, APPConfiguration.getFocusteachURL() + url);
            }
        });
    }

    private void methodClosePage(){
        mWebView.registerHandler("closePage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Only the text true, in any letter case, closes with back behavior; any other
                // data, including null, returns to MainActivity.
                boolean withBackButton = Boolean.parseBoolean(data);
                closePage(withBackButton);
            }
        });
    }

    private void methodSetPageTitle(){
        mWebView.registerHandler("setPageTitle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The raw data string becomes the header title.
                setPageTitle(data);
            }
        });
    }

    private void methodShowToast() {
        mWebView.registerHandler("showToast", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                showToast(data);
            }
        });
    }

    private void methodOpenPhoto() {
        mWebView.registerHandler("openPhoto", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Expects currentIndex and imgIds, with imgIds read as text and parsed by
                // GsonHelper; empty data, an empty field or an empty list ends the call with
                // nothing shown. With imgIds [a,b] and currentIndex 1, openPhoto receives b as the
                // current file and the whole list.
                if(GeneralUtils.isNullOrEmpty(data)){
                    return;
                }
                JSONObject object = JSON.parseObject(data);
                String currentIndex = object.getString("currentIndex");
                String imgIdsStr = object.getString("imgIds");
                if(GeneralUtils.isNullOrEmpty(currentIndex) || GeneralUtils.isNullOrEmpty(imgIdsStr)){
                    return;
                }
                List<String> imgIds = GsonHelper.toArray(imgIdsStr, String.class);
                if(!GeneralUtils.isNotNullOrZeroSize(imgIds)){
                    return;
                }
                // currentIndex must be a decimal position inside imgIds for parseInt and get to
                // succeed.
                int index = Integer.parseInt(currentIndex);
                openPhoto(imgIds.get(index),imgIds );
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history and leaves the activity only when there is
        // none.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void doRefresh() {
        // Offline, the refresh does nothing and the error layout stays; otherwise the spinner is
        // shown before the URL is reloaded with the current token.
        if (!NetworkUtil.isNetworkConnected(this)) {
            return;
        }
        showLoadAnimator();
        refreshWebView(url, UserSession.getInstance().getEduToken());
    }

    @Override
    public void update(Observable o, Object arg) {

    }


    /**
     * 显示自定义没有权限的dialog
     */
    private void showCustomPerDialog() {
        String title = "\"示例应用\"想访问您的照片";
        String rightTx = getString(R.string.dialog_pic_hint);
        String cancelTx = getString(R.string.cancel);

        // One dialog is reused across calls; on reuse its title, theme and content are reset, and
        // the button texts and listener are applied again after it is shown.
        if (mCustomPerDialog == null) {
            mCustomPerDialog = new SFAlertDialog(this,title,rightTx);
        }else{
            mCustomPerDialog.setTitle(title);
            mCustomPerDialog.setDialogTheme(SFAlertDialog.MTDIALOG_THEME.HAS_TITLE_TWO);
            mCustomPerDialog.setContent(rightTx);
        }
        if(!mCustomPerDialog.isShowing()){
            mCustomPerDialog.show();
        }
        mCustomPerDialog.setOKText("确定");
        mCustomPerDialog.setCancelText(cancelTx);

        mCustomPerDialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
            @Override
            public void clickOk(String text, int position) {
                // Requests storage permission with code 102; cancel does nothing, so the picker
                // stays closed until the page asks again.
                ActivityCompat.requestPermissions(HtmlNoticeActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            }

            @Override
            public void clickCancel(int position) {

            }

            @Override
            public void singleOk(String text, int position) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result with code 102 is handled; each selected path becomes a
        // ReplyFile with an empty file id, and an empty selection uploads nothing.
        if (resultCode == RESULT_OK){
            if (requestCode == 102){
                List<String> stringList = data.getStringArrayListExtra("SELECTED_PHOTOS");
                List<ReplyFile> changeListData = new ArrayList<>();
                if(stringList.size() >= 1){
                    for(String filePath : stringList){
                        ReplyFile replyImg = new ReplyFile();
                        replyImg.setFileId("");
                        replyImg.setFilePath(filePath);
                        changeListData.add(replyImg);
                    }
                    addPictures(changeListData,false);
                }
            }
        }
    }

    /**
     * 添加照片
     *
     * @param pics
     * @param isFromCamera
     */
    public void addPictures(final List<ReplyFile> pics, boolean isFromCamera) {
        // The counter takes the whole list size and showLoading runs on the page before uploading
        // starts; for example three photos set it to 3, and the third status 3 or 4 callback
        // brings it back to 0.
        uploadedNumber = pics.size();
        showWebJsMethod("javascript:showLoading()");
        TaskUtil.execute(new Runnable() {
            @Override
            public void run() {
                for(ReplyFile replyFile :pics){
                    // Files already marked as uploaded are skipped, so only new ones go to
                    // preUpload.
                    if(!replyFile.isHasUploaded()){
                        preUploadManager.preUpload(replyFile);
                    } 
                }
            }
        });
    }

    /**
     * Maps a SignUpPic to an image ReplyFile, with isSelect becoming the uploaded flag and the
     * picture's file id kept.
     */
    private ReplyFile getReplyImg(SignUpPic pic,boolean isSelect){
        ReplyFile replyImg = new ReplyFile();
        replyImg.setFilePath(pic.getFilePath());
        replyImg.setFileType(ReplyFile.TYPE_IMG);
        replyImg.setHasUploaded(isSelect);
        replyImg.setFileId(pic.getFileId());
        return replyImg;
    }

    /**
     * 上传的状态回调接口
     *
     * @param localId
     * @param serverId
     * @param status
     */
    @Override
    public void onUploadStatus(final long localId, final String serverId, final int status) {
        // Only statuses 3 and 4 end an upload for this page; the work is posted to the WebView so
        // the counter and page scripts are touched on the UI thread.
        switch (status) {
            case 3:
            case 4:
                mWebView.post(new Runnable() {

                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    public void run() {
                        showSetPicFilePath(localId, serverId, status);
                    }
                });
                break;
            default:
                break;
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void showSetPicFilePath(long localId, String serverId, int status){
        // Both statuses decrement the counter, but showWebPic passes only status 3 to the page;
        // closeLoading runs when the last image of the batch reports.
        uploadedNumber--;
        //文件显示在网页相册中
        showWebPic(serverId,status);
        if(uploadedNumber == 0){
            showWebJsMethod("javascript:closeLoading()");
        }
    }
    private void showWebPic(final String fileId,final int state){
        // Called here from the UI thread, so runOnUiThread runs the block at once.
        runOnUiThread(new Runnable() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void run() {
                if(state == 3){
                    if(DEVICE_VERSION < Build.VERSION_CODES.KITKAT){
                        // Below KitKat a javascript: URL is loaded instead, since
                        // evaluateJavascript exists only from API 19; the file id is wrapped in
                        // single quotes as a JavaScript string argument.
                        mWebView.loadUrl("javascript:showSetPicFilePath('" + fileId +"')");
                    }else{
                        mWebView.evaluateJavascript("javascript:showSetPicFilePath('" + fileId +"')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                }

            }
        });

    }

    /**
     * Runs a javascript: snippet such as showLoading() on the UI thread, choosing the call by API
     * level; any returned value is ignored.
     */
    private void showWebJsMethod(final String method){
        runOnUiThread(new Runnable() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void run() {
                if(DEVICE_VERSION < Build.VERSION_CODES.KITKAT){
                    mWebView.loadUrl(method);
                }else{
                    mWebView.evaluateJavascript(method, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }
            }
        });

    }
}
