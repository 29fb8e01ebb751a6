/*
 * Lets the user crop a photo into a square and upload it as the account's head picture. createInit
 * reads the image path from the "path" intent extra, compresses and rotates the image, and gives
 * it to the crop view with a fixed aspect ratio. The confirm button scales the cropped area, keeps
 * the result in bmCut and passes it to PersonalPhotoBiz for upload. The UPDATE_HEAD event,
 * delivered on the main thread, then writes that same bitmap to the disk cache and closes the
 * screen with result 500. Every other way out closes with result 400.
 */
package com.prirator.android.mt.parent.activity;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.biz.PersonalPhotoBiz;
import com.prirator.android.mt.parent.biz.SettingsMySelfBiz;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.ImgLoaderUtil;
import com.prirator.android.mt.parent.bridge.cache.KeyValueDiskCache;
import com.prirator.android.mt.parent.util.TurnMessageUtil;
import com.prirator.android.mt.parent.util.UploadImgUtil;
import com.prirator.android.mt.parent.view.cutimage.CropImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 个人头像的修改
 */
public class PersonalPhotoActivity extends AbstractBaseActivity implements View.OnClickListener {
    private CropImageView cropImageView;
    private Button btnSure;
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvTitleRight;

    private PersonalPhotoBiz biz;
    private Logger logger;
    /**
     * Holds the last bitmap sent for upload, so the UPDATE_HEAD handler caches exactly what was
     * uploaded.
     */
    private Bitmap bmCut;

    /**
     * The two parts of the crop frame's ratio; 10 by 10 makes the frame square. They are saved and
     * restored when the activity is recreated.
     */
    private int mAspectRatioX = 10;
    private int mAspectRatioY = 10;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ASPECT_RATIO_X", mAspectRatioX);
        outState.putInt("ASPECT_RATIO_Y", mAspectRatioY);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // Both keys are written by onSaveInstanceState above, so a bundle saved by this activity
        // carries both values.
        mAspectRatioX = inState.getInt("ASPECT_RATIO_X");
        mAspectRatioY = inState.getInt("ASPECT_RATIO_Y");
    }

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personal_photo);
        logger = LoggerFactory.getLogger(PersonalPhotoActivity.class);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.personal_photo);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        tvTitleRight = (TextView) findViewById(R.id.tv_right);
        tvTitleRight.setText(R.string.login_tv_dialog_left);
        btnSure = (Button) findViewById(R.id.btn_sure);

        llBack.setOnClickListener(this);
        tvTitleRight.setOnClickListener(this);
        btnSure.setOnClickListener(this);

        biz = new PersonalPhotoBiz(this);
        // Font loading, view lookup and crop setup share one try block, so any failure is only
        // logged and the steps after it are skipped.
        try {
            Typeface mFont = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
            ViewGroup root = (ViewGroup) findViewById(R.id.mylayout);
            setFont(root, mFont);
            // 初始化截取照片组件
            cropImageView = (CropImageView) findViewById(R.id.CropImageView);
            String path = getIntent().getStringExtra("path");
            logger.info("----------------拍照之后的图片地址：" + path);
            // 压缩图片、纠正图片方向并得到bitmap
            Bitmap bitmap = UploadImgUtil.getCompressedRotatedBitmap(this, path);
            // A null result leaves the crop view without an image, which the confirm button later
            // detects through getImageBitmap.
            if (bitmap != null) {
                cropImageView.setImageBitmap(bitmap);
            }
            logger.info("--------------将拍照后的图片放入剪裁控件");
            // With a fixed ratio, the crop frame keeps mAspectRatioX:mAspectRatioY while the user
            // drags it.
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(mAspectRatioX, mAspectRatioY);
        } catch (Throwable ex) {
            Log.i("personal", "-----------photo------------" + ex.getMessage());
        }
    }

    /**
     * Walks the view tree depth-first and sets the font on every TextView-derived child. EditText
     * and Button both extend TextView, so the first check matches them too; any other ViewGroup is
     * recursed into.
     */
    public void setFont(ViewGroup group, Typeface font) {
        int count = group.getChildCount();
        View v;
        for (int i = 0; i < count; i++) {
            v = group.getChildAt(i);
            if (v instanceof TextView || v instanceof EditText || v instanceof Button) {
                ((TextView) v).setTypeface(font);
            } else if (v instanceof ViewGroup)
                setFont((ViewGroup) v, font);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                // 确定按钮：上传图片并且改变图片
                if (cropImageView.getImageBitmap() != null) {
                    // The loading indicator stays up until the UPDATE_HEAD event hides it.
                    TurnMessageUtil.showTurnMessage("数据加载中...", this);
                    // The cropped region goes through UploadImgUtil.get81x81Bitmap, and the result
                    // is kept in bmCut so it can be cached after a successful upload.
                    bmCut = UploadImgUtil.get81x81Bitmap(PersonalPhotoActivity.this,
                            cropImageView.getCroppedImage());
                    biz.uploadPic(bmCut);
                } else
                    DialogMessage.showToast(this, "当前照片为空，请重新选择照片");
                break;
            case R.id.ll_back:
                back();
                break;
            case R.id.tv_right:
                back();
                break;
        }
    }

    /**
     * 返回销毁该Activity
     */
    private void back() {
        // Result 400 marks a cancelled exit; the success path in onEventMainThread uses 500
        // instead.
        setResult(400);
        finish();
    }

    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
            case UPDATE_HEAD:
                System.gc();
                try {
                    // Caches the uploaded bitmap as a string under the hash code of userId +
                    // SettingsMySelfBiz.cacheUserHead, giving each user a separate entry. Any
                    // failure here is swallowed, so the toast and close below still run.
                    KeyValueDiskCache.set(KeyValueDiskCache.CacheType.LOGIN_INFO, String.valueOf((
                            MTApplication.getModel().getAccount().getUserId() +
                                    SettingsMySelfBiz.cacheUserHead).hashCode()),
                            ImgLoaderUtil.bitmapToString(bmCut));
                }
                catch (Throwable t){
                }
                DialogMessage.showToastOK(this, R.string.update_head_success);
                TurnMessageUtil.hideTurnMessage();
                // Result 500 tells the caller that the head picture was updated.
                setResult(500);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes with result 400, and the default key handling still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getName() {
        return "修改头像";
    }
}
