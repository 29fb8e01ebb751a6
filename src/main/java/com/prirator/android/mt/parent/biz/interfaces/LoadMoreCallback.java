/*
 * Receives a loaded page with a next-page flag, plus a separate finish signal.
 */
package com.prirator.android.mt.parent.biz.interfaces;

import java.util.List;

public interface LoadMoreCallback<T> {
    void onResult(List<T> data, boolean hasNextPage);

    void finish();
}
