/*
 * Four app-level upgrade actions, from NONE through MUST_UPGRADE.
 */
package com.prirator.android.mt.parent.model;

/**
 * 应用级别的升级任务类型
 */
public enum UpgradeAction {
  NONE, PRE_DOWNLOAD, ADVISE_UPGRADE, MUST_UPGRADE
}
