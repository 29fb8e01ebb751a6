/*
 * Wraps another RecyclerView adapter and appends footer views after its items. Positions below the
 * wrapped count go to the wrapped adapter for type, id, creation and binding. Positions past that
 * count map to footer index position minus the count, which is encoded in the view type as an
 * offset from a large negative base. A ForwardingObserver registered in the constructor re-sends
 * the wrapped adapter's change events unchanged, which works because footers come after all
 * wrapped positions.
 */
package com.prirator.android.mt.parent.view.loadmore;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 包装一个RecyclerView.Adapter，在数据后面加上footer（如"加载更多"）。
 * 被包装的适配器发出的变更会转给RecyclerView。
 */
public class HeaderViewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View types of footers: FOOTER_VIEW_TYPE + footer index. */
    private static final int FOOTER_VIEW_TYPE = Integer.MIN_VALUE / 2;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter mWrappedAdapter;
    private final List<View> mFooterViews = new ArrayList<View>();

    @SuppressWarnings("rawtypes")
    public HeaderViewRecyclerAdapter(RecyclerView.Adapter adapter) {
        this.mWrappedAdapter = adapter;
        // The stable-ids setting mirrors the wrapped adapter; footers themselves return NO_ID.
        setHasStableIds(adapter.hasStableIds());
        // Wrapped changes reach RecyclerView only through this observer.
        adapter.registerAdapterDataObserver(new ForwardingObserver());
    }

    /**
     * 在末尾加一个footer
     */
    public void addFooterView(View footer) {
        // Null and already-added footers are ignored, so each footer view appears once and its
        // index stays fixed.
        if (footer == null || mFooterViews.contains(footer)) {
            return;
        }
        mFooterViews.add(footer);
        // The new footer goes after the wrapped items and the earlier footers: with 10 items, a
        // second footer lands at position 10 + 2 - 1 = 11.
        notifyItemInserted(getWrappedItemCount() + mFooterViews.size() - 1);
    }

    private int getWrappedItemCount() {
        return mWrappedAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return getWrappedItemCount() + mFooterViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int wrappedCount = getWrappedItemCount();
        if (position < wrappedCount) {
            return mWrappedAdapter.getItemViewType(position);
        }
        // Footer index 0 gets FOOTER_VIEW_TYPE, index 1 gets FOOTER_VIEW_TYPE + 1, and so on; the
        // base lies far below zero, away from small non-negative types.
        return FOOTER_VIEW_TYPE + (position - wrappedCount);
    }

    @Override
    public long getItemId(int position) {
        int wrappedCount = getWrappedItemCount();
        if (position < wrappedCount) {
            return mWrappedAdapter.getItemId(position);
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reverses the type encoding; any type outside the footer range goes to the wrapped
        // adapter.
        int footerIndex = viewType - FOOTER_VIEW_TYPE;
        if (footerIndex >= 0 && footerIndex < mFooterViews.size()) {
            View footer = mFooterViews.get(footerIndex);
            // A footer without layout params gets full width and wrapped height.
            if (footer.getLayoutParams() == null) {
                footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new FooterViewHolder(footer);
        }
        return mWrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders carry fixed views, so nothing is bound for positions past the wrapped
        // items.
        if (position < getWrappedItemCount()) {
            mWrappedAdapter.onBindViewHolder(holder, position);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Passes the wrapped adapter's changes on; its positions are ours since footers come last.
     */
    private class ForwardingObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Moves are forwarded one item at a time: moving 2 items from position 3 to 7 sends
            // 3→7 and then 4→8.
            for (int i = 0; i < itemCount; i++) {
                notifyItemMoved(fromPosition + i, toPosition + i);
            }
        }
    }
}
