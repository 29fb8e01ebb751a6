package com.prirator.android.mt.parent.util.taskmanage;

import com.prirator.android.mt.parent.constant.Constants;

/**
 * 列表数据变化的监听：数据管理类每次增删改后回调，列表据此刷新
 */
public interface DataChangeListener {

    /**
     * @param operation 操作类型
     * @param source    数据来源
     * @param position  变化的起始位置
     * @param size      变化的条数
     */
    void onDataChange(Constants.DataOperation operation, Constants.DataSource source, int position, int size);
}
