/*
 * Evenly spaced integers computed from the index rather than stored; the arguments are clamped so
 * there is always at least one item.
 */
package com.prirator.android.mt.parent.view.pickerview.adapter;

/**
 * 数字滚轮：min到max（含两端），每隔step一项
 */
public class NumericWheelAdapter implements WheelAdapter<Integer> {

    private final int minValue;
    private final int maxValue;
    private final int step;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, 1);
    }

    public NumericWheelAdapter(int minValue, int maxValue, int step) {
        this.minValue = minValue;
        // A max below min leaves the single item min.
        this.maxValue = Math.max(minValue, maxValue);
        this.step = step < 1 ? 1 : step;
    }

    @Override
    public int getItemsCount() {
        // Integer division drops a partial last step: 0..59 with step 15 gives 59 / 15 + 1 = 4
        // items, namely 0, 15, 30 and 45.
        return (maxValue - minValue) / step + 1;
    }

    @Override
    public Integer getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return minValue + index * step;
        }
        // Out-of-range indexes return minValue instead of failing.
        return minValue;
    }

    /**
     * 不在序列上的值取它前面最近的一项
     */
    @Override
    public int indexOf(Integer value) {
        if (value == null) {
            return 0;
        }
        int index = (value - minValue) / step;
        // Division truncates and the result is clamped, so 37 with step 15 from 0 gives 2, which
        // is item 30. Values outside the list map to the first or last item.
        return Math.max(0, Math.min(getItemsCount() - 1, index));
    }
}
