/*
 * Maps wheel positions onto consecutive integers from min to max, so the count is max minus min
 * plus one. indexOf reverses the mapping by subtracting min. With the defaults 0 and 9 there are
 * ten items.
 */
package com.prirator.android.mt.parent.view.pickerview.adapter;

public class LeaveNumericAdapter implements WheelAdapter {
    private int minValue;
    private int maxValue;

    public LeaveNumericAdapter() {
        this(0, 9);
    }

    public LeaveNumericAdapter(int min, int max) {
        this.minValue = min;
        this.maxValue = max;
    }

    public Object getItem(int index) {
        if ((index >= 0) && (index < getItemsCount()))
            return Integer.valueOf(this.minValue + index);
        // Positions outside the range yield 0 instead of throwing.
        return Integer.valueOf(0);
    }

    public int getItemsCount() {
        return this.maxValue - this.minValue + 1;
    }

    public int indexOf(Object object) {
        return ((Integer) object).intValue() - this.minValue;
    }
}
