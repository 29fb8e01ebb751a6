package com.prirator.android.components.mt.sdk.android.service.pojo.group;

import java.io.Serializable;

/**
 * Tells a user that the request to join a group was agreed.
 */
public class AgreeJoinGroupNotify implements Serializable {

    private static final long serialVersionUID = 1L;
}
