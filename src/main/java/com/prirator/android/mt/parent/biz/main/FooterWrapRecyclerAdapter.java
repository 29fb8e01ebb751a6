/*
 * Wraps a data adapter and appends footer views after its items, presenting both to a RecyclerView
 * as one list. Data items keep their own positions, so the observer registered on the inner
 * adapter forwards its notifications to the wrapper with the same positions. View types are split
 * into ranges: a footer gets FOOTERS_START plus its index, and each inner adapter class gets its
 * own block of 100 types starting at ITEMS_START. These ranges let onCreateViewHolder tell footers
 * from data and strip the offset before delegating.
 */
package com.prirator.android.mt.parent.biz.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于支持footerview。。。
 */
public class FooterWrapRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            FooterWrapRecyclerAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            FooterWrapRecyclerAdapter.this.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            FooterWrapRecyclerAdapter.this.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            FooterWrapRecyclerAdapter.this.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            FooterWrapRecyclerAdapter.this.notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            // Notifies a change over the whole span covered by the source and target ranges,
            // not a move.
            FooterWrapRecyclerAdapter.this.notifyItemRangeChanged(Math.min(fromPosition, toPosition),
                    Math.abs(fromPosition - toPosition) + itemCount);
        }
    };

    private static final int HEADERS_START = Integer.MIN_VALUE;
    private static final int FOOTERS_START = Integer.MIN_VALUE + 10;
    private static final int ITEMS_START = Integer.MIN_VALUE + 20;

    private List<View> mFooterViews = new ArrayList<>();
    private Map<Class, Integer> mItemTypesOffset = new HashMap<>();
    private static final int ADAPTER_MAX_TYPES = 100;

    /**
     * Announces removal of the old items, swaps the adapter, then announces the new items as
     * inserted at 0; setDataAdapter alone sends no such notifications.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            this.notifyItemRangeRemoved(0, mAdapter.getItemCount());
        }
        this.setDataAdapter(adapter);
        this.notifyItemRangeInserted(0, mAdapter.getItemCount());
    }

    public FooterWrapRecyclerAdapter(RecyclerView.Adapter adapter) {
        setDataAdapter(adapter);
    }

    public void setDataAdapter(RecyclerView.Adapter adapter) {
        // Unregisters from the old adapter so its changes no longer reach this wrapper.
        if (this.mAdapter != null) {
            this.mAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        this.mAdapter = adapter;
        Class adapterClass = this.mAdapter.getClass();
        // An adapter class keeps the offset it got the first time it was set, so switching back to
        // an earlier class reuses its type range.
        if (!mItemTypesOffset.containsKey(adapterClass)) {
            putAdapterTypeOffset(adapterClass);
        }
        this.mAdapter.registerAdapterDataObserver(mDataObserver);
    }

    @Override
    public int getItemViewType(int position) {
        int dataItemCount = mAdapter.getItemCount();
        if (position < dataItemCount) {
            return getAdapterTypeOffset() + mAdapter.getItemViewType(position);
        } else {
            // Footer types count from FOOTERS_START: with 5 data items, position 6 becomes
            // FOOTERS_START + 1, the second footer view.
            return position + FOOTERS_START - dataItemCount;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Footer types lie below FOOTERS_START + footer count, and anything at or above that is a
        // data type. Footer and item ranges stay apart only while there are at most ten footers,
        // since ITEMS_START is FOOTERS_START + 10.
        if (viewType < getFooterCount() + FOOTERS_START) {
            return new StaticViewHolder(mFooterViews.get(viewType - FOOTERS_START));
        } else {
            return mAdapter.onCreateViewHolder(parent, viewType - getAdapterTypeOffset());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= 0 && position < mAdapter.getItemCount()) {
            // Footer holders wrap fixed views and are not bound; only positions inside the data
            // range are passed on.
            mAdapter.onBindViewHolder(holder, position);
        }
    }

    /**
     * Adds to the end without sending any change notification.
     */
    public void addFooterView(View footerView) {
        this.mFooterViews.add(footerView);
    }

    @Override
    public int getItemCount() {
        return getFooterCount() + mAdapter.getItemCount();
    }

    private void putAdapterTypeOffset(Class adapterType) {
        // The nth class registered, counting from 0, gets ITEMS_START + n * 100, so the second
        // class's type 3 becomes ITEMS_START + 103. Types stay separate only while each adapter
        // returns types from 0 to 99.
        mItemTypesOffset.put(adapterType, mItemTypesOffset.size() * ADAPTER_MAX_TYPES + ITEMS_START);
    }

    private int getAdapterTypeOffset() {
        // Unboxing assumes setDataAdapter has already stored an offset for the current adapter's
        // class.
        Integer offset = mItemTypesOffset.get(mAdapter.getClass());
        return offset;
    }

    private static class StaticViewHolder extends RecyclerView.ViewHolder {
        public StaticViewHolder(View itemView) {
            super(itemView);
        }
    }

    public int getFooterCount() {
        return mFooterViews.size();
    }
}
