/*
 * Gives processors that work on the user's contacts the four friend-related database services;
 * each getter returns that service's shared getInstance() object, so subclasses such as
 * RemoteSyncProcessor reach storage only through these methods.
 */
package com.prirator.android.components.mt.sdk.android.service.processor;

import com.prirator.android.components.mt.sdk.android.db.impl.DefaultFriendExtService;
import com.prirator.android.components.mt.sdk.android.db.impl.DefaultFriendGroupService;
import com.prirator.android.components.mt.sdk.android.db.impl.DefaultFriendRelationshipService;
import com.prirator.android.components.mt.sdk.android.db.impl.DefaultFriendService;

/**
 * Processors of the user's contacts: friend groups, friends and their profiles on the device.
 */
public abstract class AbstractUserProcessor<Q, R, P> extends AbstractProcessor<Q, R, P> {

    /**
     * Protected and not final, so a subclass may return a different service object from any of
     * these getters.
     */
    protected DefaultFriendGroupService getFriendGroupService() {
        return DefaultFriendGroupService.getInstance();
    }

    protected DefaultFriendRelationshipService getFriendRelationshipService() {
        return DefaultFriendRelationshipService.getInstance();
    }

    protected DefaultFriendService getFriendService() {
        return DefaultFriendService.getInstance();
    }

    protected DefaultFriendExtService getFriendExtService() {
        return DefaultFriendExtService.getInstance();
    }
}
