package com.prirator.android.components.mt.sdk.android.service.pojo.group;

import java.io.Serializable;

/**
 * Tells the group that a member left.
 */
public class ExitGroupNotify implements Serializable {

    private static final long serialVersionUID = 1L;
}
