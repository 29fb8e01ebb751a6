package com.prirator.android.mt.parent.biz.interfaces;

import java.util.List;

/**
 * Outcome of an index load: the list with its total count and whether more exist, or a failure
 * message.
 */
public interface IndexCallback<T> {
    /**
     * 成功
     * @param list 数据列表
     * @param total 总加载条数
     * @param hasMore 是否有更多
     */
    void onSuccessful(List<T> list, long total, boolean hasMore);
    void onFailed(String message);
}
