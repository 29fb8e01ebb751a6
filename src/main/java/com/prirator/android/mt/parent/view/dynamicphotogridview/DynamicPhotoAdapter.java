/*
 * Feeds a grid with photo identifiers and shows each one as a square thumbnail of a fixed side
 * length. setDataList stores that side and replaces the list. getView inflates or recycles a cell,
 * sizes the image on first inflation and hides the delete overlay. It then starts an asynchronous
 * Glide bitmap load whose callbacks put in a loading placeholder, the photo, or an error image.
 * The parent must be a NoScrollGridView: while it reports isOnMeasure, cells are returned without
 * starting any load.
 */
package com.prirator.android.mt.parent.view.dynamicphotogridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.util.course.CourseResUrlFormatter;
import com.prirator.android.mt.parent.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class DynamicPhotoAdapter extends BaseAdapter {

    private List<String> mList;
    private int mIvWidth = 0;
    private Context mContext;
    private LayoutInflater mInflater;

    public DynamicPhotoAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = new ArrayList<>();
    }

    /**
     * The side length is stored even for a null or empty list, but then the old items stay and no
     * refresh is triggered.
     */
    public void setDataList(List<String> list, int ivWidth) {
        this.mIvWidth = ivWidth;
        if (null == list || list.isEmpty()) {
            return;
        }
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (null == convertView) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_dynamic_photo, parent, false);
            vh.mIvPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vh.mIvPhoto.getLayoutParams();
            // Sizing happens only when a cell is inflated, so a recycled cell keeps the side it
            // was created with; a new ivWidth reaches only newly inflated cells.
            params.height = mIvWidth;
            params.width = mIvWidth;
            vh.mIvPhoto.setLayoutParams(params);
            vh.mRlDelete = (RelativeLayout) convertView.findViewById(R.id.rl_delete);
            vh.mIvDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The delete overlay is hidden on every bind, so this grid only displays photos.
        vh.mRlDelete.setVisibility(View.GONE);
        // The parent is cast to NoScrollGridView, so any other parent throws ClassCastException.
        // Skipping the load during its measure pass keeps measurement from starting image
        // requests.
        if(((NoScrollGridView)parent).isOnMeasure){
            return convertView;
        }
        initData(vh,mList,position);
        return convertView;
    }

    private void initData(final ViewHolder vh, List<String> mList, int position) {
        // Stored entries are identifiers, not URLs; CourseResUrlFormatter turns each into the
        // address Glide loads.
        String url = CourseResUrlFormatter.format(mList.get(position));
        Glide.with(MTApplication.getContext())
                .load(url)
                .asBitmap()
                .error(R.drawable.common_pic_loading_failure_big)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        vh.mIvPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        vh.mIvPhoto.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        vh.mIvPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        vh.mIvPhoto.setImageDrawable(errorDrawable);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The placeholder goes in as soon as a request starts, replacing any
                        // bitmap a recycled cell still shows from an earlier position.
                        vh.mIvPhoto.setImageResource(R.drawable.common_pic_loading_big);
                    }
                });
    }

    /**
     * Holds the cell's views, stored as the convertView tag so recycled cells skip findViewById.
     */
    class ViewHolder {
        ImageView mIvPhoto;
        ImageView mIvDelete;
        RelativeLayout mRlDelete;
    }
}
