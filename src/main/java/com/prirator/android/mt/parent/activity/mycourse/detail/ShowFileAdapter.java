/*
 * Shows the images of a course file as fixed-height list rows and records, for each position,
 * whether its image is loading, loaded or failed, which the hosting screen reads on taps.
 * setDataList copies details into its own list and rebuilds the type6 and type0 id lists in the
 * same order, and getCount may cap the rows by content type. getView loads each type6 URL through
 * Glide into a SimpleTarget kept in the row's holder. The target's callbacks lay out the row,
 * update loadingStatus, and either scale a static bitmap or reload a GIF. Both constructors need a
 * context that is an Activity.
 */
package com.prirator.android.mt.parent.activity.mycourse.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.mycourse.CourseResDetail;
import com.prirator.android.mt.parent.constant.FileType;
import com.prirator.android.mt.parent.util.DensityUtil;
import com.prirator.android.mt.parent.util.course.CourseResUrlFormatter;
import com.prirator.android.mt.parent.util.picture.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 打开文件资源
 *
 */
public class ShowFileAdapter extends BaseAdapter {
    private Context context;
    private Fragment fragment;
    private List<CourseResDetail> source;
    /**
     * The type6 ids of every detail in source, in order, including rows past the cap; these are
     * handed to the photo browser.
     */
    private ArrayList<String> fileIds;
    /**
     * The type0 ids, in the same order as fileIds.
     */
    private ArrayList<String> rawFileIds;
    /**
     * Keyed by list position and written only from the Glide callbacks; the values are the three
     * IMG_LOAD constants.
     */
    private SparseArray<Integer> loadingStatus;// 保存每一个item上的图片加载状态
    final int IMG_LOAD_ING = 0;
    final int IMG_LOAD_COMPLETE = 1;
    final int IMG_LOAD_FAIL = 2;
    private int _4dp;// 4dp的像素值
    private int _350dp;// 350dp的像素值
    private int line_width;// 屏幕分割线的像素值
    private DisplayMetrics displayMetrics;
    private String contentType;

    /**
     * The fragment must be attached, because its context is cast to an Activity in initConstants.
     */
    public ShowFileAdapter(final Fragment fragment, String contentType) {
        this.context = fragment.getContext();
        this.fragment = fragment;
        this.source = new ArrayList<>();
        this.fileIds = new ArrayList<>();
        this.rawFileIds = new ArrayList<>();
        this.loadingStatus = new SparseArray<>();
        initConstants();
        // A null or empty content type leaves getCount uncapped.
        this.contentType = contentType;
    }

    /**
     * For the older file screen (FileExploreBiz): an Activity context and the whole list, no cap.
     */
    public ShowFileAdapter(Context context, List<CourseResDetail> source) {
        // The given list is copied by setDataList, so later changes to it are not seen.
        this.context = context;
        this.source = new ArrayList<>();
        this.fileIds = new ArrayList<>();
        this.rawFileIds = new ArrayList<>();
        this.loadingStatus = new SparseArray<>();
        initConstants();
        setDataList(source);
    }

    public void setDataList(final List<CourseResDetail> list) {
        // A null or empty list keeps the current rows, but the id lists are still rebuilt from
        // them.
        if (list != null && !list.isEmpty()) {
            source.clear();
            source.addAll(list);
        }
        fileIds.clear();
        rawFileIds.clear();
        // The id lists are rebuilt from all of source so each id stays aligned with its item
        // position.
        for (CourseResDetail detail : source) {
            fileIds.add(detail.getImages().getType6());
            rawFileIds.add(detail.getImages().getType0());
        }
        notifyDataSetChanged();
    }

    private void initConstants() {
        this._4dp = DensityUtil.dip2px(this.context, 4);
        this._350dp = DensityUtil.dip2px(this.context, 350);
        this.line_width = (int) this.context.getResources().getDimension(R.dimen.divider_height);
        // The screen size in pixels is read from the window's display, which requires the context
        // to be an Activity.
        this.displayMetrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
    }

    /**
     * Returns the live list, not a copy; the next setDataList clears and refills it.
     */
    public ArrayList<String> getFileIds() {
        return this.fileIds;
    }

    public ArrayList<String> getRawFileIds() {
        return this.rawFileIds;
    }

    @Override
    public int getCount() {
        // For example, 50 PDF details show 20 rows, 50 image details show 35, and 12 of either
        // type show all 12.
        if (TextUtils.isEmpty(contentType)) {
            return source.size();
        } else {
            FileType type = FileType.parse(contentType);
            if (type == FileType.WORD || type == FileType.PDF) {
                return source.size() <= 20 ? source.size() : 20;
            } else {
                return source.size() <= 35 ? source.size() : 35;
            }
        }
    }

    @Override
    public CourseResDetail getItem(final int position) {
        return this.source.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_show_file, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_file);
            viewHolder.alert = (TextView) convertView.findViewById(R.id.tv_fail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final String url = CourseResUrlFormatter.format(getItem(position).getImages().getType6());
        final ViewHolder holder = viewHolder;
        // A recycled row may still have a request from the position it showed before; clearing it
        // stops those callbacks from writing stale status or images into this row.
        if (holder.target != null) {
            Glide.clear(holder.target);
        }
        // This also clears the GIF request that onResourceReady may have loaded straight into the
        // ImageView.
        Glide.clear(holder.image);
        final SimpleTarget<GlideDrawable> simpleTarget = new SimpleTarget<GlideDrawable>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                // Status is written for this bind's position, so a row that scrolls back into view
                // restarts at loading.
                ShowFileAdapter.this.loadingStatus.put(position, IMG_LOAD_ING);
                // Each state sets a full-width, 350dp-high frame with 4dp side margins, so rows
                // keep one height whatever the image.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        _350dp);
                params.setMargins(_4dp, 0, _4dp, 0);
                holder.image.setLayoutParams(params);
                holder.image.setBackgroundResource(R.drawable.common_pic_loading_big);
                holder.image.setImageResource(R.drawable.shape_d4e1d9_border);
                holder.image.setPadding(0, 0, 0, 0);
                holder.image.setScaleType(ImageView.ScaleType.CENTER);
                holder.alert.setText("");
                holder.alert.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(final Exception e, final Drawable errorDrawable) {
                // A failed row keeps its loading layout and shows the retry text; a tap then
                // rebinds it through getView.
                ShowFileAdapter.this.loadingStatus.put(position, IMG_LOAD_FAIL);
                holder.image.setBackgroundResource(R.drawable.common_pic_loading_failure_big);
                holder.alert.setText(context.getResources().getString(R.string.down_error_and_retry));
                holder.alert.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation glideAnimation) {
                ShowFileAdapter.this.loadingStatus.put(position, IMG_LOAD_COMPLETE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        _350dp);
                params.setMargins(_4dp, 0, _4dp, 0);
                holder.image.setLayoutParams(params);
                holder.image.setBackgroundResource(R.drawable.common_pic_loading_big);
                holder.image.setImageResource(R.drawable.shape_d4e1d9_border);
                holder.image.setPadding(0, 0, 0, 0);
                holder.image.setScaleType(ImageView.ScaleType.CENTER);
                // Static images are scaled by setPhotoViewLayout. Any other GlideDrawable is
                // loaded again from the same URL as a GIF so that it animates.
                if (resource instanceof GlideBitmapDrawable) {
                    final GlideBitmapDrawable bitmap = (GlideBitmapDrawable) resource;
                    setPhotoViewLayout(bitmap, holder.image, MTApplication.getContext());
                } else if (resource instanceof GlideDrawable) {
                    Glide.with(MTApplication.getContext()).load(url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(holder.image);
                }
                // The loading background is cleared once content is set, so it no longer shows
                // behind the image.
                holder.image.setBackgroundDrawable(null);
            }
        };

        // Stored so the next bind of this holder can clear this request.
        holder.target = simpleTarget;
        // DiskCacheStrategy.SOURCE caches the original download, which the GIF reload in
        // onResourceReady also uses.
        Glide.with(MTApplication.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).fitCenter()
                .into(simpleTarget);
        return convertView;
    }

    /**
     * 根据图片来设置图片的布局样式
     * <p>
     * 若图片宽度不小于350，对图片进行压缩处理
     * <p>
     * 否则不做压缩处理，居中格式显示
     *
     */
    private void setPhotoViewLayout(final GlideBitmapDrawable bitmap, final ImageView photoView, final Context context) {
        // The 350 threshold compares raw bitmap pixels: a 400px-wide image goes to BitmapUtil and
        // FIT_CENTER, while a 300px-wide one is thumbnailed and shown CENTER_INSIDE.
        Bitmap bmp = bitmap.getBitmap();
        int bmpHeight = bmp.getHeight();
        int bmpWidth = bmp.getWidth();
        if (bmpWidth >= 350) {// 宽度较大的图片，压缩图片
            Bitmap scaledBmp = BitmapUtil.compressScaleBitmap(bmp, context);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoView.setImageBitmap(scaledBmp);
        } else {// 宽度较小的图片，不做压缩处理，居中显示
            Bitmap scaledBmp = null;
            // The thumbnail size is the bitmap's own width and height passed through
            // DensityUtil.dip2px. extractThumbnail scales the bitmap, then crops it to that size.
            scaledBmp = ThumbnailUtils.extractThumbnail(bmp, DensityUtil.dip2px(context, bmpWidth),
                    DensityUtil.dip2px(context, bmpHeight));
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            photoView.setImageBitmap(scaledBmp);
        }
    }

    /**
     * @description: 根据图片的大小，调整视图控件的显示方式及大小{通过控件的Matrix来设置缩放}
     * @param: [imageview, bitmap]
     */
    private void configSacleType(final ImageView imageview, final Bitmap bitmap) {
        // Both branches apply the same ratio, display width over bitmap width. On a 1080px screen
        // where 4dp is 12px, the width is 1056, so a 528px bitmap scales by 2.0.
        Matrix matrix = new Matrix();
        imageview.setScaleType(ImageView.ScaleType.MATRIX);
        imageview.setAdjustViewBounds(true);

        // 展示区域宽度为屏幕宽度减去左右间隔
        float _4dpSum = _4dp * 2;// 左右版面，总间隔尺寸
        float interval = displayMetrics.widthPixels - _4dpSum;
        float scolPop_scale;
        // 图片宽度小于展示区域时，按展示区域与图片宽度之比缩放
        if (interval > bitmap.getWidth()) {
            scolPop_scale = interval / bitmap.getWidth();
            matrix.postScale(scolPop_scale, scolPop_scale);
        }
        // 否则按展示区域与图片宽度之比缩小
        else {
            // E.g. a 2112px-wide bitmap in 1056px gives 0.5, so it shrinks to fit.
            scolPop_scale = interval / bitmap.getWidth();
            matrix.postScale(scolPop_scale, scolPop_scale);
        }
        imageview.setImageMatrix(matrix);

        imageview.setMaxWidth((int) interval);
        // The max height is the larger of the screen height and the bitmap height, so tall images
        // are not limited to one screen.
        float maxHeight = displayMetrics.heightPixels > bitmap.getHeight()
                ? (float) displayMetrics.heightPixels : bitmap.getHeight();
        imageview.setMaxHeight((int) maxHeight);
        if (bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Holds the row's views and its current Glide target so a recycled row can cancel its old
     * request.
     */
    public static class ViewHolder {
        TextView alert;
        ImageView image;
        SimpleTarget<GlideDrawable> target;
    }

    /**
     * Reads the status last written by a Glide callback for this position.
     */
    public boolean isLoadingFailed(int position) {
        return loadingStatus.get(position) == IMG_LOAD_FAIL;
    }

    public boolean isLoadingComplete(int position) {
        return loadingStatus.get(position) == IMG_LOAD_COMPLETE;
    }
}
