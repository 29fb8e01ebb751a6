package com.prirator.android.components.mt.sdk.android.service.pojo.group;

import java.io.Serializable;

/**
 * Tells a group admin that an invited user agreed to join.
 */
public class AgreeInviteUserJoinGroupSucceededNotify implements Serializable {

    private static final long serialVersionUID = 1L;
}
