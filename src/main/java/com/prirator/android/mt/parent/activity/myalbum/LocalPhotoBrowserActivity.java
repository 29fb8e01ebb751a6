/*
 * Shows local picture paths in a ViewPager, opening at the requested path and keeping an
 * "index/total" label in step with the selected page. onCreate reads the path list, using an empty
 * list when none is given, and the current path. showPhotos then installs the adapter and the page
 * listener, and each onPageSelected redraws the label. close, the view callback handed to the
 * adapter, finishes the activity.
 */
package com.prirator.android.mt.parent.activity.myalbum;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.myalbum.adapter.LocalPhotoAdapter;
import com.prirator.android.mt.parent.biz.myalbum.ILocalPhotoBrowserView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Full-screen pager over local pictures (extra EXTRA_FILES: the paths, EXTRA_CURRENT: the one to
 * open at). A tap on a picture closes it.
 */
public class LocalPhotoBrowserActivity extends Activity implements ILocalPhotoBrowserView,
        ViewPager.OnPageChangeListener {

    public static final String EXTRA_FILES = "local_photo_files_path";

    public static final String EXTRA_CURRENT = "local_photo_current_file_path";

    private ViewPager mViewPager;
    private TextView mIndexTv;
    private List<String> mFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_browser);
        mViewPager = (ViewPager) findViewById(R.id.photo_browser_vp);
        mIndexTv = (TextView) findViewById(R.id.photo_browser_index_tv);

        ArrayList<String> files = getIntent().getStringArrayListExtra(EXTRA_FILES);
        mFiles = files == null ? new ArrayList<String>() : files;
        String current = getIntent().getStringExtra(EXTRA_CURRENT);
        // indexOf gives -1 for a current path that is missing or null, and max turns that into 0,
        // so the pager opens at the first picture. When a path appears twice, the first match is
        // used.
        showPhotos(mFiles, Math.max(mFiles.indexOf(current), 0));
    }

    private void showPhotos(List<String> files, int position) {
        mViewPager.setAdapter(new LocalPhotoAdapter(this, files, Glide.with(this), this));
        mViewPager.addOnPageChangeListener(this);
        // false jumps straight to the page with no scroll animation. The label is then set
        // directly rather than left to the listener.
        mViewPager.setCurrentItem(position, false);
        showIndex(position);
    }

    private void showIndex(int position) {
        // The label counts from one: position 0 of 5 pictures shows "1/5".
        mIndexTv.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, mFiles.size()));
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        showIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
