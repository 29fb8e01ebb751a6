package com.prirator.android.components.mt.sdk.android.service.pojo.group;

import java.io.Serializable;

/**
 * Tells a user that it was invited into a group.
 */
public class InviteUserJoinGroupSucceededToTargetNotify implements Serializable {

    private static final long serialVersionUID = 1L;
}
