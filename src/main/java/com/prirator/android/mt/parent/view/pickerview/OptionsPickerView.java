/*
 * Up to three linked selection wheels. setPicker stores the three data levels, fills the first
 * wheel, hides wheels whose level is null and loads the second and third wheels from index 0. With
 * linkage on, selection listeners refill level two from the first wheel's index and level three
 * from the first two indices. Without linkage, levels two and three always use their first list.
 * On confirm, onSubmit reports the current indices, with 0 for absent levels.
 */
package com.prirator.android.mt.parent.view.pickerview;

import android.content.Context;
import android.view.View;

import com.prirator.android.mt.parent.view.pickerview.adapter.ArrayWheelAdapter;
import com.prirator.android.mt.parent.view.pickerview.lib.WheelView;

import java.util.ArrayList;

/**
 * 条件选择器：一到三级滚轮。联动时第二级随第一级、第三级随第二级变化。
 */
public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        /**
         * 点"确定"时三级的选中下标（没有的级别为0）
         */
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final WheelView wvOption1;
    private final WheelView wvOption2;
    private final WheelView wvOption3;

    private ArrayList<T> mOptions1Items;
    private ArrayList<ArrayList<T>> mOptions2Items;
    private ArrayList<ArrayList<ArrayList<T>>> mOptions3Items;
    private boolean linkage;

    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPickerView(Context context) {
        super(context);
        // All three wheels are always added; setPicker hides the ones without data.
        wvOption1 = addWheel();
        wvOption2 = addWheel();
        wvOption3 = addWheel();
    }

    /**
     * @param options1Items 第一级
     * @param options2Items 第二级；联动时每个第一级条目对应一个列表，否则只用第一个列表；null表示没有
     * @param options3Items 第三级，同上
     * @param linkage       是否联动
     */
    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
                          ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
        this.mOptions1Items = options1Items;
        this.mOptions2Items = options2Items;
        this.mOptions3Items = options3Items;
        this.linkage = linkage;

        wvOption1.setAdapter(new ArrayWheelAdapter<T>(options1Items));
        wvOption1.setCurrentItem(0);
        wvOption2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        wvOption3.setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        // Fills levels two and three for the first entry before any wheel has moved.
        updateOption2(0);
        updateOption3(0, 0);

        if (linkage) {
            wvOption1.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    updateOption2(index);
                    // Reads wheel two's index after it got its new adapter, so level three matches
                    // the refreshed second level.
                    updateOption3(index, wvOption2.getCurrentItem());
                }
            });
            wvOption2.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    updateOption3(wvOption1.getCurrentItem(), index);
                }
            });
        } else {
            // Clears listeners left by an earlier linked setPicker call on this dialog.
            wvOption1.setOnItemSelectedListener(null);
            wvOption2.setOnItemSelectedListener(null);
        }
    }

    private void updateOption2(int option1) {
        if (mOptions2Items == null || mOptions2Items.isEmpty()) {
            return;
        }
        // Without linkage the first list is used whatever wheel one shows; with linkage, option1 =
        // 2 picks mOptions2Items.get(2).
        int index = linkage ? option1 : 0;
        // An index past the end of the list leaves the wheel's adapter unchanged.
        if (index < mOptions2Items.size()) {
            wvOption2.setAdapter(new ArrayWheelAdapter<T>(mOptions2Items.get(index)));
        }
    }

    private void updateOption3(int option1, int option2) {
        if (mOptions3Items == null || mOptions3Items.isEmpty()) {
            return;
        }
        int index = linkage ? option1 : 0;
        if (index < mOptions3Items.size()) {
            ArrayList<ArrayList<T>> level3 = mOptions3Items.get(index);
            int index2 = linkage ? option2 : 0;
            // Example with linkage: option1 2 and option2 1 use mOptions3Items.get(2).get(1); a
            // null or too-short inner list keeps the current adapter.
            if (level3 != null && index2 < level3.size()) {
                wvOption3.setAdapter(new ArrayWheelAdapter<T>(level3.get(index2)));
            }
        }
    }

    /**
     * 各级是否循环滚动
     */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        wvOption1.setCyclic(cyclic1);
        wvOption2.setCyclic(cyclic2);
        wvOption3.setCyclic(cyclic3);
    }

    /**
     * 默认选中项；超出范围时取最后一项
     */
    public void setSelectOptions(int option1, int option2, int option3) {
        wvOption1.setCurrentItem(option1);
        // Reads back the wheel's index rather than using option1, so the dependent levels follow
        // the index the wheel actually took.
        updateOption2(wvOption1.getCurrentItem());
        wvOption2.setCurrentItem(option2);
        updateOption3(wvOption1.getCurrentItem(), wvOption2.getCurrentItem());
        wvOption3.setCurrentItem(option3);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.optionsSelectListener = listener;
    }

    @Override
    protected void onSubmit() {
        if (optionsSelectListener != null) {
            // A level passed as null reports 0 even though its wheel still has an index.
            int option2 = mOptions2Items == null ? 0 : wvOption2.getCurrentItem();
            int option3 = mOptions3Items == null ? 0 : wvOption3.getCurrentItem();
            optionsSelectListener.onOptionsSelect(wvOption1.getCurrentItem(), option2, option3);
        }
    }
}
