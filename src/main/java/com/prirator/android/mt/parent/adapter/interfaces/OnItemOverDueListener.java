package com.prirator.android.mt.parent.adapter.interfaces;

public interface OnItemOverDueListener {

    /**
     * Reports an overdue item by its record id, main id and delay.
     */
    void overdue(String recId, String mainId, long delay);
}
