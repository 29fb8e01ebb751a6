/*
 * Mutable holder that pairs a user id string with a protobuf validation rule; it has no logic of
 * its own, only a getter and a setter for each field.
 */
package com.prirator.android.mt.parent.model;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * 长连接通知的对方加好友规则：对方用户编号和验证规则，经 EventBus 按类型投递
 */
public class AddFriendRule {

	private String targetUserId;
	private Messages.ValidateRule validateRule;

	public String getTargetUserId() {
		return targetUserId;
	}

	public void setTargetUserId(String targetUserId) {
		this.targetUserId = targetUserId;
	}

	public Messages.ValidateRule getValidateRule() {
		return validateRule;
	}

	public void setValidateRule(Messages.ValidateRule validateRule) {
		this.validateRule = validateRule;
	}
}
