/*
 * Shows a grid of photos given by path, with a selection marker on each cell. Bitmaps come from
 * NativeImageLoader at the size set by setImageTargetSize. A bitmap is used at once if the loader
 * returns it, or later through a callback that is applied only if the cell's tag still holds the
 * same path. Selection is kept as a list of positions, and each cell's left margin grows with its
 * column in a four-column layout.
 */
package com.prirator.android.mt.parent.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.adapter.interfaces.OnItemClickListener;
import com.prirator.android.mt.parent.model.PhotoImage;
import com.prirator.android.mt.parent.util.NativeImageLoader;
import com.prirator.android.mt.parent.view.AvoidBitmapRecycledImageView;
import com.prirator.android.mt.parent.view.SquareLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择器适配器
 *
 */
public class NewPhotosAdapter extends RecyclerView.Adapter<NewPhotosAdapter.ViewHolder> {

  private boolean hideSelector = false;
  private ArrayList<PhotoImage> mImages = new ArrayList<PhotoImage>();
  /**
   * Positions are stored as strings. add allows duplicates and remove drops one occurrence, so a
   * position selected twice needs two unselects.
   */
  private List<String> mSelected = new ArrayList<String>();
  private Point mPoint = new Point(0, 0); // 用来封装 ImageView 的宽和高,方便加载图片
  private int ivItemSpec;
  private int _1dp;

  /**
   * Stores the caller's list itself, without a notify call.
   */
  public void setData(ArrayList<PhotoImage> images) {
    mImages = images;
  }

  private OnItemClickListener mItemClickListener;

  public void setItemClickListener(OnItemClickListener l) {
    mItemClickListener = l;
  }

  public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    SquareLayout square_photo;
    AvoidBitmapRecycledImageView iv_photo;
    ImageView iv_selector;
    private OnItemClickListener mListener;

    public ViewHolder(View itemView, OnItemClickListener l) {
      super(itemView);
      this.square_photo = (SquareLayout) itemView.findViewById(R.id.square_photo);
      this.iv_photo = (AvoidBitmapRecycledImageView) itemView.findViewById(R.id.iv_photo);
      this.iv_selector = (ImageView) itemView.findViewById(R.id.iv_selector);
      this.mListener = l;
      square_photo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
        mListener.onItemClick(v, getAdapterPosition());
      }
    }
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photos, parent, false);
    return new ViewHolder(v, mItemClickListener);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position) {
    final PhotoImage item = mImages.get(position);
    // A new params object is made on each bind, so column 0 keeps a zero margin rather than one
    // left by an earlier position.
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ivItemSpec, ivItemSpec);
    this.config(lp, position);
    holder.iv_photo.setLayoutParams(lp);
    final String uri = item.getImagePath();
    // The tag marks which path this cell now shows; after recycling, callbacks for an older path
    // fail the check and are ignored.
    holder.iv_photo.setTag(uri);
    Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(uri, mPoint, new NativeImageLoader.NativeImageCallBack() {

      @Override
      public void onImageLoad(Bitmap bitmap, String uri) {
        if (bitmap != null) {
          String bindedUri = (String) holder.iv_photo.getTag();
          if (bindedUri != null && bindedUri.equals(uri)) {
            holder.iv_photo.setImageBitmap(bitmap);
            holder.iv_photo.setEnabled(true);
          }
        } else if (uri != null && uri.equals(holder.iv_photo.getTag())) {
          holder.iv_photo.setImageResource(R.drawable.common_pic_loading_failure_big);
          holder.iv_photo.setEnabled(false);
        }
      }
    });
    // A non-null return is a ready bitmap. Otherwise a loading image is shown and the view is
    // disabled until the callback brings a bitmap or the failure image.
    if (bitmap != null) {
      holder.iv_photo.setImageBitmap(bitmap);
      holder.iv_photo.setEnabled(true);
    } else {
      holder.iv_photo.setImageResource(R.drawable.common_pic_loading_big);
      holder.iv_photo.setEnabled(false);
    }
    // This only ever hides the selector; nothing makes it visible again, so once hideSelector is
    // called it stays off for all cells.
    if (hideSelector) {
      holder.iv_selector.setVisibility(View.GONE);
    }
    if (isItemSelected(position)) {
      // Selected cells get a translucent dark filter; the else branch clears it so reused holders
      // do not keep it.
      holder.iv_photo.setColorFilter(Color.parseColor("#77000000"));
      holder.iv_selector.setImageResource(R.drawable.album_radiobt_selected);
    } else {
      holder.iv_photo.setColorFilter(null);
      holder.iv_selector.setImageResource(R.drawable.album_radiobt_unselected);
    }
  }

  public void setItemSelected(int position) {
    mSelected.add(String.valueOf(position));
  }

  public void setItemUnSelected(int position) {
    mSelected.remove(String.valueOf(position));
  }

  public boolean isItemSelected(int position) {
    return mSelected.contains(String.valueOf(position));
  }

  /**
   * 按所在列(position % 4)设置左边距. _1dp 为1dp对应的像素值.
   */
  private void config(RelativeLayout.LayoutParams lp, int position) {
    // Example: position 6 gives flag 2 and a left margin of two _1dp; positions 0, 4 and 8 get no
    // margin.
    int flag = position % 4;
    if (flag == 1) {
      lp.setMargins(_1dp, 0, 0, 0);
    } else if (flag == 2) {
      lp.setMargins(_1dp * 2, 0, 0, 0);
    } else if (flag == 3) {
      lp.setMargins(_1dp * 3, 0, 0, 0);
    }
  }

  @Override
  public int getItemCount() {
    return mImages.size();
  }

  // 给外部Adapter提供获取此Adapter的Item的数据
  public PhotoImage getItem(int position) {
    return mImages.get(position);
  }

  // 保存ImageView的宽和高数值的封装对象.
  public void setImageTargetSize(int targetSize) {
    // Must be called before binding; until then cells are 0 by 0 and images are requested at size
    // 0.
    ivItemSpec = targetSize;
    mPoint.set(targetSize, targetSize);
  }

  public void set_1dp(int dp1) {
    _1dp = dp1;
  }

  public void hideSelector() {
    hideSelector = true;
  }

  /**
   * Empties the list in place, so a list handed to setData is emptied for its owner too; there is
   * no notify call.
   */
  public void clear() {
    if (mImages != null)
      mImages.clear();
  }

}
