/*
 * Holds TabLayoutItem children and keeps one of them selected, forwarding the chosen index to its
 * Listener. When attached to a window, it numbers its tab items and routes each item's selection
 * back to setSelectItem. It then selects index 2 and applies any badge counts that setEdge queued
 * before attachment.
 */
package com.prirator.android.mt.parent.view.tab;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.prirator.android.mt.parent.function.edge.EdgeNum;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 自定义TabLayout容器
 */
public class TabLayoutView extends LinearLayout {

    private Listener listener;
    private List<TabLayoutItem> views; // 子View，TabLayoutItem列表
    /**
     * Stays -1 until onAttachedToWindow runs; setEdge uses this to decide whether to queue a
     * badge.
     */
    private int childCount = -1; // 子View的数量
    private ArrayList<EdgeNum> countMap; // 保存子view的角标数字的列表
    private int mCurrentIndex = -1; // 当前选中的item的index值

    public TabLayoutView(Context context) {
        super(context);
    }

    public TabLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public TabLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Desc 计算子view的数量，将子view保存到views当中
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only TabLayoutItem children are counted and indexed, so other children do not shift the
        // tab indices.
        childCount = 0;
        final int count = getChildCount();
        if (count > 0) {
            views = new ArrayList<TabLayoutItem>();
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof TabLayoutItem) {
                childCount++;
                TabLayoutItem tabItem = (TabLayoutItem) child;
                tabItem.setIndex(childCount - 1);
                tabItem.setListener(new TabLayoutItem.TabItemListener() {
                    @Override
                    public void onItemSelect(int index) {
                        setSelectItem(index);
                    }
                });
                views.add(tabItem);
            }
        }
        // Index 2 is selected by default. With fewer than three tab items, setSelectItem returns
        // at its range check and no tab is shown selected.
        setSelectItem(2);
        mCurrentIndex = 2;
        setEdgeCache();
    }

    public void setSelectItem(int index) {
        if (index >= childCount) {
            return;
        }
        if (mCurrentIndex == index) {
            return;
        }
        // Updated before onSelect runs, because onSelect calls back into this method through the
        // item listener, and the same-index check above must stop that re-entry.
        this.mCurrentIndex = index;
        for (TabLayoutItem tabItem : views) {
            tabItem.onUnSelect();
        }
        TabLayoutItem checked = views.get(index);
        checked.onSelect();

        if (listener != null) {
            listener.onItemSelect(index);
        }
    }

    public void setEdge(EdgeNum edgeNum) {
        if (edgeNum == null) {
            return;
        }
        // Indices 4 and above are ignored. Before attachment childCount is still -1, so the badge
        // is queued in countMap and replayed later by setEdgeCache.
        if (edgeNum.getIndex() >= 4) {
            return;
        }
        if (childCount == -1) {
            if (countMap == null)
                countMap = new ArrayList<>();
            countMap.add(edgeNum);
            return;
        }
        TabLayoutItem tabItem = views.get(edgeNum.getIndex());
        if (tabItem != null) {
            tabItem.setEdge(edgeNum.getNum(), edgeNum.isNumtip());
        }
    }

    private void setEdgeCache() {
        if (countMap != null) {
            for (EdgeNum item : countMap) {
                setEdge(item);
            }
            // Cleared after replay so queued badges are applied once; later setEdge calls go
            // straight to the items.
            countMap = null;
        }
    }

    public interface Listener {
        void onItemSelect(int index);
    }
}
