/*
 * Wheel adapter over a list given by the caller and read by index; a null list acts as an empty
 * one.
 */
package com.prirator.android.mt.parent.view.pickerview.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 以列表为数据的滚轮适配器
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        // An index outside the list gives null instead of an exception, and WheelView draws null
        // as empty text.
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    @Override
    public int indexOf(T o) {
        return items.indexOf(o);
    }
}
