package com.prirator.android.mt.parent.bridge.db.gen;

import com.prirator.android.mt.parent.constant.Constants;

/**
 * The data of one cell in the notice and homework lists.
 */
public interface TaskItemBase {

    /**
     * feed id
     */
    String getRecId();

    /**
     * Id of the notice or homework itself.
     */
    String getMainId();

    String getTitle();

    /**
     * Optional snapshot image id.
     */
    String getSnapshot();

    String getContent();

    String getSenderName();

    long getPublishTime();

    Boolean getReadStatus();

    /**
     * Deadline in ms, or 0 when the item has none.
     */
    long getOverDueTime();

    Constants.TaskItemStatus getCompleteStatus();
}
