/*
 * Shows a list of photos as swipeable, zoomable full-screen pages, each taken from a string that
 * is either a web address or a local file path. The pager asks for a page, and instantiateItem
 * inflates it, wires the tap listeners, then binds the image through initData using the shared
 * Glide RequestManager. getCount and initData both read the same list, so a position always refers
 * to the current list contents. Any tap on a page calls close on the browser view passed in.
 */
package com.prirator.android.mt.parent.activity.myalbum.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.biz.myalbum.ILocalPhotoBrowserView;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * @Description 相册大图预览适配器
 */

public class LocalPhotoAdapter extends PagerAdapter implements PhotoViewAttacher.OnPhotoTapListener {

    /** 应用上下文 **/
    private Context mContext;

    /** 本地相册集 **/
    private List<String> mFiles;

    /** Glide **/
    private RequestManager mGlide;


    /**
     * Browser view that is told to close when a page is tapped.
     */
    private ILocalPhotoBrowserView mvpView;


    /**
     * The list is kept as passed in, not copied, so getCount and page binding see whatever it
     * holds at the time they run.
     */
    public LocalPhotoAdapter(Context context, List<String> files, RequestManager glide,
                             ILocalPhotoBrowserView  view){
        this.mContext = context;
        this.mFiles = files;
        this.mGlide = glide;
        this.mvpView = view;

    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view that instantiateItem returned, so the cast holds and removing it
        // detaches that page.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_local_photo, container, false);

        /** 找到控件{@PhotoView} **/
        PhotoView photoView = (PhotoView) view.findViewById(R.id.local_photo_pv);
        // A tap on the drawn image and a tap elsewhere on the page both lead to mvpView.close().
        photoView.setOnPhotoTapListener(this);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                mvpView.close();
            }
        });

        initData(photoView, position);
        // The page must be added to the container and returned as its key, which isViewFromObject
        // compares by identity.
        container.addView(view);
        return view;
    }

    /**
     * @Description 设置数据
     * @param photoView
     * @param position
     */
    private void initData(PhotoView photoView, int position) {
        String file = mFiles.get(position);

        Uri uri;
        if(file.startsWith("http")) {
            uri = Uri.parse(file);
        } else {
            uri = Uri.fromFile(new File(file));
        }

        // SOURCE keeps the original image data in the disk cache, and fitCenter scales the whole
        // image to fit inside the view.
        mGlide.load(uri).diskCacheStrategy(DiskCacheStrategy.SOURCE).fitCenter().into(photoView);
    }


    /** {@PhotoView} 点击回调 **/
    @Override
    public void onPhotoTap(View view, float x, float y) {
        mvpView.close();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
