/*
 * Lays out reply photos, up to a maximum count, as a horizontal row of EnrollPicItem thumbnails,
 * and rebuilds the views from a list of ReplyFile. addPhoto and addPhotos create the list lazily,
 * check the limit, append, and call refreshImageView, which discards every child view and builds a
 * new row. loadPhotos instead replaces the list from file names. Each item carries its list index
 * as a tag, so onClickPhoto and onClickDelete can look up the file and report it to an
 * OnPhotoItemClickListener; list and tags must stay in step, which is why a delete rebuilds the
 * whole row.
 */
package com.prirator.android.mt.parent.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prirator.android.mt.parent.bean.workreply.ReplyFile;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.DensityUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 报名图片/照片控件.
 */
public class EnrollPicLayout extends LinearLayout implements EnrollPicItem.OnPhotoClickListener {

    private final static String TAG = "EnrollPicLayout";

    /** 最大照片数量 */
    private int maxCount = 9;

    private OnPhotoItemClickListener mOnPhotoItemClickListener;

    /** 采用软引用缓存图片 */
    private Map<String, SoftReference<Bitmap>> imageCache;

    /**
     * Null until checkSparseArray or loadPhotos creates it; the entry at index i matches the tag i
     * on the i-th item view.
     */
    private List<ReplyFile> photos;

    public EnrollPicLayout(Context context) {
        super(context);
        init(context, null);
    }

    public EnrollPicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EnrollPicLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The layout fills its parent and arranges children horizontally; its only child is the
        // row built by refreshImageView or loadPhotos.
        LayoutParams param = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        param.gravity = Gravity.CENTER_VERTICAL;
        this.setLayoutParams(param);
        this.setOrientation(HORIZONTAL);
    }

    /**
     * 获取设置照片最大数量
     * 
     * @return
     */
    public int getMaxCount() {
        return maxCount;
    }

    /**
     * 设置照片最大数量
     * 
     * @param max
     */
    public void setMaxCount(int max) {
        this.maxCount = max;
    }

    /**
     * 往布局中添加一张照片
     * 
     * @param file
     */
    public void addPhoto(ReplyFile file) {
        checkSparseArray();
        // Runs before the add, so an overflow throws IllegalStateException and leaves the list
        // unchanged.
        checkBeyondMaximum(1);
        photos.add(file);
        refreshImageView();
    }

    /**
     * 往布局中添加照片
     * 
     * @param list
     */
    public void addPhotos(List<ReplyFile> list) {
        checkSparseArray();
        int count = list.size();
        // The whole batch is checked at once. With 7 photos held and a limit of 9, adding 3 gives
        // 10, so it throws and none are added.
        checkBeyondMaximum(count);
        photos.addAll(list);
        refreshImageView();
    }

    /**
     * 加载照片,只有前三张加入布局
     * 
     * @param str
     */
    public void loadPhotos(String[] str){
        // The list is replaced, not added to, and its size comes from str alone without checking
        // the maximum. Each entry keeps the full address of its picture, so a later rebuild by
        // refreshImageView shows the same pictures.
        this.removeAllViews(); /* # 默认移除 */
        photos = new ArrayList<ReplyFile>(getMaxCount());
        for (int i = 0 ; i < str.length ; i++) {
            ReplyFile replyFile = new ReplyFile();
            replyFile.setFilePath(APPConfiguration.getDownloadImgURL() + "/" + str[i]);
            replyFile.setFileType(ReplyFile.TYPE_IMG);
            photos.add(replyFile);
        }
        LinearLayout mRow = new LinearLayout(getContext());
        LayoutParams para = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mRow.setLayoutParams(para);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(mRow);
        // Items at index 0 to 2 go into the row, and the middle one gets 8 dp on each side, so
        // three thumbnails sit with 8 dp gaps. Items from index 3 on are created and loaded but
        // not added to the row.
        for (int i = 0; i < photos.size(); i++) {
            EnrollPicItem item = new EnrollPicItem(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(40),
                    DensityUtil.dip2px(30));
            if (i == 0) {
                lp.leftMargin = DensityUtil.dip2px(0);
                lp.rightMargin = DensityUtil.dip2px(0);
                item.setLayoutParams(lp);
                mRow.addView(item);
            } else if (i == 1) {
                lp.leftMargin = DensityUtil.dip2px(8);
                lp.rightMargin = DensityUtil.dip2px(8);
                item.setLayoutParams(lp);
                mRow.addView(item);
            } else if (i == 2) {
                lp.leftMargin = DensityUtil.dip2px(0);
                lp.rightMargin = DensityUtil.dip2px(0);
                item.setLayoutParams(lp);
                mRow.addView(item);
            }
            item.setPhoto(str[i]);
            // The index tag lets onClickPhoto and onClickDelete find the matching entry in photos.
            item.setTag(Integer.valueOf(i));
            item.setOnPhotoClickListener(EnrollPicLayout.this);
        }
    }

    /**
     * 返回照片数量
     * 
     * @return
     */
    public int getCount() {
        // Creates the list if needed, so before any photo is set the count is 0 rather than a
        // failure.
        checkSparseArray();
        return photos.size();
    }

    /**
     * 是否能添加更多的照片
     * 
     * @return
     */
    public boolean allowAddPhoto() {
        // With the default limit this is true for 0 to 8 photos and false from 9 on.
        return getCount() < getMaxCount();
    }

    /**
     * 获取已选照片集合
     * 
     * @return
     */
    public List<ReplyFile> getChosePhotos() {
        checkSparseArray();
        // Returns the field itself, so changes made by the caller alter this layout's state but
        // not its views until the next rebuild.
        return photos;
    }

    /**
     * 检查初始化对象
     */
    private void checkSparseArray() {
        if (imageCache == null) {
            imageCache = new HashMap<String, SoftReference<Bitmap>>(getMaxCount());
        }
        if (photos == null) {
            photos = new ArrayList<ReplyFile>(getMaxCount());
        }
    }

    /**
     * 刷新图片控件
     */
    private void refreshImageView() {
        // Recycling happens before the old views are removed and the new items are created.
        recycleMemory(); // 回收内存
        this.removeAllViews();
        int count = getCount();
        // With an empty list the layout is left with no children at all.
        if (count > 0) {
            /* # 构造一个内部布局 */
            LinearLayout mRow = new LinearLayout(getContext());
            LayoutParams para = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mRow.setLayoutParams(para);
            mRow.setOrientation(LinearLayout.HORIZONTAL);
            this.addView(mRow);
            for (int i = 0; i < photos.size(); i++) {
                EnrollPicItem item = new EnrollPicItem(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(40),
                        DensityUtil.dip2px(30));
                if (i == 0) {
                    lp.leftMargin = DensityUtil.dip2px(0);
                    lp.rightMargin = DensityUtil.dip2px(0);
                    item.setLayoutParams(lp);
                    mRow.addView(item);
                } else if (i == 1) {
                    lp.leftMargin = DensityUtil.dip2px(8);
                    lp.rightMargin = DensityUtil.dip2px(8);
                    item.setLayoutParams(lp);
                    mRow.addView(item);
                } else if (i == 2) {
                    lp.leftMargin = DensityUtil.dip2px(0);
                    lp.rightMargin = DensityUtil.dip2px(0);
                    item.setLayoutParams(lp);
                    mRow.addView(item);
                }
                // Paths in photos are used as full addresses; no base prefix is added here.
                item.setNetPhoto(photos.get(i).getFilePath());
                item.setTag(Integer.valueOf(i));
                item.setOnPhotoClickListener(EnrollPicLayout.this);
            }
        }
    }

    /**
     * 回收内存
     */
    private void recycleMemory() {
        if (imageCache == null) {
            return;
        }
        Iterator<Entry<String, SoftReference<Bitmap>>> it = imageCache.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, SoftReference<Bitmap>> entry = it.next();
            Bitmap bitmap = entry.getValue().get();
            if (bitmap != null && !bitmap.isRecycled()) { // 回收图片
                bitmap.recycle();
            }
        }
        imageCache.clear();
    }

    /**
     * 检查是否超出最大容纳
     * 
     * @param newSize
     */
    private void checkBeyondMaximum(int newSize) {
        // getCount also creates the list, so the check works on a layout that holds nothing yet.
        int totalSize = getCount() + newSize;
        if (totalSize > getMaxCount()) {
            String error = "count of photos beyond MAXIMUM(" + getMaxCount() + "), newSize=" + newSize + ", oldCount=" + getCount();
            Log.e(TAG, error);
            throw new IllegalStateException(error);
        }
    }

    @Override
    public void onClickPhoto(View view) {
        // The tag set during the build is the index into photos; the cast assumes the view is one
        // of this layout's items.
        int pos = (Integer) view.getTag();
        Log.v(TAG, "onClickPhoto pos=" + pos);
        ReplyFile replyFile = photos.get(pos);
        if (mOnPhotoItemClickListener != null && replyFile != null) {
            mOnPhotoItemClickListener.onPhotoItemClick(view, pos, replyFile);
        }
    }

    @Override
    public void onClickDelete(View view) {
        int pos = (Integer) view.getTag();
        Log.v(TAG, "onClickDelete pos=" + pos);
        ReplyFile file = photos.get(pos);
        // Removal is by object, which takes out the first equal entry; the rebuild then gives each
        // remaining item a fresh index tag.
        photos.remove(file);
        refreshImageView();

        if (mOnPhotoItemClickListener != null) {
            // The listener gets the position and file as they were before removal, and the view is
            // the item that was just detached.
            mOnPhotoItemClickListener.onPhotoItemDelete(view, pos, file);
        }
    }

    /**
     * Rounds dp to the nearest pixel: at a density of 1.5, 3 dp gives 4.5, plus 0.5 is 5.0,
     * truncated to 5.
     */
    final int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void setOnPhotoItemClickListener(OnPhotoItemClickListener onPhotoItemClickListener) {
        this.mOnPhotoItemClickListener = onPhotoItemClickListener;
    }

    public void clearPhotos() {
        checkSparseArray();
        // Only the list is emptied; the thumbnails already shown stay until a later add, load or
        // delete rebuilds the row.
        photos.clear();
    }

    public interface OnPhotoItemClickListener {
        void onPhotoItemClick(View view, int position, ReplyFile file);

        void onPhotoItemDelete(View view, int position, ReplyFile file);
    }
}
