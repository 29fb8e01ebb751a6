package com.prirator.android.components.mt.sdk.android.service.pojo.group;

import java.io.Serializable;

/**
 * Tells a user that it was removed from a group.
 */
public class DeletedFromGroupToTargetNotify implements Serializable {

    private static final long serialVersionUID = 1L;
}
