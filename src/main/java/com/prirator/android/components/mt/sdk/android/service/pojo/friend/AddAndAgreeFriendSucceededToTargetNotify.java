package com.prirator.android.components.mt.sdk.android.service.pojo.friend;

import java.io.Serializable;

/**
 * Tells the user who was asked that the friend request was agreed and the friend added.
 */
public class AddAndAgreeFriendSucceededToTargetNotify implements Serializable {

    private static final long serialVersionUID = 1L;
}
