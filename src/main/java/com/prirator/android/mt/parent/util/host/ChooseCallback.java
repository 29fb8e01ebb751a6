/*
 * Callback fired once HostChooseManage has picked a host and set it.
 */
package com.prirator.android.mt.parent.util.host;

public interface ChooseCallback {

    void complete();
}
