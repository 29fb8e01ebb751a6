/*
 * Collects a problem report: a description, a contact number, a date and time of occurrence and
 * optional photos, with submit enabled only while both text fields are non-empty. Photos come
 * either from the album picker, through onActivityResult, or from the camera screen, through a
 * broadcast received by a receiver that lives from initData to onDestroy. Submitting checks the
 * network and shows a progress dialog. A logged-in user's logs are then zipped on a worker thread
 * (or an earlier zip is reused), and on the main handler the photos plus the zip go to
 * presenter.firstStepToUpload. For a user who is not logged in, prepared is called directly with
 * an empty list, and prepared posts the form through presenter.secondStepToPostForm.
 */
package com.prirator.android.mt.parent.activity.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.camera.BroadcastCallback;
import com.prirator.android.mt.parent.activity.camera.CameraActivity;
import com.prirator.android.mt.parent.activity.camera.CameraFileBroadcast;
import com.prirator.android.mt.parent.activity.myalbum.LocalPhotoBrowserActivity;
import com.prirator.android.mt.parent.activity.myalbum.PhotoPicker;
import com.prirator.android.mt.parent.bean.main.ResourceFile;
import com.prirator.android.mt.parent.bean.workreply.ReplyFile;
import com.prirator.android.mt.parent.biz.feedback.FeedbackProblemPresenter;
import com.prirator.android.mt.parent.biz.feedback.IFeedbackProblemView;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.KeyValueDiskCache;
import com.prirator.android.mt.parent.bridge.cache.localstorage.LocalFileStorageManager;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.util.uploadlog.ZipTask;
import com.prirator.android.mt.parent.view.EmojiTextWatcher;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.dialog.SFSelectDialog;
import com.prirator.android.mt.parent.view.pickerview.TimePickerView;
import com.prirator.android.mt.parent.view.scrollview.CustomScrollView;
import com.prirator.android.mt.parent.view.scrollview.ScrollViewListener;
import com.prirator.android.mt.parent.view.selectedphotoview.SelectedPhotoGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @Description: 有问题要反馈
 */
public class FeedbackProblemActivity extends BaseActivity<FeedbackProblemPresenter> implements View.OnClickListener,
                                                                                               BroadcastCallback,
                                                                                               IFeedbackProblemView,
                                                                                               ZipTask.ZipTaskListener,
                                                                                               EmojiTextWatcher.CallBack,
                                                                                               ScrollViewListener,SelectedPhotoGridView.OnPhotoItemClickListener {

    private CustomScrollView mScrollView;
    private EditText         mFeedbackEdt;
    private EditText         mNumberEdt;

    //上传图片
    private SelectedPhotoGridView mGridPhoto;
    private TextView mOccurYMDtv;
    private TextView mOccurHMtv;
    private LinearLayout mContainerLl;

    /**
     * The occurrence time in millis; it starts at screen creation and is rebuilt from mDate and
     * mHourMin whenever either picker selects a value.
     */
    private long mTimeMil = new Date().getTime();
    /**
     * mDate and mHourMin hold the strings shown in the two time labels; they are joined and parsed
     * back into mTimeMil.
     */
    private String mDate = "";
    private String mHourMin = "00:00";
    private TimePickerView timePickerView;
    private TimePickerView datePickerView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback_problem;
    }

    @Override
    public void initViews(Context activity, View rootView, Bundle savedInstanceState) {
        mScrollView = (CustomScrollView) findViewById(R.id.scrollView);
        mFeedbackEdt = (EditText) findViewById(R.id.input_feedback_content);
        mNumberEdt = (EditText) findViewById(R.id.input_number);
        mGridPhoto = (SelectedPhotoGridView) findViewById(R.id.view_chose_photos);
        mOccurYMDtv = (TextView) findViewById(R.id.occur_time_y_m_d);
        mOccurHMtv = (TextView) findViewById(R.id.occur_time_h_m);
        mContainerLl = (LinearLayout) findViewById(R.id.container_notice_content);
    }

    @Override
    public void initListeners() {
        // Both watchers re-check enableSend after each edit; the description uses this activity's
        // afterTextChanged and the number field an inline callback with the same body.
        mFeedbackEdt.addTextChangedListener(new EmojiTextWatcher(mFeedbackEdt,this));
        mNumberEdt.addTextChangedListener(new EmojiTextWatcher(mNumberEdt, new EmojiTextWatcher.CallBack() {
            @Override
            public void afterTextChanged(int length) {
                mHeader.setRightActionEnableStatus(enableSend());
            }
        }));
        mOccurYMDtv.setOnClickListener(this);
        mOccurHMtv.setOnClickListener(this);
        mGridPhoto.setListener(this);
        mScrollView.setScrollViewListener(this);
    }

    @Override
    public void initData() {
        // initHeader disables the submit action, which stays off until enableSend first returns
        // true.
        initHeader();
        presenter = new FeedbackProblemPresenter();
        presenter.attachView(this);
        presenter.initData(getIntent());
        mLoadView.setGone();
        // The camera screen reports each saved photo through this action; onReceive picks up the
        // path, and the receiver must be unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prirator.android.mt.parent.camera_action");
        broadcast = new CameraFileBroadcast(this);
        registerReceiver(broadcast, filter);

        // The labels show the creation time at first, so mTimeMil has a displayed date and time
        // even if no picker is opened.
        mDate = TimeHelper.getFormatTime(mTimeMil, "yyyy年MM月dd日");
        mHourMin = TimeHelper.getFormatTime(mTimeMil, "HH:mm");
        mOccurYMDtv.setText(mDate);
        mOccurHMtv.setText(mHourMin);
    }

    @Override
    public String getName() {
        return getString(R.string.feedback_problem);
    }

    private void initHeader() {
        mHeader.setActionTitle(getName());
        mHeader.setActionRightTxt(getString(R.string.commit));
        mHeader.setRightActionEnableStatus(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.occur_time_y_m_d: {
                hideKeyBoradAndClearFocus();
                showLeaveDateDialog();
                break;
            }
            case R.id.occur_time_h_m: {
                hideKeyBoradAndClearFocus();
                showLeaveTimeDialog();
                break;
            }
        }
    }

    private CameraFileBroadcast broadcast;

    @Override
    protected void onDestroy() {
        // Null check covers a destroy that happens before initData registered the receiver.
        if (broadcast != null) {
            unregisterReceiver(broadcast);
        }
        super.onDestroy();
    }

    /**
     * Hides the keyboard for the focused field, the number field if it has focus and otherwise the
     * description field.
     */
    private void hideKeyBoradAndClearFocus() {
        if (mNumberEdt.isFocused()) {
            mLayerHelper.hideSoftKeyboard(mNumberEdt);
        } else {
            mLayerHelper.hideSoftKeyboard(mFeedbackEdt);
        }
    }

    @Override
    public void rightBtnClick() {
        hideKeyBoradAndClearFocus();
        // The network check comes before onCommitting, so no progress dialog is opened for an
        // offline attempt.
        if (!NetworkUtil.isNetworkConnected()) {
            commitFailed(R.string.common_toast_net_null);
            return;
        }

        onCommitting(R.string.committing);
        // Zipping runs on a plain Thread to keep file work off the main thread; ZipTask reports
        // back through onZipSuccess or onZipError.
        if (presenter.isLogin()) { // 已登录 先压缩 再上传
            if (presenter.getZipFile() == null) {
                new Thread() {
                    @Override
                    public void run() {
                        startZipTask();
                    }
                }.start();
            } else { // 压缩路径存在 不用再压缩
                // A zip kept from an earlier attempt via setZipFile is reused; onZipSuccess still
                // posts its work to the main handler.
                onZipSuccess(presenter.getZipFile());
            }
        } else { // 未登录 不用上传日志
            // Without login no log zip is made and the upload step is skipped; the form is posted
            // with no resource files.
            prepared(new ArrayList<ResourceFile>());
        }

    }

    private void showLeaveDateDialog() {
        if (datePickerView == null) {
            datePickerView = new TimePickerView(this, TimePickerView.Type.QUES_YEAR_MONTH_DAY, 1);
        }
        // The year range runs from a fixed lower bound of 2016 up to the current year, read by
        // formatting the current time as a four-digit year.
        int maxY = Integer.parseInt(TimeHelper.getFormatTime(TimeHelper.getCurMillis(), "yyyy"));
        int minY = 2016;
        datePickerView.setRange(minY, maxY);
        // Opens on the date currently held in mTimeMil so reopening the picker keeps the last
        // choice.
        datePickerView.setTime(new Date(mTimeMil), 1);
        datePickerView.setCancelable(false);
        datePickerView.show();
        datePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Only the date part changes here; the held hour and minute are appended (for
                // example " 09:30") before the whole string is parsed back into millis.
                mDate = TimeHelper.formatDate(date, "yyyy年MM月dd日");
                mOccurYMDtv.setText(mDate);

                // 重新赋值mTimeMil
                String timeStr = mDate + " " + mHourMin;
                String timeFormat = "yyyy年MM月dd日 HH:mm";
                mTimeMil = TimeHelper.getTimeMilFromString(timeStr, timeFormat);
                mHeader.setRightActionEnableStatus(enableSend());
            }
        });
    }

    private void showLeaveTimeDialog() {
        if (timePickerView == null) {
            timePickerView = new TimePickerView(this, TimePickerView.Type.QUES_HOUR_MIN, 1);
        }

        // No range is set for the hour-minute picker; it opens on the time held in mTimeMil.
        timePickerView.setTime(new Date(mTimeMil),1);
        timePickerView.setCancelable(false);
        timePickerView.show();
        timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Keeps the chosen date string and replaces only the hour and minute before
                // re-parsing, mirroring the date picker.
                mHourMin = TimeHelper.formatDate(date, "HH:mm");
                mOccurHMtv.setText(mHourMin);

                // 重新赋值mTimeMil
                String timeStr = mDate + " " + mHourMin ;
                String timeFormat = "yyyy年MM月dd日 HH:mm";
                mTimeMil = TimeHelper.getTimeMilFromString(timeStr,timeFormat);
                mHeader.setRightActionEnableStatus(enableSend());
            }
        });
    }


    /**
     * Only the description and the number are required; photos and the occurrence time never block
     * submit.
     */
    private boolean enableSend() {
        if (GeneralUtils.isNullOrEmpty(mFeedbackEdt.getText().toString())) {//反馈意见
            return false;
        } else if(GeneralUtils.isNullOrEmpty(mNumberEdt.getText().toString())){ //手机号
            return false;
        }
        return true;
    }

    //*******************发布相关****************************

    //######### 选择图片展示 ##########

    private SFSelectDialog mSFSelectDialog;

    /**
     * The dialog is created once and reused; positions follow the data array, so 0 opens the
     * camera and 1 the album.
     */
    @Override
    public void onAddPhotoClick() {
        if (mSFSelectDialog == null) {
            mSFSelectDialog = new SFSelectDialog(this);
        }
        String[] data =
                {getString(R.string.personal_data_photograph), getString(R.string.personal_data_album_selected)};
        mSFSelectDialog.setSelectData(data);
        mSFSelectDialog.setListener(new SFSelectDialog.SFSelectDialogListener() {
            @Override
            public void selectDialogitemClick(int position) {
                switch (position) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openAlbum();
                        break;
                }
            }
        });
        mSFSelectDialog.show();
    }

    @Override
    public void onPhotoItemClick(int position, ReplyFile replyFile) {
        List<String> paths = new ArrayList<>();

        // With no selected photos nothing opens; otherwise the browser gets every selected path
        // and starts at the tapped file.
        if (GeneralUtils.isNotNullOrZeroSize(mGridPhoto.getmFiles())) {
            for (int i = 0; i < mGridPhoto.getmFiles().size(); i++) {
                String filePath = mGridPhoto.getmFiles().get(i).getFilePath();
                paths.add(filePath);
            }

            Bundle bundle = new Bundle();
            // The cast holds because paths was created as an ArrayList above.
            bundle.putStringArrayList("local_photo_files_path", (ArrayList<String>) paths);
            bundle.putString("local_photo_current_file_path", replyFile.getFilePath());
            startActivity(LocalPhotoBrowserActivity.class, bundle);
        }
    }

    @Override
    public void onPhotoItemDelete(int position, ReplyFile replyFile) {
        // Deleting a photo tells the presenter to cancel that file's upload.
        presenter.cancelUpload(replyFile);
    }

    private boolean allowAddPhoto() {
        if (mGridPhoto.allowAddPhoto()) {
            return true;
        } else {
            // Fills the grid's maximum count into the limit message and shows a one-button alert.
            String alertContent = String.format(Locale.getDefault(), getString(R.string.photo_max_count),
                    mGridPhoto.getMaxCount());
            mLayerHelper.showAlert(alertContent, SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
            mLayerHelper.getAlertDialog().setSingleBtnText(getString(R.string.i_know));

            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the request code that openAlbum passes to the picker.
        if (102 == requestCode && RESULT_OK == resultCode) {
            final List<String> jpgpaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
            // An empty selection is ignored; otherwise the grid and the presenter get the same
            // ReplyFile list so display and upload stay in step.
            if (jpgpaths.size() >= 1) {
                List<ReplyFile> replyFiles = presenter.getReplyFile(jpgpaths);
                mGridPhoto.addPhotos(replyFiles);
                presenter.addPictures(replyFiles);
            }
        }
    }

    public void onCommitting(int tipsRes) {
        mLayerHelper.showProgressDialog(tipsRes);
    }

    @Override
    public void commitSuccess(int successRes) {
        // The local log zip is deleted once the feedback is posted; hiding the header action
        // prevents a second submit from the success view.
        if (presenter.getZipFile() != null) {
            presenter.getZipFile().delete(); // 删除本地的Zip文件
        }

        mHeader.setActionRightVisible(View.GONE);
        mLoadView.showSuccessMsg(R.string.feedback_successful,R.string.feedback_success_content);
    }

    @Override
    public void commitFailed(int failRes) {
        ToastUtil.showFocusToast(this, failRes);
    }

    @Override
    public void hideProgressDialog() {
        mLayerHelper.hideProgressDialog();
    }

    @Override
    public void prepared(List<ResourceFile> resourceFiles) {
        // Sends mTimeMil when either time label has text and 0 otherwise; both labels are filled
        // in initData.
        String selectHourMin = mOccurHMtv.getText().toString();
        String selectDate = mOccurYMDtv.getText().toString();

        long timeMill = 0;
        if(GeneralUtils.isNotNullOrEmpty(selectDate) || GeneralUtils.isNotNullOrEmpty(selectHourMin))
        {
            timeMill = mTimeMil;
        }
        presenter.secondStepToPostForm(mNumberEdt.getText().toString(),mFeedbackEdt.getText().toString(),timeMill, resourceFiles);
    }

    //********************* 相册 相机  拍摄照片相关方法 *************************

    @Override
    public void showPhoneNumber(String cellPhone) {
        mNumberEdt.setText(cellPhone);
    }

    @Override
    public void showPhotoGridView(boolean isAuthorReadable) {
        mGridPhoto.setVisibility(isAuthorReadable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onEventMovedY(CustomScrollView scrollView,int dy) {
        // A vertical move of more than 30 in either direction hides the keyboard and moves focus
        // to the container so neither input keeps it.
        if (dy > 30 || dy < -30) {
            hideKeyBoradAndClearFocus();
            mContainerLl.requestFocus();
            mContainerLl.setFocusable(true);
            mContainerLl.setFocusableInTouchMode(true);
        }
    }

    @Override
    public void onReceive(Intent intent) {
        // Paths that do not exist or point to a directory are ignored; a valid file goes into the
        // grid and the presenter's picture list together.
        String filePath = intent.getStringExtra("camera_path");
        File file = new File(filePath);
        if (!file.exists() || file.isDirectory()) {
            return;
        }
        ReplyFile replyFile = presenter.getReplyFile(filePath);
        mGridPhoto.addPhoto(replyFile);
        presenter.addPicture(replyFile);
    }

    @Override
    public void onScrollChanged(CustomScrollView scrollView, int l, int t, int oldl, int oldt) {}

    private void openAlbum() {
        if (allowAddPhoto()) {
            // The picker allows up to the grid's maximum and is told how many are already
            // selected; no camera tile, GIFs or preview, in four columns, with the result returned
            // under 102.
            PhotoPicker.builder()
                    .setPhotoCount(mGridPhoto.getMaxCount())
                    .setShowCamera(false)
                    .setShowGif(false)
                    .setGridColumnCount(4)
                    .setPreviewEnabled(false)
                    .setSelectedCount(mGridPhoto.getmFiles().size())
                    .start(FeedbackProblemActivity.this, 102);
        }
    }

    private void openCamera() {
        if (allowAddPhoto()) {
            // The camera screen is started without a result; its photo arrives through the
            // broadcast handled in onReceive.
            Intent intent = new Intent();
            intent.setClass(FeedbackProblemActivity.this, CameraActivity.class);
            startActivity(intent);
        }
    }

    //******************* 压缩日志 文件相关 ***************************

    @Override
    public void afterTextChanged(int length) {
        // Callback from the description field's EmojiTextWatcher; the length is not needed because
        // enableSend reads both fields.
        mHeader.setRightActionEnableStatus(enableSend());
    }

    /**
     * Runs on the worker thread started in rightBtnClick. The log directory is created if missing
     * so ZipTask always has a source folder, and the zip goes into the disk cache's ZIPS
     * directory.
     */
    private void startZipTask() {
        LocalFileStorageManager manager = (LocalFileStorageManager)
                BridgeFactory.getBridge("com.prirator.android.mt.parent.LOCAL_FILE_STORAGE", this);
        if (manager == null)
            return;
        File logPath = new File(manager.getVersionLogPath());
        File zipPath = KeyValueDiskCache.getCacheDir(KeyValueDiskCache.CacheType.ZIPS);
        if (!logPath.exists()) {
            logPath.mkdirs();
        }
        // ZipTask runs on its own, and its result reaches this activity through the listener set
        // here.
        ZipTask zipTask = new ZipTask(logPath, zipPath);
        zipTask.setZipTaskListener(this);
        zipTask.start();
    }

    @Override
    public void onZipSuccess(File file) {
        // Storing the zip lets a later submit reuse it.
        presenter.setZipFile(file);
        // This can be called from the zipping thread, so the grid and presenter work is posted to
        // the main handler.
        MTApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ReplyFile> replyFiles = new ArrayList<ReplyFile>();
                replyFiles.addAll(mGridPhoto.getmFiles());

                // 添加日志ZIP文件
                replyFiles.add(presenter.getZipReplyFile(presenter.getZipFile().getAbsolutePath()));
                if (replyFiles.size() > 0) {
                    presenter.firstStepToUpload(replyFiles);
                } else {
                    String selectHourMin = mOccurHMtv.getText().toString();
                    String selectDate = mOccurYMDtv.getText().toString();

                    long timeMill = 0;
                    if(GeneralUtils.isNotNullOrEmpty(selectDate) || GeneralUtils.isNotNullOrEmpty(selectHourMin))
                    {
                        timeMill = mTimeMil;
                    }

                    presenter.secondStepToPostForm(mNumberEdt.getText().toString(),mFeedbackEdt.getText().toString(),timeMill, new ArrayList<ResourceFile>());
                }
            }
        });
    }

    @Override
    public void onZipError() { // 压缩失败时提示提交失败
        // Called from the zipping thread; back on the main handler it closes the progress dialog
        // and shows the same message used for no network.
        MTApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                commitFailed(R.string.common_toast_net_null);
            }
        });
    }
}
