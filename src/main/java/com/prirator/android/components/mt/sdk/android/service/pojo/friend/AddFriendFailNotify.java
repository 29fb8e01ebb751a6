package com.prirator.android.components.mt.sdk.android.service.pojo.friend;

import java.io.Serializable;

/**
 * Tells the user who asked that the friend request failed.
 */
public class AddFriendFailNotify implements Serializable {

    private static final long serialVersionUID = 1L;
}
