/*
 * Lists image folders, each row showing the folder's first image as an icon, the folder name and
 * its image count. Rows reuse views through a holder kept in the row view's tag. Each bind tags
 * the icon with its image path, starts an async load at a fixed 56 dp size, and reloads the image
 * if the image view reports a recycled bitmap. A one-shot pre-draw check then lets an overlong
 * name shrink so the count stays visible.
 */
package com.prirator.android.mt.parent.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.model.PhotoFolder;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.NativeImageLoader;
import com.prirator.android.mt.parent.view.AvoidBitmapRecycledImageView;
import com.prirator.android.mt.parent.view.TextViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图库目录列表适配器
 */
public class PhotoFolderAdapter extends BaseAdapter {

  private List<PhotoFolder> mList = new ArrayList<PhotoFolder>();
  LayoutInflater inflater = null;
  Context context;

  /**
   * Target decode size, 56 dp square in pixels, shared by every icon load.
   */
  private Point mPoint;

  public PhotoFolderAdapter(Context context, List<PhotoFolder> list) {
    super();
    this.mList = list;
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    int dp56 = (int) ActivityUtil.dip2px(context, 56f);
    mPoint = new Point(dp56, dp56);
  }

  /**
   * Swaps in the new list and refreshes the list view right away.
   */
  public void resetData(List<PhotoFolder> list) {
    mList = list;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return this.mList.size();
  }

  @Override
  public Object getItem(int position) {
    return this.mList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so ids do not stay stable across data changes.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    // First use inflates the row and stores the holder in the view's tag; a reused view hands back
    // that holder.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_photofolder, parent, false);
      holder = new ViewHolder();
      holder.iv_folder_icon = (AvoidBitmapRecycledImageView) convertView.findViewById(R.id.iv_folder_icon);
      holder.tv_folder_name = (TextView) convertView.findViewById(R.id.tv_folder_name);
      holder.tv_folder_count = (TextView) convertView.findViewById(R.id.tv_folder_count);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    initData(holder, position);
    return convertView;
  }

  private void initData(final ViewHolder holder, final int position) {
    // iv_folder_icon 的 tag 记录当前 Item 的图片 uri，
    // 异步加载回调时用于判断 ImageView 是否仍与该 Item 匹配

    // 初始化图片的显示
    String uri = mList.get(position).getFirstImagePath();
    holder.iv_folder_icon.setTag(uri);
    asyncLoadImage(uri, holder.iv_folder_icon);

    // 处理图片加载后被回收的复原问题
    holder.iv_folder_icon.setOnUsedRecycledBitmapListener(new AvoidBitmapRecycledImageView.OnUsedRecycledBitmapListener() {
      // The listener is replaced on each bind and reloads into whichever view it is given, using
      // the uri it reports.
      @Override
      public void OnUsedRecycledBitmap(String uri, AvoidBitmapRecycledImageView imageView) {
        // 重新为当前显示的ImageView 加载图片
        asyncLoadImage(uri, imageView);
      }

    });

    String name = mList.get(position).getBucketName();
    int l = mList.get(position).getCount();
    holder.tv_folder_name.setText(name);
    // The folder_pic_count string is a format that takes the count as its argument.
    holder.tv_folder_count.setText(String.format(context.getString(R.string.folder_pic_count), l));

    // 目录名称过长时压缩名称，保证数量能够显示
    ViewTreeObserver vto = holder.tv_folder_name.getViewTreeObserver();
    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        // The listener removes itself first, so the width check runs once per bind, before that
        // frame draws.
        holder.tv_folder_name.getViewTreeObserver().removeOnPreDrawListener(this);
        if (TextViewUtil.getTextWidth(holder.tv_folder_name) > holder.tv_folder_name.getMeasuredWidth()) {
          // When the text is wider than the view, the name gets weight 1 and so takes only the
          // space left after the count.
          holder.tv_folder_name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
          holder.tv_folder_count.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
        } else {
          holder.tv_folder_name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
          holder.tv_folder_count.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Returning true lets the current frame draw.
        return true;
      }
    });
  }

  private void asyncLoadImage(final String uri, final AvoidBitmapRecycledImageView iv_folder_icon) {
    // 立即设置已缓存的图片或默认图片，加载完成后再回调显示

    Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(uri, mPoint, new NativeImageLoader.NativeImageCallBack() {
      @Override
      public void onImageLoad(Bitmap bitmap, String path) {
        // A null bitmap changes nothing here, so a failed load keeps the loading placeholder. A
        // path that no longer matches the tag means the view was rebound, and the result is
        // dropped.
        if (bitmap != null) {
          String bindUri = (String) iv_folder_icon.getTag();
          if (bindUri != null && bindUri.equals(path)) {
            iv_folder_icon.setImageBitmap(bitmap);
          }
        }
      }
    });
    if (bitmap != null) {
      iv_folder_icon.setImageBitmap(bitmap);
    } else {
      iv_folder_icon.setImageResource(R.drawable.common_pic_loading_big);
    }
  }

  public class ViewHolder {
    AvoidBitmapRecycledImageView iv_folder_icon;
    TextView tv_folder_name;
    TextView tv_folder_count;
  }

  // observer 为空时不注销
  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    // DataSetObservable throws IllegalArgumentException for a null observer, so this guard makes a
    // null call do nothing.
    if (observer != null)
      super.unregisterDataSetObserver(observer);
  }

}
