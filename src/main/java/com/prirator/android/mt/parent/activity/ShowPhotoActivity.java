/*
 * Shows local images full screen in a swipeable pager, with a page counter of the form "current /
 * total". `initData` reads a `SerializableMap` of `ReplyFile` values from the "replyfile" extra,
 * collects their file paths, and builds an adapter that inflates one zoomable page per path on
 * demand. The "picId" extra picks the starting page, the page listener keeps the counter up to
 * date, and tapping a photo closes the screen.
 */
package com.prirator.android.mt.parent.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.model.ReplyFile;
import com.prirator.android.mt.parent.util.ImgLoaderUtil;
import com.prirator.android.mt.parent.util.SerializableMap;
import com.prirator.android.mt.parent.view.ViewPagerFixed;
import com.prirator.android.mt.parent.view.overscroll.OverScrollDecoratorHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 展示图片
 *
 */
public class ShowPhotoActivity extends AbstractBaseActivity {

    /**
     * Shows a 1-based page number, while the pager positions behind it are 0-based.
     */
    private TextView currentPage; //当前第几页
    private TextView totalPage; //总页数



    private LinearLayout mPageLl;  //多张图时的显示

    ViewPagerFixed vp_show;
    /**
     * Filled once in `initData` and read by the adapter, so the page count and order come from
     * this list.
     */
    List<String> paths = null;

    /**
     * The 0-based index of the page shown first.
     */
    int picId = 0;


    @Override
    public void createInit(Bundle savedInstanceState) {

        setContentView(R.layout.activity_showphoto);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        currentPage = (TextView) findViewById(R.id.currentPage);
        totalPage = (TextView) findViewById(R.id.totalPage);
        vp_show = (ViewPagerFixed) findViewById(R.id.vp_show);

        mPageLl = (LinearLayout) findViewById(R.id.page_ll);

        initData();
        vp_show.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pager positions start at 0, so position 2 is shown as "3".
                currentPage.setText(position + 1 + "");
            }
        });
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        paths = new ArrayList<String>();
        if (bundle != null) {
            SerializableMap sMap = (SerializableMap) bundle.getParcelable("replyfile");

            // With at most one picture the page counter is hidden, since there is nothing to page
            // through.
            if (sMap != null && sMap.getMap().size() <= 1) {
                mPageLl.setVisibility(View.GONE);
            }

            try {
                // "picId" arrives as a string; for example "2" gives picId 2 and the label "3". If
                // it is missing or not a number, picId becomes 0 and the label keeps its layout
                // text.
                picId = Integer.parseInt(bundle.getString("picId"));
                currentPage.setText((picId + 1) + "");
            } catch (Exception e) {
                picId = 0;
            }

            try {

                // If the "replyfile" extra was absent, the exception is caught below and `paths`
                // stays empty, so the pager gets zero pages.
                Map<Object, Object> map = sMap.getMap();

                Set<Object> key = map.keySet();
                Iterator<Object> it = key.iterator();

                // Pages follow the map's key iteration order, which depends on the map type stored
                // inside `SerializableMap`.
                while (it.hasNext()) { // 遍历map
                    Object o = it.next();
                    ReplyFile replyFile = (ReplyFile) map.get(o);
					String path = replyFile.getFilePath();
					paths.add(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            totalPage.setText(paths.size() + "");

            // `instantiateItem` returns the page view itself as the key object, which is why
            // `isViewFromObject` only needs an identity check and `destroyItem` can remove it
            // directly.
            PagerAdapter adapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    return paths.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public View instantiateItem(ViewGroup container, int position) {
                    View photoItem = LayoutInflater.from(ShowPhotoActivity.this).inflate(R.layout.item_pre_photo_view, container, false);
                    final ProgressBar progressBar = (ProgressBar) photoItem.findViewById(R.id.progressbar);
                    final PhotoView view = (PhotoView) photoItem.findViewById(R.id.photoview);
                    // Tapping anywhere on the photo closes the viewer.
                    view.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                        @Override
                        public void onPhotoTap(View view, float x, float y) {
                            finish();
                        }
                    });
                    String imgUrl = paths.get(position);

                    // Loads the file path with a loading placeholder and an error image, decoding
                    // at full ARGB_8888 colour with exact scaling.
                    ImgLoaderUtil.loadLocalImg(imgUrl,
                            R.drawable.common_icon_pic_loading,
                            R.drawable.common_pic_error,
                            view,
                            Bitmap.Config.ARGB_8888,
                            ImageScaleType.EXACTLY,
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                                    // Once the bitmap has loaded, the photo view is stretched to
                                    // fill its page and the spinner is hidden.
                                    ViewGroup.LayoutParams params = v.getLayoutParams();
                                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    v.setLayoutParams(params);
                                    progressBar.setVisibility(View.GONE);
                                    super.onLoadingComplete(imageUri, v, loadedImage);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                                    // On failure only the spinner is hidden; the error image given
                                    // to the loader is left to be shown.
                                    progressBar.setVisibility(View.GONE);
                                    super.onLoadingFailed(imageUri, v, failReason);
                                }
                            }
                    );
                    container.addView(photoItem);
                    return photoItem;
                }
            };
            vp_show.setAdapter(adapter);
            // Called after the adapter is set so the index can take effect; ViewPager clamps it to
            // the range 0 to count−1.
            vp_show.setCurrentItem(picId);

            //给原先Viewpager 实现一个拖动后抬手弹回的效果。。
            OverScrollDecoratorHelper.setUpOverScroll(vp_show);
    }

    }

    @Override
    public String getName() {
        return "其他";
    }
}
