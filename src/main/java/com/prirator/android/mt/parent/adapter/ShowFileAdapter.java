/*
 * Shows a list of course resource images, one row per CourseResDetails, and loads each image
 * asynchronously through ImgLoaderUtil. The loading listener reshapes the row for each phase: a
 * fixed-height placeholder while loading, a bitmap fitted to the screen width by a matrix on
 * success, and a failure background with a retry message on error. Each phase is also recorded per
 * position in loadingStatus, which callers read through isLoadingFailed and isLoadingComplete. The
 * constructor computes pixel sizes and screen metrics once and collects two id lists from the
 * source for callers.
 */
package com.prirator.android.mt.parent.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.model.CourseResDetails;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.CourseResUrlFormatter;
import com.prirator.android.mt.parent.util.ImgLoaderUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 显示多个文件的适配器*/
public class ShowFileAdapter extends BaseAdapter {

    private Context context;
    private List<CourseResDetails> source;
    /**
     * Pixel values that ActivityUtil.dip2px returns for 4 and 350, computed once and shared by
     * every row.
     */
    private int _4dp;
    private int _350dp;
    /**
     * Divider thickness from R.dimen.app_divider, used as padding so the border background stays
     * visible around a loaded image.
     */
    private int line_width;
    /**
     * Last load phase per row position, one of "start", "complete" or "fail"; each new load of a
     * position overwrites its entry.
     */
    private Map<Integer, String> loadingStatus;
    private DisplayMetrics displayMetrics;
    private ArrayList<String> fileIds;
    private ArrayList<String> rawFileIds;

    public ShowFileAdapter(Context context, List<CourseResDetails> source){
        this.context = context;
        this.source = source;
        // getCount works here only because source is assigned on the line before.
        loadingStatus = new HashMap<Integer, String>(getCount());
        initConstants();
        initFileIds();
    }
    
    private void initConstants() {
        _4dp = (int)ActivityUtil.dip2px(context, 4);
        _350dp = (int)ActivityUtil.dip2px(context, 350);
        line_width = (int)context.getResources().getDimension(R.dimen.app_divider);
        // The context must be an Activity, because the cast is the only route to the window
        // manager and the screen size.
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * Both lists follow source order, so index i in either one matches adapter position i; they
     * are built once and do not track later changes to source.
     */
    private void initFileIds() {
        fileIds = new ArrayList<String>(source.size());
        rawFileIds = new ArrayList<String>(source.size());
        for (CourseResDetails crd : source) {
            fileIds.add(crd.getImages().getType6());
            rawFileIds.add(crd.getImages().getType0());
        }
    }
    
    public ArrayList<String> getFileIds() {
        return fileIds;
    }
    
    public ArrayList<String> getRawFileIds() {
        return rawFileIds;
    }

    @Override
    public int getCount() {
        return source.size();
    }

    @Override
    public CourseResDetails getItem(int position) {
        return source.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_show_file,null);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_file);
            holder.alert = (TextView) convertView.findViewById(R.id.tv_fail);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        // The image is always loaded from the type0 entry, turned into a URL by
        // CourseResUrlFormatter.
        String url = CourseResUrlFormatter.format(getItem(position).getImages().getType0());
        // Final copy so the anonymous listener can reach this row's views when its callbacks
        // arrive later.
        final ViewHolder capturedHolder = holder;
        ImgLoaderUtil.displayFileImage(url, holder.image, true, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                loadingStatus.put(position, "start");
                // The fixed 350 dp height keeps the placeholder a constant size before the
                // bitmap's dimensions are known.
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, _350dp);
                
                params.setMargins(_4dp, 0, _4dp, 0);
                capturedHolder.image.setLayoutParams(params);
                capturedHolder.image.setBackgroundResource(R.drawable.common_pic_loading_big);
                capturedHolder.image.setImageResource(R.drawable.common_image_border_big);
                capturedHolder.image.setPadding(0, 0, 0, 0);
                capturedHolder.image.setScaleType(ScaleType.CENTER);
                // Clears any failure message left over on a recycled row.
                capturedHolder.alert.setText("");
                capturedHolder.alert.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loadingStatus.put(position, "complete");
                // Wrapping the height lets the row take on the scaled bitmap's height.
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(_4dp, 0, _4dp, 0);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                capturedHolder.image.setLayoutParams(params);
                configSacleType(capturedHolder.image, loadedImage);
                capturedHolder.image.setBackgroundResource(R.drawable.common_image_border_big);
                capturedHolder.image.setPadding(line_width, line_width, line_width, line_width);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                loadingStatus.put(position, "fail");
                capturedHolder.image.setBackgroundResource(R.drawable.common_pic_loading_failure_big);
                capturedHolder.alert.setText(context.getResources().getString(R.string.down_error_and_retry));
                capturedHolder.alert.setVisibility(View.VISIBLE);
            }
        });
        return convertView;
    }
    
    private void configSacleType(ImageView image, Bitmap bitmap) {
        image.setScaleType(ScaleType.MATRIX);
        image.setAdjustViewBounds(true);
        // Fits the bitmap's width to the screen minus 4 dp on each side, keeping its aspect ratio.
        // For example, a 1080 px wide screen with _4dp at 12 gives a targetWidth of 1056, so a 528
        // px wide bitmap is scaled by 2.0 in both directions.
        float targetWidth = displayMetrics.widthPixels - _4dp * 2;
        float scalew = targetWidth / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scalew, scalew);
        image.setImageMatrix(matrix);
        image.setMaxWidth((int)targetWidth);
        // The height cap is whichever is larger, screen height or bitmap height; a 1920 px screen
        // and an 800 px bitmap give 1920.
        image.setMaxHeight(displayMetrics.heightPixels > bitmap.getHeight() ? displayMetrics.heightPixels : bitmap.getHeight());
        if (bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
    
    /** 图片是否加载失败*/
    public boolean isLoadingFailed(int position) {
        // Needs an entry for this position, which exists only after getView has started a load for
        // that row; the same holds for isLoadingComplete.
        return loadingStatus.get(position).equals("fail");
    }
    
    /** 图片是否加载成功*/
    public boolean isLoadingComplete(int position) {
        return loadingStatus.get(position).equals("complete");
    }

    public static class ViewHolder{
        ImageView image;
        TextView alert;
    }

}
