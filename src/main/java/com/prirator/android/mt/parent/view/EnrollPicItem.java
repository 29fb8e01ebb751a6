/*
 * Shows one thumbnail of an enrollment photo with a delete control, sized as a fixed 40 by 30 dp
 * box. Each constructor runs init, which inflates the item layout into this view, records the box
 * size and sends clicks on the photo and on the delete area to onClick. The setPhoto variants
 * choose where the picture comes from. onClick passes this item itself to an OnPhotoClickListener,
 * so a parent can tell which item was tapped.
 */
package com.prirator.android.mt.parent.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.DensityUtil;

/**
 * 报名照片item.
 */
public class EnrollPicItem extends SquareItemLayout implements View.OnClickListener{

    /**
     * Holds the inflated picture view; the setPhoto methods draw into it.
     */
    private ImageView photo;
    /**
     * Width and height set only by init and read by checkScaleType and the pic getters; nothing
     * shown updates them if the layout params change later.
     */
    private int mPhotoWidth; // 照片宽
    private int mPhotoHeight; // 照片高

    /**
     * Null until setOnPhotoClickListener is called; onClick ignores taps while it is null.
     */
    private OnPhotoClickListener listener;

    public EnrollPicItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public EnrollPicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EnrollPicItem(Context context) {
        super(context);
        init(context);
    }

    /**
     * 初始化数据
     *
     * @param context
     */
    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.item_enroll_pic, this, true);
        RelativeLayout mDelete = (RelativeLayout) findViewById(R.id.rl_delete);
        photo = (ImageView) findViewById(R.id.iv_photo);
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The chained assignments keep the layout size and the recorded size equal, so
        // checkScaleType compares bitmaps against the real box.
        para.width = mPhotoWidth = DensityUtil.dip2px(40);
        para.height = mPhotoHeight = DensityUtil.dip2px(30);
        this.setLayoutParams(para);
        mDelete.setOnClickListener(this);
        photo.setOnClickListener(this);
    }

    public void setOnPhotoClickListener(OnPhotoClickListener l) {
        this.listener = l;
    }

    public void setPhoto(Bitmap bitmap) {
        checkScaleType(bitmap);
        photo.setImageBitmap(bitmap);
    }

    public void setPhoto(String url) {
        // The argument is a relative name, so the download base address and a slash are put in
        // front of it; "a.jpg" becomes the base followed by "/a.jpg". setNetPhoto takes an already
        // full address instead.
        url = APPConfiguration.getDownloadImgURL() + "/" + url;
        Glide.with(getContext())
                .load(url)
                .placeholder(R.drawable.common_pic_loading)
                .error(R.drawable.common_pic_loading_failure)
                .centerCrop()
                .into(photo);
    }

    public void setNetPhoto(String url) {
        Glide.with(getContext())
                .load(url)
                .placeholder(R.drawable.common_pic_loading)
                .error(R.drawable.common_pic_loading_failure)
                .centerCrop()
                .into(photo);
    }

    /**
     * Loads a local path with center cropping only; unlike the two network variants, no
     * placeholder or error drawable is given.
     */
    public void setLocalPhoto(String path) {
        Glide.with(getContext())
                .load(path)
                .centerCrop()
                .into(photo);
    }

    /**
     * 设置缩放类型
     *
     * @param bitmap
     */
    private void checkScaleType(Bitmap bitmap) {
        // CENTER_INSIDE is used only when both sides are smaller than the box, and it shows a
        // small bitmap at its own size. If dip2px gives 80 and 60, a 50 by 40 bitmap is centered
        // unscaled, while a 100 by 40 bitmap is cropped to fill.
        if (bitmap.getHeight() < mPhotoHeight && bitmap.getWidth() < mPhotoWidth) {
            photo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public void onClick(View v) {
        // The click source is told apart by view id; a click from any other view is dropped.
        if (listener != null) {
            if (v.getId() == R.id.iv_photo) {
                listener.onClickPhoto(this);
            } else if (v.getId() == R.id.rl_delete) {
                listener.onClickDelete(this);
            }
        }
    }

    /**
     * 获取照片宽度
     *
     * @return
     */
    public int picWidth() {
        return mPhotoWidth;
    }

    /**
     * 获取照片高度
     *
     * @return
     */
    public int picHeight() {
        return mPhotoHeight;
    }

    /**
     * 照片资源点击回调.
     */
    public interface OnPhotoClickListener {

        /** 点击照片事件 */
        void onClickPhoto(View view);

        /** 点击删除事件 */
        void onClickDelete(View view);
    }
}
