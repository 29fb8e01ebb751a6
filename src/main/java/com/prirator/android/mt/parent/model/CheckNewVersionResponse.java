/*
 * Plain mutable response holder whose five fields are all strings, so callers must parse the valid
 * time and map the upgrade action to its enum themselves; nothing here checks or defaults any
 * field.
 */
package com.prirator.android.mt.parent.model;

/**
 * 检查新版本的应答：升级动作（{@link UpgradeAction} 的名字）、有效时长、升级令牌、目标版本、说明
 */
public class CheckNewVersionResponse {

	/**
	 * Stored as text, and nothing here checks that it matches an UpgradeAction name.
	 */
	private String upgradeAction;
	private String validTime;
	private String token;
	private String upgradeVersion;
	private String desc;

	public String getUpgradeAction() {
		return upgradeAction;
	}

	public void setUpgradeAction(String upgradeAction) {
		this.upgradeAction = upgradeAction;
	}

	public String getValidTime() {
		return validTime;
	}

	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUpgradeVersion() {
		return upgradeVersion;
	}

	public void setUpgradeVersion(String upgradeVersion) {
		this.upgradeVersion = upgradeVersion;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
