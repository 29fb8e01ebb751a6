/*
 * Feeds a photo grid from a list of ReplyFile items, each shown in a square cell whose side is the
 * given width. An item with localFlag 0 and an empty path is drawn as an "add photo" tile. Other
 * items load with Glide, from a local path when localFlag is 0 or from the server download URL
 * when it is 1. The delete controls carry their position as a tag and share one click listener
 * with the owning view, which uses the tag to find the item. While the parent MyGridView reports a
 * measure pass, cells are returned without binding data.
 */
package com.prirator.android.mt.parent.view.selectedphotoview;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.workreply.ReplyFile;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectedPhotoAdapter extends BaseAdapter {
    private List<ReplyFile> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The side length of each square cell in pixels, applied to both the photo frame and the add
     * tile.
     */
    private int mIvWidth = 0;
    private View.OnClickListener mListener;
    private boolean showDelete;
    private Point mPoint;

    public SelectedPhotoAdapter(Context context, boolean showDelete, int ivWidth, View.OnClickListener listener) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = new ArrayList<>();
        mIvWidth = ivWidth;
        mPoint = new Point(mIvWidth, mIvWidth);
        mListener = listener;
        this.showDelete = showDelete;
    }

    /**
     * The adapter copies the items into its own list, so the caller must call this again after
     * changing its list. A null argument keeps the current data, while an empty list clears it.
     */
    public void setDataList(List<ReplyFile> list) {
        if (list != null) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    private void addData(ReplyFile item) {
        if (item != null) {
            mList.add(item);
            notifyDataSetChanged();
        }
    }

    private void addDataList(List<ReplyFile> list) {
        if (list != null && !list.isEmpty()) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * An index outside the list is ignored rather than throwing.
     */
    private void removeIndex(int index) {
        if (index >= 0 && index < mList.size()) {
            mList.remove(index);
            notifyDataSetChanged();
        }
    }

    public void removeAll() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ReplyFile getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_selected_photo, parent, false);
            vh.mIvFl = (FrameLayout) convertView.findViewById(R.id.photo_frame);
            vh.mIvPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
            vh.mAddPhotoLl = (LinearLayout) convertView.findViewById(R.id.add_photo_ll);
            // The photo image's LayoutParams object is resized to a square and then assigned to
            // both the frame and the add-photo layout, so all three share one params instance.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vh.mIvPhoto.getLayoutParams();
            lp.height = mIvWidth;
            lp.width = mIvWidth;
            vh.mIvFl.setLayoutParams(lp);
            vh.mAddPhotoLl.setLayoutParams(lp);
            vh.mRlDelete = (RelativeLayout) convertView.findViewById(R.id.rl_delete);
            vh.mIvDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // The parent must be a MyGridView, because this cast fails for any other parent. While
        // isOnMeasure is set, the cell is returned unbound, which avoids starting image loads
        // during measurement.
        MyGridView gridView = (MyGridView) parent;
        if (gridView.isOnMeasure) {
            return convertView;
        }

        initData(vh, mList, position);
        return convertView;
    }

    private void initData(ViewHolder vh, List<ReplyFile> l, int position) {
        final ReplyFile item = l.get(position);
        // Storing the position on both delete views lets the shared listener find which item was
        // tapped. The tag is refreshed on every bind, so recycled cells report their current
        // position.
        vh.mIvDelete.setTag(position);
        vh.mRlDelete.setTag(position);

        // The delete controls appear only when a listener exists and showDelete was requested.
        // Otherwise they are hidden.
        if (mListener != null && showDelete) {
            vh.mRlDelete.setVisibility(View.VISIBLE);
            vh.mIvDelete.setOnClickListener(mListener);
            vh.mRlDelete.setOnClickListener(mListener);
        } else {
            vh.mRlDelete.setVisibility(View.GONE);
        }

        // This is the same placeholder test the grid view uses: localFlag 0 with an empty path.
        if (item.getLocalFlag() == 0 && GeneralUtils.isNullOrEmpty(item.getFilePath())) {
            vh.mAddPhotoLl.setVisibility(View.VISIBLE);
            vh.mIvFl.setVisibility(View.GONE);
        } else {
            vh.mAddPhotoLl.setVisibility(View.GONE);
            vh.mIvFl.setVisibility(View.VISIBLE);

            switch (item.getLocalFlag()) {
                case 0://本地图片
                    Glide.with(mContext)
                            .load(item.getFilePath())
                            .placeholder(R.drawable.common_pic_loading)
                            .error(R.drawable.common_pic_loading_failure)
                            .centerCrop()
                            .into(vh.mIvPhoto);
                    break;
                case 1://服务端的图片
                    // For server images, the stored path is joined to the download base with
                    // File.separator, which is "/" on Android.
                    String url = APPConfiguration.getDownloadImgURL() + File.separator + item.getFilePath();
                    Glide.with(mContext)
                            .load(url)
                            .placeholder(R.drawable.common_pic_loading)
                            .error(R.drawable.common_pic_loading_failure)
                            .centerCrop()
                            .into(vh.mIvPhoto);
                    break;
            }


        }
    }

    /**
     * Holds the cell's child views, cached in the cell's tag, so recycled cells skip findViewById.
     */
    class ViewHolder {
        FrameLayout mIvFl;
        ImageView mIvPhoto;
        LinearLayout mAddPhotoLl;
        RelativeLayout mRlDelete;
        ImageView mIvDelete;
    }
}
