package com.prirator.android.lib.page;

/**
 * What a page supplies to its base class: its layout, and the set-up run once the view exists.
 */
public interface AppPageInit {

    int getLayoutId();

    void initData();
}
