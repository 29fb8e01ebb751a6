package com.prirator.android.components.mt.sdk.android.service.pojo.group;

import java.io.Serializable;

/**
 * Tells the admins that a join request was dealt with.
 */
public class JoinGroupProcessedNotify implements Serializable {

    private static final long serialVersionUID = 1L;
}
