package com.prirator.android.components.mt.sdk.android.service.pojo.group;

import java.io.Serializable;

/**
 * Tells a group admin that an invited user refused to join.
 */
public class DisagreeInviteUserJoinGroupNotify implements Serializable {

    private static final long serialVersionUID = 1L;
}
