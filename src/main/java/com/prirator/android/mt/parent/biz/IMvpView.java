package com.prirator.android.mt.parent.biz;



/**
 * Marker for the views (activities, fragments) that a presenter drives. Each screen's I*View
 * interface extends it with the callbacks its presenter makes.
 */
public interface IMvpView {
}
