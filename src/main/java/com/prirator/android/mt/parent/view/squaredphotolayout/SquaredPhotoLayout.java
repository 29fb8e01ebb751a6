/*
 * Lays out a list of reply files as a grid of SquaredPhotoItem cells, three per horizontal row,
 * stacked in this vertical LinearLayout. addPhoto and addPhotos check the maxCount limit, append
 * to photos and call refreshImageView. That method recycles the cached bitmaps, removes every row
 * and rebuilds all cells from photos. Each cell is tagged with its list index, and its clicks come
 * back through onClickPhoto or onClickDelete, which look up the file by that tag before notifying
 * OnPhotoItemClickListener.
 */
package com.prirator.android.mt.parent.view.squaredphotolayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.workreply.ReplyFile;
import com.prirator.android.mt.parent.util.picture.BitmapUtil;
import com.prirator.android.mt.parent.util.picture.PicturePropertiesBean;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SquaredPhotoLayout extends LinearLayout implements SquaredPhotoItem.OnPhotoClickListener {

    private static final String TAG = "SelectedPhoto";

    private OnPhotoItemClickListener mOnPhotoItemClickListener;
    /**
     * Bitmaps decoded for the current cells, keyed by file path; recycled and emptied at the start
     * of each rebuild.
     */
    private Map<String, SoftReference<Bitmap>> imageCache;
    private List<ReplyFile> photos;
    /**
     * By default at most four rows of three are laid out.
     */
    private final int DEFAULT_MAX_VALUE = 12;
    private int maxCount = DEFAULT_MAX_VALUE;
    private int horizontalSpacing;
    private int verticalSpacing;
    private int edge;

    public interface OnPhotoItemClickListener {
        void onPhotoItemClick(View view, int position, ReplyFile file);

        void onPhotoItemDelete(View view, int position, ReplyFile file);
    }

    public SquaredPhotoLayout(Context context) {
        super(context);
        init(context, null);
    }

    public SquaredPhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SquaredPhotoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Styleable indices 0, 1 and 2 hold the edge, horizontal and vertical spacing. They are
        // read as plain integers and used as pixels, and the defaults are converted from 15dp,
        // 10dp and 10dp.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SquaredPhotoLayout, 0, 0);
        horizontalSpacing = ta.getInteger(1, dip2px(10));
        verticalSpacing = ta.getInteger(2, dip2px(10));
        edge = ta.getInteger(0, dip2px(15));
        ta.recycle();
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setOnPhotoItemClickListener(OnPhotoItemClickListener listener) {
        this.mOnPhotoItemClickListener = listener;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void addPhoto(ReplyFile file) {
        // The limit is checked before the list changes, so a rejected add leaves photos and the
        // grid untouched.
        checkSparseArray();
        checkBeyondMaximum(1);
        photos.add(file);
        refreshImageView();
    }

    public void addPhotos(List<ReplyFile> files) {
        checkSparseArray();
        checkBeyondMaximum(files.size());
        photos.addAll(files);
        refreshImageView();
    }

    public int getCount() {
        checkSparseArray();
        return photos.size();
    }

    public boolean allowAddPhoto() {
        return getCount() < getMaxCount();
    }

    /**
     * Returns the internal list itself; edits made through it are not redrawn until the next add
     * or delete rebuilds the grid.
     */
    public List<ReplyFile> getChosePhotos() {
        checkSparseArray();
        return photos;
    }

    /**
     * Creates the map and list on first use, sized by the maxCount in effect then. addPhoto,
     * addPhotos, getCount and getChosePhotos call it first, so photos exists before
     * refreshImageView runs.
     */
    private void checkSparseArray() {
        if (imageCache == null) {
            imageCache = new HashMap<>(getMaxCount());
        }
        if (photos == null) {
            photos = new ArrayList<>(getMaxCount());
        }
    }

    private void refreshImageView() {
        // Old bitmaps are recycled before their views go, and every cell is rebuilt even when only
        // one photo changed.
        recycleMemory();
        removeAllViews();
        if (getCount() > 0) {
            // Rows one to three have their own variables. rowfourLayout is reassigned at 9, 12, 15
            // and so on, so it holds whichever later row is being filled.
            LinearLayout rowOneLayout = null, rowTwoLayout = null, rowThreeLayout = null, rowfourLayout = null;
            for (int i = 0; i < photos.size(); i++) {
                //添加小图，addView给每个小图规划大小和位置
                SquaredPhotoItem view = new SquaredPhotoItem(getContext());
                view.setSpacing(horizontalSpacing, verticalSpacing, edge);
                // A row is created at indices 0, 3, 6 and every third index from 9 on, before its
                // first cell is placed.
                if (i == 0) {
                    rowOneLayout = new LinearLayout(getContext());
                    rowOneLayout.setOrientation(LinearLayout.HORIZONTAL);
                    addView(rowOneLayout);
                } else if (i == 3) {
                    rowTwoLayout = new LinearLayout(getContext());
                    rowTwoLayout.setOrientation(LinearLayout.HORIZONTAL);
                    addView(rowTwoLayout);
                } else if (i == 6) {
                    rowThreeLayout = new LinearLayout(getContext());
                    rowThreeLayout.setOrientation(LinearLayout.HORIZONTAL);
                    addView(rowThreeLayout);
                } else if (i >= 9 && i % 3 == 0) {
                    rowfourLayout = new LinearLayout(getContext());
                    rowfourLayout.setOrientation(LinearLayout.HORIZONTAL);
                    addView(rowfourLayout);
                }

                if (i < 3) {
                    //第一行的3个小图向第一个layout添加
                    rowOneLayout.addView(view);
                } else if (i >= 3 && i < 6) {
                    if (rowTwoLayout != null) {
                        rowTwoLayout.addView(view);
                    }
                } else if (i >= 6 && i < 9) {
                    if (rowThreeLayout != null) {
                        rowThreeLayout.addView(view);
                    }
                } else if (i >= 9) {
                    if (rowfourLayout != null) {
                        rowfourLayout.addView(view);
                    }
                }

                String path = photos.get(i).getFilePath();
                // The bitmap is requested at the cell size, which setSpacing has just computed. If
                // decoding returns null, the cell stays empty but still gets margins, a tag and
                // click handling.
                Bitmap compressedBitmap = BitmapUtil.openScaleImage(new PicturePropertiesBean(path,
                        "", view.photoSize(), view.photoSize()));
                if (compressedBitmap != null) {
                    imageCache.put(path, new SoftReference<Bitmap>(compressedBitmap));
                    view.setPhoto(imageCache.get(path).get());
                }
                // This must run after the item is added to its row, because setViewMargin casts
                // the item's layout params to LinearLayout.LayoutParams. The tag is the list index
                // that the click handlers read back.
                view.setViewMargin(i, photos.size());//每个图片的上下左右间距
                view.setTag(i);
                view.setOnPhotoClickListener(this);
            }
        }
    }

    private void recycleMemory() {
        // Entries whose SoftReference was cleared yield null and are skipped.
        for (Map.Entry<String, SoftReference<Bitmap>> entry : imageCache.entrySet()) {
            Bitmap bt = entry.getValue().get();
            if (bt != null && !bt.isRecycled()) {
                bt.recycle();
            }
        }
        imageCache.clear();
    }

    private void checkBeyondMaximum(int newSize) {
        // With maxCount 12 and 10 photos, adding 3 gives 13 > 12 and throws IllegalStateException;
        // adding 2 reaches exactly 12 and passes.
        if (getCount() + newSize > getMaxCount()) {
            String errMsg = "count of photos beyond MAXIMUM(" + getMaxCount() + "), newSize=" + newSize + ", oldCount=" + getCount();
            Log.e(TAG, errMsg);
            throw new IllegalStateException(errMsg);
        }
    }

    @Override
    public void onClickPhoto(View view) {
        int position = (int) view.getTag();
        Log.v(TAG, "onClickPhoto pos=" + position);
        ReplyFile file = photos.get(position);
        if (mOnPhotoItemClickListener != null && file != null) {
            mOnPhotoItemClickListener.onPhotoItemClick(view, position, file);
        }
    }

    @Override
    public void onClickDelete(View view) {
        int pos = (int) view.getTag();
        Log.v(TAG, "onClickDelete pos=" + pos);
        ReplyFile file = photos.get(pos);
        // The list is changed and the grid rebuilt before the listener runs, so the listener sees
        // the grid without the file. The view it receives is the old, already removed item, and
        // pos is that item's former index.
        photos.remove(file);
        refreshImageView();
        if (mOnPhotoItemClickListener != null) {
            mOnPhotoItemClickListener.onPhotoItemDelete(view, pos, file);
        }
    }

    final int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
