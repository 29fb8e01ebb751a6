package com.prirator.android.mt.parent.index;

/**
 * 枚举：数据来源
 *
 */
public enum DataSource {

    /**
     * 网络
     */
    NETWORK,

    /**
     * 数据库
     */
    DATABASE,

    /**
     * 定时器
     */
    TIMER;

}
