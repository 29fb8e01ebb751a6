package com.prirator.android.components.mt.sdk.android.service.pojo.group;

import java.io.Serializable;

/**
 * A member's rules in a group.
 */
public class GroupUserRuleData implements Serializable {

    private static final long serialVersionUID = 1L;
}
