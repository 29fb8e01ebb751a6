package com.prirator.android.mt.parent.activity.interfaces;

import android.os.Bundle;

/**
 * 
 * 描述 Activity需要实现的自定义生命周期接口
 * 
 */
public interface Cycle {

    /**
     * 完成初始化数据、页面控件
     * 
     * @param savedInstanceState activity重建实例
     */
    public void createInit(Bundle savedInstanceState);

}
