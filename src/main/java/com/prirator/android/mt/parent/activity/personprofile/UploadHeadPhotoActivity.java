/*
 * Shows the review state of a member's face photo and lets the user pick a new one to upload.
 * initData reads the status, photo id and child id from the intent, gives the child id to the
 * presenter, fills in the status text and loads an HTML tips page from the app assets. Tapping the
 * upload text opens PhotoPicker for a single photo under request code 102. onActivityResult then
 * shows a progress dialog and passes the chosen path to the presenter. The outcome returns through
 * showUploadFail or showCommitSuccess, and on success a child-list refresh is posted on EventBus
 * and the screen switches to the pending-review state.
 */
package com.prirator.android.mt.parent.activity.personprofile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.myalbum.PhotoPicker;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.biz.personalprofile.IUploadHeadPhototView;
import com.prirator.android.mt.parent.biz.personalprofile.UploadHeadPhotoPresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Description: 上传个人照片界面
 */
public class UploadHeadPhotoActivity extends BaseActivity<UploadHeadPhotoPresenter> implements IUploadHeadPhototView {

    private WebView mPhotoTipsWv;
    private TextView mVerifyTipsTv;
    private ImageView mDefaultIconIv;
    private TextView mClickUploadTv;
    private ImageView mHeadPhotoIv;

    @Override
    public void initViews(Context context, View rootView, Bundle savedInstanceState) {
        mPhotoTipsWv = (WebView) findViewById(R.id.photo_tips_wv);
        mVerifyTipsTv = (TextView) findViewById(R.id.verify_tips_tv);
        mDefaultIconIv = (ImageView) findViewById(R.id.default_icon);
        mHeadPhotoIv = (ImageView) findViewById(R.id.head_photo);
        mClickUploadTv = (TextView) findViewById(R.id.click_upload_tv);
    }

    @Override
    public void initListeners() {
        mClickUploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is limited to one photo, with the camera, GIFs and preview turned
                // off, and 102 must match the request code checked in onActivityResult.
                PhotoPicker.builder().setShowCamera(false).setShowGif(false).setPreviewEnabled(false).setPhotoCount(1)
                                .start(UploadHeadPhotoActivity.this, 102);
            }
        });
    }

    @Override
    public void initData() {
        presenter = new UploadHeadPhotoPresenter();
        presenter.attachView(this);
        mHeader.setActionTitle(getName());
        String photoStatus = getIntent().getStringExtra("FACE_STATUS");
        String photoId = getIntent().getStringExtra("FACE_FFSID");
        String childId = getIntent().getStringExtra("childId");
        presenter.setChildId(childId);
        // FACE_STATUS must be present, because a switch on a null String throws a
        // NullPointerException.
        showVerifyTips(photoStatus, photoId);

        showTips();
    }

    /**
     * Description: 显示成员头像
     *
     * @param faceFFSId head pic id
     */
    private void showHeadPhoto(String faceFFSId) {
        // The placeholder icon is swapped for the photo view before the id is checked, so an empty
        // id leaves the photo view shown but with nothing loaded.
        mDefaultIconIv.setVisibility(View.GONE);
        mHeadPhotoIv.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(faceFFSId)) {
            return;
        }
        // For an id of "abc", the URL becomes the download base followed by "/abc?type=1".
        String url = new StringBuilder(APPConfiguration.getDownloadFilesURL()).append("/").append(faceFFSId).append("?type=1").toString();
        Glide.with(this).load(url).into(mHeadPhotoIv);
    }

    /**
     * Description: 显示验证上传情况tips
     *
     * @param faceStatus faceStatus
     * @param faceFFSId faceFFSId
     */
    private void showVerifyTips(String faceStatus, String faceFFSId) {
        // Status 1 hides the text, 2 and 5 show the pending-review message, 3 shows the approved
        // message and 4 the rejected one, each also loading the photo; any other value changes
        // nothing.
        switch (faceStatus) {
            case "1":
                mVerifyTipsTv.setVisibility(View.GONE);
                break;
            case "2":
            case "5":
                mVerifyTipsTv.setText("上传成功，照片待审核");
                mVerifyTipsTv.setVisibility(View.VISIBLE);
                showHeadPhoto(faceFFSId);
                break;
            case "3":
                mVerifyTipsTv.setText("照片通过审核\n审核通过后，照片可用于校园内的人脸识别");
                mVerifyTipsTv.setVisibility(View.VISIBLE);
                showHeadPhoto(faceFFSId);
                break;
            case "4":
                mVerifyTipsTv.setText("照片未通过审核，请重新上传\n审核通过后，照片可用于校园内的人脸识别");

                mVerifyTipsTv.setVisibility(View.VISIBLE);
                showHeadPhoto(faceFFSId);
                break;
        }
    }

    /**
     * Description: 显示tips信息
     */
    private void showTips() {
        mPhotoTipsWv.loadUrl("file:///android_asset/headphototips/index.html");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && requestCode == 102) {
            List<String> pathListOfSelectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            // Only the first selected path is used, and an empty list shows no dialog and starts
            // no upload.
            if (pathListOfSelectedPhotos.size() >= 1) {
                if (mLayerHelper != null) {
                    mLayerHelper.showProgressDialog(R.string.head_photo_updating);
                }
                String pathOfPhotoToCut = pathListOfSelectedPhotos.get(0);
                presenter.uploadPhoto(pathOfPhotoToCut);
            }
        }
    }

    @Override
    public void hideProgress() {
        if (mLayerHelper != null) {
            mLayerHelper.hideProgressDialog();
        }
    }

    @Override
    public void showUploadFail(final int net_error_load_fail) {
        if (mLayerHelper != null) {
            // Hiding the dialog and showing the toast are posted to MTApplication.mHandler, so
            // they run later on that handler's thread and not on the caller's.
            MTApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    mLayerHelper.showToastFail(net_error_load_fail);
                }
            });

        }
    }

    @Override
    public void showCommitSuccess(final String faceId) {
        if (mLayerHelper != null) {
            // The whole success handling is skipped when mLayerHelper is null, including the
            // EventBus refresh.
            EventBus.getDefault().post(Event.REFRESH_CHILD_LIST);
            mLayerHelper.hideProgressDialog();
            mLayerHelper.showToastOk(R.string.commit_success);
            // Passing "2" reuses the pending-review branch, so the text reads as awaiting review
            // and the photo for the new faceId is loaded.
            showVerifyTips("2",faceId);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_upload_head_photo;
    }

    @Override
    public String getName() {
        return "上传个人照片";
    }
}
