/*
 * Collects a reply to one work item (text, at most one voice clip and a capped set of photos) and
 * submits it through WorkReplyPresenter. Photos arrive from the camera broadcast, from the picker
 * result (request 102) or from an album result (request 0) that hands them over through
 * FocusTeachData. Voice arrives from the recorder result (request 100), which is reached only
 * after the RECORD_AUDIO request 101 is granted. On submit, text-only replies post the form
 * directly; otherwise the files are uploaded first and the presenter calls prepared, which posts
 * the form. The recorder panel and the soft keyboard share the bottom area, and the shared
 * alertTag tells clickOk which dialog's OK was pressed.
 */
package com.prirator.android.mt.parent.activity.main.work;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BasePermissionActivity;
import com.prirator.android.mt.parent.activity.camera.BroadcastCallback;
import com.prirator.android.mt.parent.activity.camera.CameraActivity;
import com.prirator.android.mt.parent.activity.camera.CameraFileBroadcast;
import com.prirator.android.mt.parent.activity.media.OpenRecorder;
import com.prirator.android.mt.parent.activity.myalbum.LocalPhotoBrowserActivity;
import com.prirator.android.mt.parent.activity.myalbum.PhotoPicker;
import com.prirator.android.mt.parent.bean.main.ResourceFile;
import com.prirator.android.mt.parent.bean.workreply.ReplyFile;
import com.prirator.android.mt.parent.biz.main.work.IWorkReplyView;
import com.prirator.android.mt.parent.biz.main.work.WorkReplyPresenter;
import com.prirator.android.mt.parent.biz.WorkReplyBiz;
import com.prirator.android.mt.parent.model.FocusTeachData;
import com.prirator.android.mt.parent.bridge.cache.localstorage.FileProperty;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.util.audioManage.AudioListener;
import com.prirator.android.mt.parent.util.audioManage.AudioManage;
import com.prirator.android.mt.parent.view.BottomToolbar;
import com.prirator.android.mt.parent.view.EmojiTextWatcher;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.inputmethod.KeyBoardMonitorView;
import com.prirator.android.mt.parent.view.squaredphotolayout.SquaredPhotoLayout;
import com.prirator.android.mt.parent.view.voice.RecorderLayout;
import com.prirator.android.mt.parent.view.voice.VoicePlayLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Serves as the presenter's view and as the listener for the camera broadcast, audio playback,
 * toolbar, dialog, photo grid, recorder panel and voice player, so every one of these callbacks
 * runs on this object and shares its fields.
 */
public class WorkReplyActivity extends BasePermissionActivity<WorkReplyPresenter>
        implements BroadcastCallback, IWorkReplyView, AudioListener, BottomToolbar.OnItemClickListener,
        BottomToolbar.OnKeyBoardStateCheckListener, SFAlertDialog.SFAlertDialogListener,
        SquaredPhotoLayout.OnPhotoItemClickListener, RecorderLayout.OnRecordClickListener,
        VoicePlayLayout.MyOnClickListener {

    private EditText mInputReplyTxt;
    private VoicePlayLayout mVoicePlayLayout;
    private SquaredPhotoLayout mReplyPicLayout;
    private BottomToolbar mToolbar;
    private RecorderLayout mRecorderLayout;
    private LinearLayout mBottomContainer;
    /**
     * 底部工具栏的高度
     */
    private int toolbarHeight;

    /**
     * Each ALERT_ value is stored in alertTag just before its dialog is shown; clickOk switches on
     * alertTag, not on its tag argument, so a dialog that skips setting alertTag would get the
     * previous dialog's action.
     */
    public static final int ALERT_MAX_VOICE = 1; //只能录一条语音
    public static final int ALERT_MAX_PHOTO = 2; // 最多只能添加12张图片
    public static final int ALERT_EXIT_REPLY = 3; // 提示是否退出回复
    public static final int ALERT_REQ_AUDIO_PERMISSION = 4; // 请求录制音频的权限

    public static final int ALERT_GOTO_SETTING = 5; // 跳转到权限设置界面
    /** 当前正在弹出提示 */
    private int alertTag = -1;

    /**
     * Passed to the recorder builder as its output directory; it is evaluated once, when the class
     * is loaded.
     */
    public static final String OUTPUT_DIR = FileProperty.VOICE.getPath();
    /**
     * Handed to the recorder builder as maxDuration in hasPermission.
     */
    public static final Integer VOICE_MAX_LENGTH = 300;
    /**
     * Not final; initData copies it into the photo grid, and the picker and the limit warning read
     * the limit back from the grid through getMaxCount.
     */
    public static int PHOTO_MAX_COUNT = 12;

    /**
     * 作业ID
     */
    private String recId;

    private RelativeLayout rootLayout;
    private KeyBoardMonitorView mKeyBoardMonitorView;
    /** 键盘是否显示 */
    private boolean isKeyBoardShowing = false;
    private ScrollView mContentSV;
    private LinearLayout mContentLl;

    /**
     * Registered in initData and unregistered in onDestroy, which skips the call while this is
     * still null.
     */
    private CameraFileBroadcast broadcast = null;

    /**
     * Only caches view references; listeners are attached in initListeners and state is set up in
     * initData.
     */
    @Override
    public void initViews(Context qxtBasePageActivity, View view, Bundle savedInstanceState) {
        mInputReplyTxt = (EditText) findViewById(R.id.assignment_reply_input_reply_content);
        mVoicePlayLayout = (VoicePlayLayout) findViewById(R.id.assignment_reply_voice_player);
        mReplyPicLayout = (SquaredPhotoLayout) findViewById(R.id.assignment_reply_square_photos_layout);
        mToolbar = (BottomToolbar) findViewById(R.id.assignment_reply_bottom_toolbar);
        mRecorderLayout = (RecorderLayout) findViewById(R.id.assignment_reply_recorder_layout);
        mBottomContainer = (LinearLayout) findViewById(R.id.assignment_reply_bottom_toolbar_container_ll);

        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        mKeyBoardMonitorView = (KeyBoardMonitorView) findViewById(R.id.container);
        mContentSV = (ScrollView) findViewById(R.id.assignment_reply_content_scrollview);
        mContentLl = (LinearLayout) findViewById(R.id.container_to_scroll);
    }

    @Override
    public void initListeners() {
        mInputReplyTxt.addTextChangedListener(new EmojiTextWatcher(mInputReplyTxt));
        mVoicePlayLayout.setMyOnClickListener(this);
        mReplyPicLayout.setOnPhotoItemClickListener(this);
        mToolbar.setOnItemClickListener(this);
        mToolbar.setOnKeyBoardStateCheckListener(this);
        mRecorderLayout.setOnRecordClickListener(this);
    }

    @Override
    public void initData() {
        // openCamera starts CameraActivity with startActivity rather than for a result, so a
        // captured file reaches this screen through the receiver registered here, whose callback
        // is onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prirator.android.mt.parent.camera_action");

        broadcast = new CameraFileBroadcast(this);
        registerReceiver(broadcast, filter);

        controlKeyboardLayout(rootLayout);

        // The measured toolbar height is taken once and later added to the keyboard or non-usable
        // height when the bottom container is resized.
        mToolbar.measure(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        toolbarHeight = mToolbar.getMeasuredHeight();
        // The recorder panel gets the keyboard's height, so swapping the keyboard for the panel
        // keeps the bottom area the same size.
        mRecorderLayout.getLayoutParams().height = getKeyboardHeight();
        mReplyPicLayout.setMaxCount(PHOTO_MAX_COUNT);

        // The default 10 matches no case in initType, so the screen then opens with no automatic
        // action.
        int launchType = getIntent().getIntExtra("launchType", 10);
        initType(launchType);
        // initType runs before the presenter exists; it only launches other screens or changes
        // views, and the results that need the presenter arrive later in onActivityResult or
        // onReceive.
        presenter = new WorkReplyPresenter(false);
        presenter.attachView(this);
        mHeader.setActionTitle(getName());
        mHeader.setActionRightTxt(getString(R.string.commit));
        // recId is passed to both posting steps and to deleteHomeWork.
        recId = getIntent().getStringExtra("recId");
        // Paired with removeListener in onDestroy, so playback callbacks stop once the screen is
        // destroyed.
        AudioManage.getInstance().addListener(this);
    }

    private void initType(int launchType) {
        // 12 opens the camera, 13 the photo picker, 14 shows the recorder panel and 11 focuses the
        // text box; for 12 and 13 the first keyboard-hide reset is not skipped (see
        // onKeyBoardHide).
        switch (launchType) {
            case 12:
                skipResetWhenHideKB = false;
                openCamera();
                break;
            case 13:
                skipResetWhenHideKB = false;
                openPhoto();
                break;
            case 14:
                mRecorderLayout.setVisibility(View.VISIBLE);
                break;
            case 11:
                mInputReplyTxt.requestFocus();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are told apart by request code only when resultCode is RESULT_OK; the microphone
        // check below runs for any request code.
        if(resultCode == RESULT_OK){
            //录音返回
            if(requestCode == 100){
                hideRecorderLayout();
                Uri uri = data.getData();
                // The length defaults to 0 when the recorder returns no length extra.
                int lengthSec = data.getIntExtra("audio_length_sec", 0);
                presenter.addVoice(uri, lengthSec);
            } else if (requestCode == 102) {
                //相册返回
                List<String> photoList = data.getStringArrayListExtra("SELECTED_PHOTOS");
                // An empty selection is not forwarded to the presenter.
                if(photoList.size() >= 1){
                    presenter.addPictures(photoList);
                }
            } else if (requestCode == 0) {
                //旧相册（NewPhotosActivity）经 FocusTeachData 交回所选图片
                Map<Object, Object> picked = (Map<Object, Object>) FocusTeachData.getInstance().get_Obj();
                // Each map value is cast to the model ReplyFile (not the bean ReplyFile used
                // elsewhere in this class) to read its path; the shared data is cleared
                // afterwards, so a later result with code 0 cannot reuse this selection.
                List<String> photoList = new ArrayList<>();
                for (Object file : picked.values()) {
                    photoList.add(((com.prirator.android.mt.parent.model.ReplyFile) file).getFilePath());
                }
                if (photoList.size() >= 1) {
                    presenter.addPictures(photoList);
                }
                FocusTeachData.getInstance().clearAllData();
            }
        }

        // alertTag is set to ALERT_GOTO_SETTING, so OK opens the permission settings and then
        // finishes this screen.
        if (resultCode == OpenRecorder.RESULT_NO_MICROPHONE) {
            alertTag = ALERT_GOTO_SETTING;
            String prompt = String.format(getString(R.string.permission_tip_new), "麦克风", "方便您使用语音功能");
            mLayerHelper.showAlert("获取麦克风权限", prompt);
            mLayerHelper.getAlertDialog().setCancelText("取消");
            mLayerHelper.getAlertDialog().setOKText("设置");
            mLayerHelper.getAlertDialog().setCancelable(false);
            mLayerHelper.getAlertDialog().setCanceledOnTouchOutside(false);
            mLayerHelper.getAlertDialog().show();
        }
    }

    @Override
    public void onReceive(Intent intent) {
        // Only a path naming an existing regular file is added; a directory or a missing file is
        // ignored.
        String filePath = intent.getStringExtra("camera_path");

        File file = new File(filePath);
        if (file.exists() && !file.isDirectory()) {
            presenter.addPicture(filePath);
        }
    }

    @Override
    public void rightBtnClick() {
        // The progress dialog shown by committing stays up until the presenter or
        // commitPreparedInterface calls hideProgressDialog.
        if (isAllowCommit()) {
            committing();
            // Text-only means an empty photo grid and a hidden voice player; this path skips
            // uploading and posts the form with an empty resource list.
            if (mReplyPicLayout.getCount() == 0
                    && mVoicePlayLayout.getVisibility() != View.VISIBLE) {//只有文字回复
                l.i("do secondStepToPostForm");
                presenter.secondStepToPostForm(recId, new ArrayList<ResourceFile>(), mInputReplyTxt.getText().toString().trim());
            } else {
                l.i("do firstStepToUpload");
                // The voice clip goes first, then the photos; the text is not sent here but is
                // read again in prepared, so edits made during the upload are included.
                ArrayList<ReplyFile> list = new ArrayList<ReplyFile>();
                if (mVoicePlayLayout.getAudioFile() != null) {
                    list.add(mVoicePlayLayout.getAudioFile());
                }
                list.addAll(mReplyPicLayout.getChosePhotos());
                presenter.firstStepToUpload(list);
            }
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void leftBtnClick() {
        back();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping playback on pause prevents audio from continuing in the background, and the
        // animation is stopped here directly as well.
        AudioManage.getInstance().stopPlay();
        if (mVoicePlayLayout != null) {
            mVoicePlayLayout.stopAnim();
        }
    }

    /**
     * 返回并退出
     */
    private void back() {
        // With no content the screen closes at once with RESULT_CANCELED; otherwise the exit
        // dialog appears, and its OK is handled in clickOk under ALERT_EXIT_REPLY.
        if (noReplyContent()) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            alertTag = ALERT_EXIT_REPLY;
            mLayerHelper.showAlert(getString(R.string.exit_work_reply), SFAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
            mLayerHelper.getAlertDialog().setOKText(getString(R.string.exit));
            mLayerHelper.getAlertDialog().setCancelText(getString(R.string.cancel));
            mLayerHelper.setProgressDialogCancelable(false);
        }
    }

    /**
     * 判断是否允许提交
     */
    private boolean isAllowCommit() {
        // The network check comes first, so an offline user with an empty reply sees the network
        // toast rather than the empty-reply toast.
        if (!NetworkUtil.isNetworkConnected()) {
            ToastUtil.showFocusToast(this,R.string.common_toast_net_null);
            return false;
        }
        if (noReplyContent()) {
            ToastUtil.showFocusToast(this,R.string.work_reply_file_null);
            return false;
        }
        return true;
    }

    private boolean noReplyContent() {
        // Text made only of spaces counts as empty after trim; any photo in the grid or a visible
        // voice player counts as content.
        return mReplyPicLayout.getCount() == 0
                && mInputReplyTxt.getText().toString().trim().isEmpty()
                && mVoicePlayLayout.getVisibility() != View.VISIBLE;
    }


    //点击语音播放或者停止
    @Override
    public void onPlayOrStop(String filePath) {
        // 当前正在播放
        if (AudioManage.getInstance().isPlaying(filePath)) {
            // Stopping relies on the onPlayStop callbacks to stop the animation; only starting
            // sets the animation off here.
            AudioManage.getInstance().stopPlay();
        } else {    // 当前没在播放
            AudioManage.getInstance().play(filePath);
            mVoicePlayLayout.startAnim();
        }
    }

    @Override
    public void onDeleteAudio(ReplyFile audioFile) {
        // Playback is stopped only when this clip is the one playing; the layout is then cleared
        // and the presenter cancels any pending upload of the clip.
        if (AudioManage.getInstance().isPlaying(audioFile.getFilePath())) {
            AudioManage.getInstance().stopPlay();
        }
        mVoicePlayLayout.resetAndHide();
        presenter.cancelUpload(audioFile);
    }

    @Override
    public void onPhotoItemClick(View view, int position, ReplyFile filePath) {
        // Every chosen photo's path is sent together with the tapped photo's path, so the browser
        // can open at that item; with an empty grid nothing is started.
        List<String> files = new ArrayList<>();
        if (GeneralUtils.isNotNullOrZeroSize(mReplyPicLayout.getChosePhotos())) {
            for (int i = 0; i < mReplyPicLayout.getChosePhotos().size(); i++) {
                files.add(mReplyPicLayout.getChosePhotos().get(i).getFilePath());
            }

            Bundle bundle = new Bundle();
            bundle.putStringArrayList("local_photo_files_path",
                    (ArrayList<String>) files);
            bundle.putString("local_photo_current_file_path",
                    filePath.getFilePath());

            startActivity(LocalPhotoBrowserActivity.class, bundle);
        }
    }

    @Override
    public void onPhotoItemDelete(View view, int position, ReplyFile filePath) {
        // Only the presenter is told here, so it can cancel the upload of that file.
        presenter.cancelUpload(filePath);
    }

    @Override
    public void openCamera() {
        //隐藏录音layout
        if (mRecorderLayout.getVisibility() == View.VISIBLE) {
            hideRecorderLayout();
        }
        //隐藏软键盘
        mInputReplyTxt.clearFocus();
        // getCurrentFocus can be null after clearFocus, so the keyboard is hidden only when some
        // view still holds focus.
        if (getCurrentFocus() != null) {
            mLayerHelper.hideSoftKeyboard(getCurrentFocus());
        }
        // When the limit is reached, allowAddPhoto has already shown the alert, and the view
        // scrolls to the bottom where the photo grid is.
        if (allowAddPhoto()) {
            Intent launcherCameraIntent = new Intent();
            launcherCameraIntent.setClass(this, CameraActivity.class);
            startActivity(launcherCameraIntent);
        } else {
            smoothScrollToBottom();
        }
    }

    @Override
    public void openPhoto() {
        //隐藏录音layout
        if (mRecorderLayout.getVisibility() == View.VISIBLE) {
            hideRecorderLayout();
        }
        //隐藏软键盘
        mInputReplyTxt.clearFocus();
        if (getCurrentFocus() != null) {
            mLayerHelper.hideSoftKeyboard(getCurrentFocus());
        }
        if (allowAddPhoto()) {
            //打开photo picker相册
            PhotoPicker.builder()
                    .setPhotoCount(mReplyPicLayout.getMaxCount())
                    .setShowCamera(false)
                    .setShowGif(false)
                    .setGridColumnCount(4)
                    .setPreviewEnabled(false)
                    .setSelectedCount(mReplyPicLayout.getCount())
                    .start(this, 102);
        } else {
            smoothScrollToBottom();
        }
    }

    /**
     * 判断是否允许添加图片
     */
    private boolean allowAddPhoto() {
        // The warning text is built by formatting the grid's maximum into the photo_max_count
        // string; ALERT_MAX_PHOTO has no case in clickOk, so this dialog triggers nothing further
        // from there.
        if (mReplyPicLayout.allowAddPhoto()) {
            return true;
        }

        String maxCountWarn = String.format(Locale.getDefault(),
                getString(R.string.photo_max_count), mReplyPicLayout.getMaxCount());
        alertTag = ALERT_MAX_PHOTO;
        mLayerHelper.showAlert(maxCountWarn, SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        mLayerHelper.getAlertDialog().setSingleBtnText(getString(R.string.i_know));
        return false;
    }

    /**
     * 判断是否允许添加语音
     */
    private boolean allowAddVoice() {
        // When the voice player will not take a new clip, the one-clip notice is shown, and
        // clickVoice scrolls toward the existing clip instead of opening the panel.
        if (mVoicePlayLayout.allowNewVoice()) {
            return true;
        }
        alertTag = ALERT_MAX_VOICE;

        String tip = getString(R.string.remind_unique_voice);
        mLayerHelper.showAlert(tip, SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        mLayerHelper.getAlertDialog().setSingleBtnText(getString(R.string.i_know));
        return false;
    }

    @Override
    public void clickVoice() {
        if (allowAddVoice()) {
            toggleRecorderLayout();
        } else {
            //滚动到底部
            smoothScrollToVoice();
        }
    }

    @Override
    public void clickInputMet() {
        mLayerHelper.showSoftKeyboard(mInputReplyTxt);
    }

    @Override
    public int recorderLayoutIsVis() {
        // Returns a View visibility constant (VISIBLE, INVISIBLE or GONE) for the toolbar to
        // inspect.
        return mRecorderLayout.getVisibility();
    }

    //=================================录音模块开始===================================

    /**
     * 切换高度
     */
    void toggleRecorderLayout() {
        // Only GONE counts as hidden, so a panel in any other state is hidden by this toggle.
        if (mRecorderLayout.getVisibility() == View.GONE) {
            showRecorderLayout();
        } else {
            hideRecorderLayout();
        }
    }

    /**
     * 显示录音模块
     * 两种情况
     * 1.如果键盘显示着，
     * 2.如果键盘隐藏着，
     */
    void showRecorderLayout() {
        // With the keyboard up, the panel is shown only after the keyboard has gone (or after a
        // timeout), so it does not stack on top of the keyboard.
        if (isKeyBoardShowing) {
            showRecorderLayoutWhenKBVisible();
        } else {
            showRecorderLayoutWhenKBInVisible();
        }
    }

    private void showRecorderLayoutWhenKBVisible() {
        // The keyboard is hidden first; the worker thread then waits for onKeyBoardHide to signal
        // before the panel is shown.
        mLayerHelper.hideSoftKeyboard();
        mInputReplyTxt.clearFocus();

        Log.e(TAG, "====== showRecorderLayout");
        MyThread t = new MyThread();
        t.start();
    }

    private void initLock() {
        // Creates the lock and its condition only when none exist, so a thread started while
        // another is still waiting shares the same pair; callers hold the activity monitor.
        if (lock == null) {
            lock = new ReentrantLock();
            onKBHidden = lock.newCondition();
        }

    }

    private void stopLock() {
        // Clearing the pair makes onKeyBoardHide skip signalling when no thread is waiting; this
        // is called under the activity monitor.
        lock = null;
        onKBHidden = null;
    }


    private void showRecorderLayoutWhenKBInVisible() {
        mInputReplyTxt.clearFocus();
        Log.e(TAG, "====== showRecorderLayout 0ms ");
        // Posting runs the view changes on the handler's thread after the current work; the
        // container is sized to the keyboard height plus the toolbar height, the same as the
        // delayed path in MyThread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRecorderLayout.setVisibility(View.VISIBLE);
                mRecorderLayout.getLayoutParams().height = getKeyboardHeight();
                mBottomContainer.getLayoutParams().height = getKeyboardHeight() + toolbarHeight;
            }
        });
    }

    /**
     * 等待键盘隐藏（最多800ms）后再显示录音模块
     */
    private class MyThread extends Thread {
        /**
         * Copies the shared pair under the activity monitor, then waits up to 800 ms; whether it
         * is signalled or times out, it posts the panel display to the main thread. If
         * interrupted, it logs and posts nothing, but still unlocks and clears the shared pair.
         */
        @Override
        public void run() {
            Lock myLock;
            Condition myCond;
            synchronized (WorkReplyActivity.this) {
                initLock();
                myLock = lock;
                myCond = onKBHidden;
            }
            myLock.lock();
            try {
                myCond.await(800, TimeUnit.MILLISECONDS);
                Log.e(TAG, "====== showRecorderLayout onKBHidden");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "====== showRecorderLayout onKBHidden run ");
                        mRecorderLayout.setVisibility(View.VISIBLE);
                        mRecorderLayout.getLayoutParams().height = getKeyboardHeight();
                        mBottomContainer.getLayoutParams().height = getKeyboardHeight() + toolbarHeight;
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            myLock.unlock();
            synchronized (WorkReplyActivity.this) {
                stopLock();
            }

        }
    }

    /**
     * lock and onKBHidden are written and read only inside blocks synchronized on the activity,
     * and are shared between MyThread and onKeyBoardHide.
     */
    private Lock lock;
    private Condition onKBHidden;
    /**
     * Created with the constructing thread's looper; it carries the panel updates from MyThread
     * and the delayed scrolls back onto that thread.
     */
    private final Handler mHandler = new Handler();


    /**
     * 隐藏录音模块
     * 两种情况
     * 1.如果键盘显示着，动态添加高度为0
     * 2.如果键盘隐藏着，动态添加高度为录音布局高度差
     */
    void hideRecorderLayout() {
        if (null != mRecorderLayout) {
            Log.w(TAG, "===hideRecorderLayout isKeyBoardShowing" + isKeyBoardShowing);
            // With the keyboard up, the container shrinks to the toolbar alone, since the keyboard
            // takes the space below; otherwise the inherited non-usable height is added to the
            // toolbar height.
            if (isKeyBoardShowing) {
                mRecorderLayout.getLayoutParams().height = 0;
                mRecorderLayout.setVisibility(View.GONE);
                mBottomContainer.getLayoutParams().height = toolbarHeight;
            } else {
                mRecorderLayout.getLayoutParams().height = 0;
                mRecorderLayout.setVisibility(View.GONE);
                mBottomContainer.getLayoutParams().height = toolbarHeight + getNotUsableHeight();
            }
        }

        // The toolbar is told to refresh its keyboard state even when the panel field is null.
        mToolbar.asyncKeyBoardState();
    }

    //点击开始录音
    @Override
    public void openRecorder() {
        // Request code 101 is handled in requestPermissionsResult; on a grant, hasPermission opens
        // the recorder with request code 100.
        reqPermission(Manifest.permission.RECORD_AUDIO, 101);
    }

    /**
     * 系统键盘弹出
     */
    @Override
    public void onKeyBoardShow() {
        Log.w(TAG, "===onKeyBoardShow");
        // The flag is set before hideRecorderLayout runs, so that method takes its
        // keyboard-showing branch and sizes the container to the toolbar alone.
        isKeyBoardShowing = true;
        mToolbar.asyncKeyBoardState();
        hideRecorderLayout();
    }

    /**
     * 系统键盘隐藏
     */
    @Override
    public void onKeyBoardHide() {
        Log.w(TAG, "===onKeyBoardHide");
        // The flag is cleared before signalling, so a panel shown by the woken thread and any
        // later hide see the keyboard as gone.
        isKeyBoardShowing = false;
        mToolbar.asyncKeyBoardState();
        Lock currentLock;
        Condition currentCond;
        synchronized (WorkReplyActivity.this) {
            currentLock = lock;
            currentCond = onKBHidden;
        }
        // A signal is sent only while a waiting pair exists; the lock is taken because signalAll
        // requires holding it.
        if (null != currentLock) {
            try {
                currentLock.lock();
                currentCond.signalAll();
            } finally {
                currentLock.unlock();
            }
        }


        // The skip flag starts true, so the first hide after opening leaves the layout alone
        // unless launchType 12 or 13 cleared it; from then on, each hide with the panel gone
        // resets the container.
        if (!skipResetWhenHideKB && View.GONE == mRecorderLayout.getVisibility()) {
            Log.e(TAG, "====== onKeyBoardHide hideRecorderLayout");
            hideRecorderLayout();
        }

        skipResetWhenHideKB = false;
    }

    private boolean skipResetWhenHideKB = true;

    /**
     * 判断是键盘是否显示
     */
    @Override
    public boolean onKeyBoardVisible() {
        return isKeyBoardShowing;
    }
    //=================================键盘相关监听==================================


    @Override
    public void addPicture(ReplyFile filePath) {
        // The scroll is scheduled before the photo is added but runs 100 ms later, by which time
        // the grid has grown.
        smoothScrollToBottom();
        mReplyPicLayout.addPhoto(filePath);
    }

    private void smoothScrollToBottom() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The target is content height minus viewport height, which is the bottom; for
                // example, content of 1500 in a 1000-high viewport scrolls to 500.
                mContentSV.smoothScrollTo(0, mContentLl.getMeasuredHeight() - mContentSV
                        .getHeight());
            }
        }, 100);
    }

    private void smoothScrollToVoice() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The grid height is added to the bottom offset, for example 500 + 300 = 800;
                // ScrollView's smoothScrollTo clamps the target to its scroll range.
                mContentSV.smoothScrollTo(0, mContentLl.getMeasuredHeight() - mContentSV.getHeight()
                        + mReplyPicLayout.getHeight());
            }
        }, 100);
    }

    @Override
    public void addPictures(List<ReplyFile> filePaths) {
        smoothScrollToBottom();
        mReplyPicLayout.addPhotos(filePaths);
    }

    @Override
    public void showVoice(ReplyFile audioFile) {
        mVoicePlayLayout.show(audioFile);
    }

    /**
     * ========================表单提交处理逻辑=====================================
     */

    /**
     * 提交作业
     */
    public void committing() {
        // The dialog is hidden through hideProgressDialog, called by the presenter or by
        // commitPreparedInterface.
        mLayerHelper.showProgressDialog(R.string.work_reply_committing);
    }

    @Override
    public void hideProgressDialog() {
        mLayerHelper.hideProgressDialog();
    }

    /**
     * 文件上传完了后
     * 准备提交表单
     *
     * @param resources 语音上传完成后的模型
     */
    @Override
    public void prepared(List<ResourceFile> resources) {
        // Called once the uploads are done; the text is read again at this moment and posted with
        // the returned resources.
        presenter.secondStepToPostForm(recId, resources, mInputReplyTxt.getText().toString().trim());
    }

    @Override
    public void toastErrorWithoutActivity(int resourseId) {
        ToastUtil.showFocusToastWithoutActivity(this,getString(resourseId));
    }

    @Override
    public void showWorkHadDeleted() {
        // The presenter deletes the work record, any open alert is dismissed, and a one-button
        // dialog that cannot be cancelled is shown; its OK returns result 105 and finishes, and
        // its other callbacks do nothing.
        presenter.deleteHomeWork(recId);
        mLayerHelper.hideAlert();
        SFAlertDialog dialog = new SFAlertDialog(this, getString(R.string.work_has_been_delete), SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
            @Override
            public void singleOk(String text, int tag) {
                setResult(105);
                finish();
            }

            @Override
            public void clickOk(String text, int tag) {

            }

            @Override
            public void clickCancel(int tag) {

            }
        });
    }

    /**
     * 提交完成
     *
     * @param stringResourse 提交成功后的提示语
     */
    @Override
    public void finishCommit(@StringRes int stringResourse) {
        // RESULT_OK tells the caller the reply was posted.
        ToastUtil.showOkToast(this, stringResourse);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 提交失败
     *
     * @param stringResourse 提交失败后的提示语
     */
    @Override
    public void commitFailed(@StringRes int stringResourse) {
        // Only a toast is shown, so the screen stays open with its content for another attempt.
        ToastUtil.showFocusToast(this, stringResourse);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the listener and receiver registrations made in initData.
        AudioManage.getInstance().removeListener(this);
        if (broadcast != null) {
            unregisterReceiver(broadcast);
        }
    }

    @Override
    public void onPlayError(String path) {
        // Each playback-end callback only stops the voice animation that onPlayOrStop started.
        mVoicePlayLayout.stopAnim();
    }

    @Override
    public void onPlayCompletion(String path) {
        mVoicePlayLayout.stopAnim();
    }

    @Override
    public void onPlayStop(String path) {
        mVoicePlayLayout.stopAnim();
    }

    @Override
    public void onPlayStop() {
        mVoicePlayLayout.stopAnim();
    }

    @Override
    public void clickOk(String text, int tag) {
        // Dispatches on alertTag rather than on the tag argument; ALERT_MAX_VOICE and
        // ALERT_MAX_PHOTO fall to default and do nothing.
        switch (alertTag) {
            case ALERT_EXIT_REPLY:
                //告知presenter取消上传
                if (presenter != null) {
                    // Pending uploads are stopped before the screen closes with RESULT_CANCELED.
                    presenter.stopPreUpload();
                }
                setResult(RESULT_CANCELED);
                finish();
                break;
            case ALERT_REQ_AUDIO_PERMISSION:    // 申请录制音频的权限
                reqPermission(Manifest.permission.RECORD_AUDIO, 101);
                break;
            case ALERT_GOTO_SETTING:    // 跳转到权限设置界面
                jumpToPermissionSetting(this);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Cancel takes no action here, and alertTag keeps its value until the next dialog sets it.
     */
    @Override
    public void clickCancel(int tag) {
    }

    @Override
    public void singleOk(String text, int tag) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_work_reply;
    }

    @Override
    public void hasPermission() {
        // The recorder's height is the keyboard height minus the inherited non-usable height, and
        // its result returns as request 100.
        OpenRecorder.builder()
                .height(getKeyboardHeight() - getNotUsableHeight())
                .outputDir(OUTPUT_DIR)
                .maxDuration(VOICE_MAX_LENGTH)
                .start(this, 100);
    }

    @Override
    public void showPermissionRationale(String permission, int requestCode) {
        // When the system says a rationale should be shown, OK asks for the permission again;
        // otherwise OK leads to the permission settings.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.RECORD_AUDIO)) {
            alertTag = ALERT_REQ_AUDIO_PERMISSION;
            String prompt = String.format(getString(R.string.permission_tip_none), "麦克风", "方便您使用语音功能");
            mLayerHelper.showAlert("获取麦克风权限", prompt);
            mLayerHelper.getAlertDialog().setCancelText("取消");
            mLayerHelper.getAlertDialog().setOKText("确定");
        } else {
            alertTag = ALERT_GOTO_SETTING;
            String prompt = String.format(getString(R.string.permission_tip_new), "麦克风", "方便您使用语音功能");
            mLayerHelper.showAlert("获取麦克风权限", prompt);
            mLayerHelper.getAlertDialog().setCancelText("取消");
            mLayerHelper.getAlertDialog().setOKText("设置");
        }
        // The request code is stored as the dialog tag, but clickOk reads alertTag, not this tag.
        mLayerHelper.getAlertDialog().setTag(requestCode);
        mLayerHelper.getAlertDialog().setCancelable(false);
        mLayerHelper.getAlertDialog().setCanceledOnTouchOutside(false);
        mLayerHelper.getAlertDialog().show();
    }

    @Override
    public void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant of request 101 opens the recorder; a denial, an empty result array (such as a
        // cancelled request) or any other code shows the rationale or settings dialog.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            hasPermission();
        } else {
            showPermissionRationale(Manifest.permission.RECORD_AUDIO, 101);
        }
    }

    @Override
    public String getName() {
        // Used as the header title in initData.
        return "作业回复";
    }

    /**
     * Moved from the older copy of this screen: the older upload helpers (upload/UploadBiz, biz/WorkReplyBiz) report
     * here; it hands on to this screen's own steps.
     */
    public WorkReplyBiz.WorkReplyInterface commitPreparedInterface = new WorkReplyBiz.WorkReplyInterface() {

        @Override
        public void onPrepared(List<ResourceFile> resourceFiles) {
            if (resourceFiles.size() > 0) {
                prepared(resourceFiles);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                    }
                });
            }
        }

        @Override
        public void commitOk() {
            // The progress dialog is hidden before finishCommit shows the success toast and closes
            // with RESULT_OK.
            hideProgressDialog();
            finishCommit(R.string.replyfile_commit_success);
        }

        @Override
        public void commitFail() {
            // The failure handling runs on the UI thread and leaves the screen open, so the reply
            // can be submitted again.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    commitFailed(R.string.work_commit_fail);
                }
            });
        }
    };
}
