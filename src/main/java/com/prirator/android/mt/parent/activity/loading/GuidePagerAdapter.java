/*
 * Pager adapter over a fixed list of ready-made page views. Each page object is the View itself:
 * it is added to the pager when instantiated and removed when destroyed.
 */
package com.prirator.android.mt.parent.activity.loading;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页的ViewPager适配器，每页是一个已经填充好的View
 */
public class GuidePagerAdapter extends PagerAdapter {

    private final List<View> mViews;

    public GuidePagerAdapter(List<View> views) {
        this.mViews = views;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the view itself as the page object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // A page view can only have one parent; it is detached first if a previous pass left it attached.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in mViews and is added again when the page returns.
        container.removeView((View) object);
    }
}
