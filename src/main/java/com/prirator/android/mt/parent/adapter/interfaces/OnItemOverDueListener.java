package com.prirator.android.mt.parent.adapter.interfaces;

public interface OnItemOverDueListener {

    /**
     * Reports an overdue item by its type, message id and sender id.
     */
    void overdue(String type, String messageId, long senderId);
}
