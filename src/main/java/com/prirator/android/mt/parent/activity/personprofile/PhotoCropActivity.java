/*
 * Lets the user crop a chosen photo and hands the cropped bitmap to a presenter for upload as a
 * head picture. The image path arrives as the "pathOfPhotoToCut" intent extra. initData builds the
 * presenter with size limits taken from the screen and loads the photo into the crop view with
 * Glide. The commit button crops the image, shows a progress dialog and passes the bitmap on, and
 * the outcome comes back through the IPhotoCropView methods below. Leaving by the header buttons,
 * the back key or bitmapNoFound reports RESULT_CANCELED, while updateHeadSuccess reports
 * RESULT_OK.
 */
package com.prirator.android.mt.parent.activity.personprofile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.biz.personalprofile.IPhotoCropView;
import com.prirator.android.mt.parent.biz.personalprofile.PhotoCropPresenter;
import com.prirator.android.mt.parent.util.DensityUtil;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.File;

/**
 * Description: 图片剪切界面
 */
public class PhotoCropActivity extends BaseActivity<PhotoCropPresenter> implements View.OnClickListener, IPhotoCropView {

    private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
    private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
    /**
     * Both ratio fields start at 10, giving a 10:10 ratio until onRestoreInstanceState replaces
     * them with saved values.
     */
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
    private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
    private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;
    private CropImageView mCropIv;
    private Button mCommitBt;

    @Override
    public void initViews(Context context, View rootView, Bundle savedInstanceState) {
        mCropIv = (CropImageView) findViewById(R.id.activity_photo_crop_iv);
        // Crop handles stay visible at all times, while the guide lines appear only while the crop
        // frame is being touched.
        mCropIv.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        mCropIv.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);
        mCommitBt = (Button) findViewById(R.id.commit_btn);
    }

    @Override
    public void initListeners() {
        mCommitBt.setOnClickListener(this);
    }

    @Override
    public void initData() {
        String pathOfPhotoToCut = getIntent().getStringExtra("pathOfPhotoToCut");
        int widthLimit = DensityUtil.getXScreenpx(this);
        // The height limit is the screen height minus dip2px(111.0F): if getYScreenpx returns 1920
        // and dip2px returns 333, the limit passed to the presenter is 1587.
        int headerCropPictureSize = DensityUtil.getYScreenpx(this) - DensityUtil.dip2px(111.0F);
        presenter = new PhotoCropPresenter(true, pathOfPhotoToCut, widthLimit, headerCropPictureSize);
        // The presenter is attached here, before the commit button can start an upload that calls
        // into it.
        presenter.attachView(this);
        mHeader.setActionTitle(getString(R.string.photo_string));
        mHeader.setActionRightTxt(getString(R.string.cancel));
        initPhoto(pathOfPhotoToCut);
    }

    /**
     * Description: init the photo to the image view
     * @param photoPath the photo path
     */
    private void initPhoto(String photoPath) {
        // Glide decodes the file as a bitmap, keeps the source data in its disk cache, skips the
        // fade-in and first shows a thumbnail at half the requested size.
        Glide.with(MTApplication.getContext()).load(new File(photoPath)).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().thumbnail(0.5f).into(
                        mCropIv);
    }

    @Override
    public void leftBtnClick() {
        cancelAndBack();
    }

    @Override
    public void rightBtnClick() {
        cancelAndBack();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelAndBack();
    }

    /**
     * Shared exit for both header buttons, the back key and bitmapNoFound, which sets the result
     * to canceled before finishing.
     */
    private void cancelAndBack() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public String getName() {
        return getString(R.string.sculpture_photo_crop);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save aspect ratio values
        outState.putInt(ASPECT_RATIO_X, mAspectRatioX);
        outState.putInt(ASPECT_RATIO_Y, mAspectRatioY);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Read aspect ratio values

        mAspectRatioX = savedInstanceState.getInt(ASPECT_RATIO_X);
        mAspectRatioY = savedInstanceState.getInt(ASPECT_RATIO_Y);

    }

    @Override
    public void onClick(View v) {

        // The progress dialog opens before cropping starts, and each branch after it is
        // responsible for closing it or leaving the screen.
        if (v.getId() == R.id.commit_btn) {
            showProgress();
            try {
                mCropIv.startCrop(Uri.parse(""), new CropCallback() {
                    @Override
                    public void onSuccess(Bitmap cropped) {
                        // The dialog stays open here while the presenter uploads the bitmap, and
                        // hideProgress, alertWarning or updateHeadSuccess report what happens
                        // next.
                        presenter.uploadHeadPicture(cropped);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The crop failed, so this closes the dialog opened in onClick and shows
                        // the failure toast while the user stays on the screen.
                        hideProgress();
                        alertWarning(R.string.update_head_fail);
                    }
                }, new SaveCallback() {
                    @Override
                    public void onSuccess(Uri outputUri) {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    public void showProgress() {
        // mLayerHelper comes from BaseActivity, and when it is null the dialog calls are skipped.
        if (mLayerHelper != null) {
            mLayerHelper.showProgressDialog(R.string.head_updating);
        }
    }

    @Override
    public void hideProgress() {
        if(mLayerHelper != null){
            mLayerHelper.hideProgressDialog();
        }
    }

    @Override
    public void alertWarning(String msg) {
        ToastUtil.showFocusToast(this, msg);
    }

    @Override
    public void alertWarning(int msg) {
        ToastUtil.showFocusToast(this, msg);
    }

    @Override
    public void updateHeadSuccess(int ok) {
        ToastUtil.showOkToast(this,ok);
        // This is the only path that returns RESULT_OK to the caller.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void bitmapNoFound() {
        // The user is told to choose a valid picture, and the screen then closes as canceled.
        ToastUtil.showFocusToast(this, R.string.select_a_valid_pic);
        cancelAndBack();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_crop;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Hands the displayed bitmap back to the image library when the window goes away. The
        // isRecycled check skips a bitmap already freed, and instanceof also rules out a null
        // drawable.
        if (mCropIv == null) {
            return;
        }
        final Drawable drawable = mCropIv.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                Glide.clear(mCropIv);
            }
        }
    }
}
