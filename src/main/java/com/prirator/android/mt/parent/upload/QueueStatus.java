/*
 * Lists the states of the upload queue; each one carries its own name as a tag string, which the
 * code writes to the log.
 */
package com.prirator.android.mt.parent.upload;

public enum QueueStatus {
    PENDING("PENDING"), COMPLETE("COMPLETE"), FAIL("FAIL"), WORKING("WORKING");

    private String tag;

    QueueStatus(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
