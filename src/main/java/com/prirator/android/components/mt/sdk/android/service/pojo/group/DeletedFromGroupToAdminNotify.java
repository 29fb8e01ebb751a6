package com.prirator.android.components.mt.sdk.android.service.pojo.group;

import java.io.Serializable;

/**
 * Tells a group admin that members were removed from the group.
 */
public class DeletedFromGroupToAdminNotify implements Serializable {

    private static final long serialVersionUID = 1L;
}
