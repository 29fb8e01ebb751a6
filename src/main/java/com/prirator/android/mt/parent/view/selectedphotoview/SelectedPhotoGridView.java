/*
 * Hosts a three-column photo grid that can hold an "add photo" placeholder as its last entry. When
 * the placeholder is enabled, it is kept in place and dropped once the photo limit is reached.
 * Taps are forwarded to an OnPhotoItemClickListener. Every constructor runs initView, then
 * initData, then initListener, because initData needs the adapter that initView creates. Every
 * change to mFiles ends by passing the whole list to the adapter again, since the adapter keeps
 * its own copy.
 */
package com.prirator.android.mt.parent.view.selectedphotoview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.workreply.ReplyFile;
import com.prirator.android.mt.parent.util.DensityUtil;
import com.prirator.android.mt.parent.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含GridView的view，用于选择照片
 */
public class SelectedPhotoGridView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * These defaults are overwritten in initView by the layout attributes.
     */
    private boolean showDelete = true;
    private boolean showAddPhotoIcon = false;
    private Context mContext;

    /**
     * 照片列表
     */
    private List<ReplyFile> mFiles;
    /**
     * 设置最多显示的照片数
     */
    private int mMaxCount = 12;//默认12张

    private MyGridView mGridView;
    private SelectedPhotoAdapter mAdapter;

    private OnPhotoItemClickListener mListener;

    public SelectedPhotoGridView(Context context) {
        super(context);
        initView(context, null);
        initData();
        initListener();
    }

    public SelectedPhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
        initData();
        initListener();
    }

    public SelectedPhotoGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
        initData();
        initListener();
    }

    public void setListener(OnPhotoItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Entries with an empty path are skipped, so the placeholder is never returned and only real
     * photos count.
     */
    public List<ReplyFile> getmFiles() {
        List<ReplyFile> files = new ArrayList<>();
        for (ReplyFile file : mFiles) {
            if (GeneralUtils.isNotNullOrEmpty(file.getFilePath())) {
                files.add(file);
            }
        }
        return files;
    }

    public int getMaxCount() {
        return mMaxCount;
    }

    public boolean allowAddPhoto() {
        // This compares only real photos against the limit, so the placeholder does not use up a
        // slot.
        return getmFiles().size() < mMaxCount;
    }

    /**
     * Unlike getmFiles, this adds every path, including the placeholder's empty string when it is
     * present.
     */
    public List<String> getFFSids() {
        List<String> replyFiles = new ArrayList<>();
        if (GeneralUtils.isNotNullOrZeroSize(mFiles)) {
            for (ReplyFile file : mFiles) {
                replyFiles.add(file.getFilePath());
            }
        }
        return replyFiles;
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.selectPhotoGridView);
        // The attributes are read by position within the styleable: index 1 is the delete flag and
        // index 0 is the add-icon flag.
        showDelete = a.getBoolean(1, true);
        showAddPhotoIcon = a.getBoolean(0, false);
        a.recycle();

        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.view_selected_photo, this);
        mGridView = (MyGridView) findViewById(R.id.photo_gv);
        int padding = DensityUtil.dip2px(mContext, 15);//左右的间距
        int space = DensityUtil.dip2px(mContext, 10);//item间距
        // Three cells share one row after two side paddings and two gaps are taken off. On a
        // 1080px screen where 15dp is 45px and 10dp is 30px, this gives (1080 - 90 - 60) / 3 =
        // 310px. The context must be an Activity for this cast to succeed.
        final int w = (DensityUtil.getXScreenpx((Activity) mContext) - padding * 2 - space * 2) / 3;//减去两边的padding值后一排放3个view
        mGridView.setHorizontalSpacing(space);
        mGridView.setVerticalSpacing(space);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAdapter = new SelectedPhotoAdapter(mContext, showDelete, w, this);
        mGridView.setAdapter(mAdapter);
    }


    private void initAddPhotoIcon() {
        // The placeholder is the item with localFlag 0 and an empty path, which is the shape the
        // adapter and hasAddIcon test for.
        final ReplyFile item = new ReplyFile();
        item.setLocalFlag(0);
        item.setFilePath("");
        mFiles.add(item);
    }

    private void initData() {
        mFiles = new ArrayList<>();
        if (showAddPhotoIcon) {
            initAddPhotoIcon();
        }
        mAdapter.setDataList(mFiles);
    }

    private void initListener() {
        mGridView.setOnItemClickListener(this);
    }

    /**
     * Clears everything, then re-adds the placeholder when the add icon is enabled.
     */
    public void reSetDataAndUi() {
        mFiles.clear();
        // Both lists are emptied before the placeholder, if enabled, is added back and pushed to
        // the adapter.
        mAdapter.removeAll();
        if (showAddPhotoIcon) {
            initAddPhotoIcon();
        }
        mAdapter.setDataList(mFiles);
    }

    /**
     * 设置最多显示的照片
     *
     * @param maxCount
     */
    public void setMaxCount(int maxCount) {
        // Only values above 12 are accepted, so the limit never drops below the default of 12.
        if (maxCount > 12) {
            mMaxCount = maxCount;
        }
    }

    private int getFileCount() {
        return mFiles.size();
    }

    /**
     * 添加单张照片
     *
     * @param file
     */
    public void addPhoto(ReplyFile file) {
        if (showAddPhotoIcon) {
            int index = getFileCount();
            // Inserting before the last index keeps the placeholder last: [a, b, +] becomes [a, b,
            // new, +]. With a limit of 12, adding the twelfth photo makes 13 entries, and the
            // placeholder is removed.
            mFiles.add((index - 1), file);

            if (getFileCount() == (mMaxCount + 1)) {
                mFiles.remove(getFileCount() - 1);
            }
        } else {
            mFiles.add(file);
        }
        mAdapter.setDataList(mFiles);
    }

    /**
     * 添加多张照片
     *
     * @param files
     */
    public void addPhotos(List<ReplyFile> files) {
        if (showAddPhotoIcon) {
            int index = getFileCount();

            // This works as in addPhoto, but the check uses ==. A batch that pushes the count past
            // limit plus one therefore keeps the placeholder and every added photo.
            mFiles.addAll((index - 1), files);

            if (getFileCount() == (mMaxCount + 1)) {
                mFiles.remove(getFileCount() - 1);
            }
        } else {
            mFiles.addAll(files);
        }

        mAdapter.setDataList(mFiles);
    }

    private boolean hasAddIcon() {
        // This scans for any entry that matches the placeholder shape, and an empty list has none.
        if (getFileCount() == 0) {
            return false;
        }

        for (ReplyFile file : mFiles) {
            if (file.getLocalFlag() == 0 && GeneralUtils.isNullOrEmpty(file.getFilePath())) {
                return true;
            }
        }

        return false;
    }


    /**
     * 根据索引删除照片
     *
     * @param index
     */
    public void removeIndex(int index) {
        if (showAddPhotoIcon) {
            mFiles.remove(index);

            // If the placeholder had been dropped at the limit, freeing a slot appends it again at
            // the end.
            if (!hasAddIcon()) {
                initAddPhotoIcon();
            }
        } else {
            mFiles.remove(index);
        }

        mAdapter.setDataList(mFiles);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            ReplyFile item = (ReplyFile) parent.getItemAtPosition(position);
            // A placeholder tap counts as an add request only when the add icon is enabled. Any
            // other tap reports the item at that position.
            if (GeneralUtils.isNullOrEmpty(item.getFilePath()) && item.getLocalFlag() == 0 && showAddPhotoIcon) {
                mListener.onAddPhotoClick();
            } else {
                mListener.onPhotoItemClick(position, mFiles.get(position));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
            case R.id.rl_delete:
                // The tag is the position the adapter set during binding. The listener is told
                // before removal, so it still receives the file being deleted.
                int index = (int) v.getTag();
                if (mListener != null) {
                    mListener.onPhotoItemDelete(index, mFiles.get(index));
                }
                removeIndex(index);
                break;
        }
    }

    public interface OnPhotoItemClickListener {
        /**
         * 点击已有图片
         * @param position
         * @param file
         */
        void onPhotoItemClick(int position, ReplyFile file);

        /**
         * 点击加号
         */
        void onAddPhotoClick();

        /**
         * 删除图片
         * @param position
         * @param file
         */
        void onPhotoItemDelete(int position, ReplyFile file);
    }
}
