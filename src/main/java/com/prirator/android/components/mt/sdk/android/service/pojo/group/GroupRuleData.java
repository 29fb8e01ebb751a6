package com.prirator.android.components.mt.sdk.android.service.pojo.group;

import java.io.Serializable;

/**
 * How users may join a group.
 */
public class GroupRuleData implements Serializable {

    private static final long serialVersionUID = 1L;
}
