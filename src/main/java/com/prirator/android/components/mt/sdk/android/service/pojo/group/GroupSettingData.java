package com.prirator.android.components.mt.sdk.android.service.pojo.group;

import java.io.Serializable;

/**
 * A member's settings of a group or discussion.
 */
public class GroupSettingData implements Serializable {

    private static final long serialVersionUID = 1L;
}
