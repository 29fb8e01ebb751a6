/*
 * Shows course projection images in a grid, one per file id, each loaded from a URL built by
 * CourseResUrlFormatter. Load progress is recorded per position as the string loading, fail or
 * complete, and callers read it through loadComplete, loadFail or the raw map. existsImageOnMemory
 * checks whether a position's image is already in the loader's memory cache at the on-screen cell
 * size. The nested decoration adds top spacing between grid rows.
 */
package com.prirator.android.mt.parent.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.adapter.interfaces.OnItemClickListener;
import com.prirator.android.mt.parent.util.course.CourseResUrlFormatter;
import com.prirator.android.mt.parent.util.ImgLoaderUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 课程投影页面适配器
 */
public class ProjectionsAdapter extends RecyclerView.Adapter<ProjectionsAdapter.ViewHolder> {

    private Context context;
    private ArrayList<String> fileIds;
    /**
     * Filled only by load callbacks, so a position that was never bound has no entry.
     */
    private HashMap<Integer, String> loadingStatus;

    public ProjectionsAdapter(Context c, ArrayList<String> ids) {
        context = c;
        fileIds = ids;
        loadingStatus = new HashMap<Integer, String>();
    }

    public HashMap<Integer, String> getLoadingStatus() {
        return loadingStatus;
    }

    /**
     * A position with no entry yet gives null, and the equals call then throws
     * NullPointerException, so call this and loadFail only after that position has started
     * loading.
     */
    public boolean loadComplete(int position) {
        String result = loadingStatus.get(position);
        return result.equals("complete") ? true : false;
    }

    public boolean loadFail(int position) {
        String result = loadingStatus.get(position);
        return result.equals("fail") ? true : false;
    }

    public String getItem(int position) {
        return fileIds.get(position);
    }

    private OnItemClickListener mItemClickListener;

    public void setItemClickListener(OnItemClickListener l) {
        mItemClickListener = l;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView iv;
        private OnItemClickListener mListener;

        public ViewHolder(View v, OnItemClickListener l) {
            super(v);
            iv = (ImageView) v.findViewById(R.id.iv_projection);
            mListener = l;
            iv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is -1 (NO_POSITION) for a row being removed, so the >= 0 test
            // drops those clicks.
            if (mListener != null && getAdapterPosition() >= 0) {
                mListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_projection_image, parent, false);
        return new ViewHolder(v, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        asyncLoadImg(position, holder.iv);
    }

    @Override
    public int getItemCount() {
        return fileIds.size();
    }

    private void asyncLoadImg(final int position, final ImageView iv) {
        String url = CourseResUrlFormatter.format(getItem(position));
        ImgLoaderUtil.displayTaskPostProcess(url, iv, true, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Entries are keyed by the position captured at bind time, so a later bind of the
                // same position overwrites the earlier result.
                loadingStatus.put(position, "loading");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.d("projection", "position = " + position + " loadingFail");
                loadingStatus.put(position, "fail");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.d("projection", "position = " + position + " loadingComplete");
                loadingStatus.put(position, "complete");
            }
        });
    }

    public boolean existsImageOnMemory(int position) {
        String url = CourseResUrlFormatter.format(getItem(position));
        // context must be an Activity or the cast throws; the first view with this id in the
        // layout stands in for every cell's size.
        ImageView sample = (ImageView) ((Activity) context).findViewById(R.id.iv_projection);
        int w = 0;
        int h = 0;
        if (sample != null) {
            w = sample.getWidth();
            h = sample.getHeight();
        }
        // If no view is found, or it is not laid out yet, the size is 0 by 0, so the screen size
        // is used instead.
        if (w == 0 && h == 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
        }

        return ImgLoaderUtil.existsOnMemory(url, new ImageSize(w, h));
    }

    public static class EqualSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacingHeight;

        public EqualSpacingItemDecoration(int spacing) {
            this.spacingHeight = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // The cast requires the list to use a GridLayoutManager.
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int position = lp.getViewLayoutPosition();
            if (position == RecyclerView.NO_POSITION) {
                outRect.set(0, 0, 0, 0);
            } else {
                int i = lp.getSpanIndex();
                outRect.left = 0;
                // For single-span items, spanIndex equals position only in the first row. With 3
                // columns, positions 0 to 2 get no top gap, while position 3 has span index 0 and
                // gets spacingHeight. Only the top offset is ever set.
                outRect.top = (i == position) ? 0 : spacingHeight;
                outRect.right = 0;
                outRect.bottom = 0;
            }

        }
    }

}
