/*
 * Plain holder for the upgrade advice answer; both fields are strings, so nothing here checks the
 * URL or that the policy names an UpgradePolicy value.
 */
package com.prirator.android.mt.parent.model;

/**
 * 升级建议的应答：安装包下载地址和下载策略（{@link UpgradePolicy} 的名字）
 */
public class CheckUpgradeAdviseResponse {

	private String download;
	private String policy;

	public String getDownload() {
		return download;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}
}
