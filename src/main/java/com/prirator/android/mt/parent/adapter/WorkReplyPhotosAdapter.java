/*
 * Backs a grid of photo thumbnails built from a list of ReplyFile, keeping only the TYPE_IMG
 * entries in a list of its own. Each cell loads its local image, and its place across the row
 * follows its position modulo three. Tapping a thumbnail opens ShowPhotoActivity with every kept
 * photo and the tapped index. The delete button does not remove anything itself: it puts the item
 * in the FocusTeachData singleton and posts WORKREPLY_FILE_DELETE on the EventBus, and a new list
 * comes back through resetData.
 */
package com.prirator.android.mt.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.ShowPhotoActivity;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.model.FocusTeachData;
import com.prirator.android.mt.parent.model.ReplyFile;
import com.prirator.android.mt.parent.util.ImgLoaderUtil;
import com.prirator.android.mt.parent.util.SerializableMap;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片缩略图适配器
 * 
 * */
public class WorkReplyPhotosAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Filled only by getPhotos, so it holds image files alone, in the order they were given.
     */
    private List<ReplyFile> mPhotos = new ArrayList<ReplyFile>();

    public WorkReplyPhotosAdapter(Context context, List<ReplyFile> photos) {
        this.mContext = context;
        getPhotos(photos);
    }

    public void resetData(List<ReplyFile> photos) {
        // getPhotos only appends, so the clear is what stops the old photos from staying in the
        // list.
        mPhotos.clear();
        getPhotos(photos);
        this.notifyDataSetChanged();

    }

    private void getPhotos(List<ReplyFile> photos) {
        // A null list adds nothing, leaving the adapter empty.
        if (photos != null) {
            for (ReplyFile file : photos) {
                if (file.getFileType() == ReplyFile.TYPE_IMG) {
                    mPhotos.add(file);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public ReplyFile getItem(int position) {
        return mPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports the same id of 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_workreply_photo, null);
            holder.ib_photo = (ImageView) convertView.findViewById(R.id.ib_photo);
            holder.ib_delete = (ImageButton) convertView.findViewById(R.id.ib_delete);
            holder.container = (LinearLayout) convertView.findViewById(R.id.rootLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Cells cycle left, center and right, so position 4 gives 4 % 3 = 1 and is centered.
        if (position % 3 == 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (position % 3 == 1) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (position % 3 == 2) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        holder.container.setLayoutParams(params);
        initData(position, holder.ib_photo, holder.ib_delete);
        return convertView;
    }

    static class ViewHolder {
        ImageView ib_photo;
        ImageButton ib_delete;
        LinearLayout container;// 间距控制
    }

    private void initData(final int position, ImageView ib_photo, ImageButton ib_delete) {
        // ARGB_4444 stores two bytes per pixel against four for ARGB_8888, halving the memory each
        // thumbnail uses.
        ImgLoaderUtil.loadLocalImgPostProcess(mPhotos.get(position).getFilePath(), ib_photo, Bitmap.Config.ARGB_4444);
        ib_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                SerializableMap serializableMap = new SerializableMap();
                // Keys run from 0 to size minus 1 in list order, so the picId string matches the
                // key of the tapped photo.
                Map<Object, Object> replyFiles = new HashMap<Object, Object>();
                for (int i = 0; i < mPhotos.size(); i++) {
                    replyFiles.put(i, mPhotos.get(i));
                }
                serializableMap.setMap(replyFiles);
                bundle.putParcelable("replyfile", serializableMap);
                bundle.putString("picId", String.valueOf(position));
                Intent intent = new Intent(mContext, ShowPhotoActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        ib_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position bound with this view, so the item handed over is the one shown
                // when the row was last bound.
                FocusTeachData.getInstance().set_Obj(getItem(position));
                EventBus.getDefault().post(Event.WORKREPLY_FILE_DELETE);
            }
        });
    }
}
