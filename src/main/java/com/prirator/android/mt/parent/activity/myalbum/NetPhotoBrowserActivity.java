/*
 * Turns picture ids from the intent into download URLs and shows them in a ViewPager, with an
 * optional "index/total" label. onCreate walks the id list once. It notes the position of the
 * current id and builds mUrls through toUrl, or through toOriginalUrl when a full-size list of the
 * same length is supplied. The source value chooses between the course-resource formatters and the
 * general image download address. Ids that already start with "http" pass through unchanged.
 */
package com.prirator.android.mt.parent.activity.myalbum;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.myalbum.adapter.LocalPhotoAdapter;
import com.prirator.android.mt.parent.biz.myalbum.ILocalPhotoBrowserView;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.course.CourseResUrlFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Full-screen pager over server pictures. Extras (Constants): NET_PHOTO_FILES_KEY the file ids
 * (or full URLs), NET_PHOTO_CURRENT_FILE_KEY the one to open at, NET_ORIGINAL_PHOTO_FILES_KEY the
 * full-size ids in the same order (shown instead when given), NET_PHOTO_SOURCE where the ids come
 * from (2 course resources and dynamics, 3 class exercises, otherwise notice/homework/sign-up
 * images), NET_PHOTO_SHOW_TYPE 1 shows the "index/total" line.
 */
public class NetPhotoBrowserActivity extends Activity implements ILocalPhotoBrowserView,
        ViewPager.OnPageChangeListener {

    private static final int SOURCE_COURSE = 2;
    private static final int SOURCE_PRACTICE = 3;
    private static final int SHOW_INDEX = 1;

    private ViewPager mViewPager;
    private TextView mIndexTv;
    private List<String> mUrls = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_browser);
        mViewPager = (ViewPager) findViewById(R.id.photo_browser_vp);
        mIndexTv = (TextView) findViewById(R.id.photo_browser_index_tv);

        // Missing extras become an empty Bundle, so every lookup below falls back to null or 0 and
        // the pager opens with no pictures.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        ArrayList<String> ids = extras.getStringArrayList(Constants.NET_PHOTO_FILES_KEY);
        ArrayList<String> originals = extras.getStringArrayList(Constants.NET_ORIGINAL_PHOTO_FILES_KEY);
        String current = extras.getString(Constants.NET_PHOTO_CURRENT_FILE_KEY);
        int source = extras.getInt(Constants.NET_PHOTO_SOURCE, 0);
        boolean showIndex = extras.getInt(Constants.NET_PHOTO_SHOW_TYPE, 0) == SHOW_INDEX;

        int position = 0;
        if (ids != null) {
            // Full-size ids are used only when both lists have the same length, so index i names
            // the same picture in each; otherwise the URLs come from the regular ids.
            boolean useOriginals = originals != null && originals.size() == ids.size();
            for (int i = 0; i < ids.size(); i++) {
                String id = ids.get(i);
                // The position is found among the regular ids even when full-size URLs are shown.
                // If the current id repeats, the last match wins, and if it never matches, the
                // pager opens at 0.
                if (id != null && id.equals(current)) {
                    position = i;
                }
                mUrls.add(useOriginals ? toOriginalUrl(originals.get(i), source) : toUrl(id, source));
            }
        }
        mViewPager.setAdapter(new LocalPhotoAdapter(this, mUrls, Glide.with(this), this));
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(position, false);
        // The label text is still kept up to date while it is hidden.
        mIndexTv.setVisibility(showIndex ? View.VISIBLE : View.GONE);
        showIndex(position);
    }

    /**
     * The download address of a picture id.
     */
    static String toUrl(String id, int source) {
        // null maps to an empty string. Anything starting with "http" counts as a full address and
        // is returned as it is.
        if (id == null || id.startsWith("http")) {
            return id == null ? "" : id;
        }
        switch (source) {
            case SOURCE_COURSE:
                return CourseResUrlFormatter.format(id);
            case SOURCE_PRACTICE:
                return CourseResUrlFormatter.formatCoursePra(id);
            default:
                // Any other source joins the configured image download base and the id with a
                // slash.
                return APPConfiguration.getDownloadImgURL() + "/" + id;
        }
    }

    private static String toOriginalUrl(String id, int source) {
        // Only course pictures have a separate raw-image address. Every other case, including null
        // ids and full addresses, falls back to toUrl.
        if (id == null || id.startsWith("http") || source != SOURCE_COURSE) {
            return toUrl(id, source);
        }
        return CourseResUrlFormatter.formatRawImage(id);
    }

    private void showIndex(int position) {
        // The label counts from one, so position 2 of 4 shows "3/4".
        mIndexTv.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, mUrls.size()));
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
