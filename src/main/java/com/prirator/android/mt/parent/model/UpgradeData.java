/*
 * Upgrade details: target version, download URL and description are set once in the constructor
 * and only read afterwards.
 */
package com.prirator.android.mt.parent.model;

/**
 * 升级详细信息
 */
public class UpgradeData {

  private String targetVersion;
  private String downloadUrl;
  private String desc;

  /**
   * Arguments are stored as passed, with no null checks.
   */
  public UpgradeData(String targetVerison, String downloadUrl, String desc) {
    this.targetVersion = targetVerison;
    this.downloadUrl = downloadUrl;
    this.desc = desc;
  }

  public String getTargetVersion() {
    return targetVersion;
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }

  public String getDesc() {
    return desc;
  }
}
