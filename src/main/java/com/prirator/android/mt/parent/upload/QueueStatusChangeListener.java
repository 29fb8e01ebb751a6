/*
 * Receives every queue status the pool manager reports, including repeats of the same status.
 */
package com.prirator.android.mt.parent.upload;

public interface QueueStatusChangeListener {

    public void onQueueStatusChanged(QueueStatus newStatus);

}
