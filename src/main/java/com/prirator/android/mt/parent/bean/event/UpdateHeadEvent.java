/*
 * Immutable event holding the new avatar type, of the imported Messages.HeadType type, and the
 * avatar resource id. Both are set once in the constructor and read through accessors without a
 * get prefix.
 */
package com.prirator.android.mt.parent.bean.event;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * 功能描述：用户头像修改成功事件
 */
public class UpdateHeadEvent {

    /**
     * 头像类型
     */
    private final Messages.HeadType headType;
    /**
     * 头像资源id
     */
    private final String headId;

    public UpdateHeadEvent(Messages.HeadType headType, String headId) {
        this.headType = headType;
        this.headId = headId;
    }

    public Messages.HeadType headType() {
        return headType;
    }

    public String headId() {
        return headId;
    }
}
