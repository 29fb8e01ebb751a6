/*
 * Declares how a user's system notifications are stored and marked processed. Each isProcessed
 * overload has a processed overload with the same keys: user and cmd, then contact type and id,
 * then a related id. One more processed overload takes a whole SystemNotify.
 */
package com.prirator.android.components.mt.sdk.android.db;

import com.prirator.android.components.mt.sdk.android.db.gen.SystemNotify;

/**
 * System notifications received for a user, and which of them have been processed.
 */
public interface ISystemNotifyService {

    void add(SystemNotify systemNotify);

    boolean isProcessed(String userId, String cmd);

    boolean isProcessed(String userId, String cmd, Long contactType, String contactId);

    boolean isProcessed(String userId, String cmd, Long contactType, String contactId, String relatedId);

    void processed(String userId, String cmd);

    void processed(String userId, String cmd, Long contactType, String contactId);

    void processed(SystemNotify systemNotify);

    void processed(String userId, String cmd, Long contactType, String contactId, String relatedId);
}
