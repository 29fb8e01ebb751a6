package com.prirator.android.mt.parent.index;

/**
 * 枚举：前台显示样式
 *
 */
public enum ForegroundType {

    /**
     * 正在加载
     */
    LOADING,

    /**
     * 网络异常
     */
    NETERROR,

    /**
     * 数据为空
     */
    EMPTY,

    /**
     * 隐藏背景布局
     */
    NULL,

    /**
     * 按照当前管理器的状态，进行校验自动更新界面
     */
    RESET;

}
