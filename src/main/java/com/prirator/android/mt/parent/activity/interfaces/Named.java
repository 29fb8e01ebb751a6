package com.prirator.android.mt.parent.activity.interfaces;

/**
 * 
 * 描述 Activity需要实现的方法
 * 
 */
public interface Named {

    /**
     * Activity的名字 需要重写
     * 
     * @return Activity的名字
     */
    public String getName();
}
