/*
 * Three upgrade reminder policies: IMMEDIATE, WAIT_RETRY and WAIT_PACKAGE_RETRY.
 */
package com.prirator.android.mt.parent.model;

/**
 * 升级提醒策略类型
 */
public enum UpgradePolicy {
  IMMEDIATE, WAIT_RETRY, WAIT_PACKAGE_RETRY
}
