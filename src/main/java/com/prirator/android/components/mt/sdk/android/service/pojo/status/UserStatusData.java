/*
 * Holds one user's status on one equipment type as a serializable bean; UserBase keeps a single
 * such object, so it holds one equipment's status at a time.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo.status;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.Serializable;

/**
 * The online status of a user on one equipment.
 */
public class UserStatusData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private Messages.Equipment equipment;
    /**
     * Null until set; no default status is assumed.
     */
    private Messages.Status status;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Messages.Equipment getEquipment() {
        return equipment;
    }

    public void setEquipment(Messages.Equipment equipment) {
        this.equipment = equipment;
    }

    public Messages.Status getStatus() {
        return status;
    }

    public void setStatus(Messages.Status status) {
        this.status = status;
    }
}
