/*
 * Receives refreshed data together with a flag saying whether another page exists.
 */
package com.prirator.android.mt.parent.biz.interfaces;

import java.util.List;

public interface RefreshCallback<T> {
    void onResult(List<T> data, boolean hasNextPage);
}
