/*
 * Source of a wheel's items, read by position from 0 to getItemsCount() - 1.
 */
package com.prirator.android.mt.parent.view.pickerview.adapter;

/**
 * 滚轮的数据源
 */
public interface WheelAdapter<T> {

    int getItemsCount();

    /**
     * @param index 0到getItemsCount()-1
     */
    T getItem(int index);

    /**
     * 条目的下标
     */
    int indexOf(T o);
}
