package com.prirator.android.components.mt.sdk.android.service.pojo.group;

import java.io.Serializable;

/**
 * Tells a group admin that a user was invited.
 */
public class InviteUserJoinGroupSucceededToAdminNotify implements Serializable {

    private static final long serialVersionUID = 1L;
}
