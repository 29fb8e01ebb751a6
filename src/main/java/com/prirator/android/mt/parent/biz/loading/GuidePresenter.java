/*
 * Ends the first-run guide by recording that the guide was seen and, depending on the position
 * passed in, which guide version was seen. It then routes to the main screen when the stored login
 * state is true, and otherwise to login with the focus flag passed on.
 */
package com.prirator.android.mt.parent.biz.loading;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefGuide;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefManager;
import com.prirator.android.mt.parent.constant.APPConfiguration;

public class GuidePresenter extends BasePresenter<IGuideView> {
	public GuidePresenter() {
		super();
	}

	public void skip(int guidePosition, boolean hasFocus) {
		FTSharedPrefGuide record = ((FTSharedPrefManager) BridgeFactory.getBridge(
				"com.prirator.android.mt.parent.SHARED_PREFERENCE", MTApplication.getContext()))
				.getKDPreferenceGuideInfo();
		record.setGuideRecord(true);

		// -1 stores the configured guide version, a positive position is stored as the version
		// text, and 0 leaves the stored version unchanged. LoadingPresenter.skip compares this
		// value with the configured version, so storing "3" shows the guide again unless the
		// configured version is 3.
		if (guidePosition == -1) {
			record.setGuideVersion(APPConfiguration.getGuideVersion());
		}

		if (guidePosition > 0) {
			record.setGuideVersion(String.valueOf(guidePosition));
		}

		boolean loginState = ((FTSharedPrefManager) BridgeFactory.getBridge(
				"com.prirator.android.mt.parent.SHARED_PREFERENCE", MTApplication.getContext()))
				.getKDPreferenceUserInfo().getLoginState();
		if (loginState) {
			if (mvpView != null) {
				mvpView.skipToMain();
			}
		} else {
			if (mvpView != null) {
				mvpView.skipToLogin(hasFocus);
			}
		}
	}

	public boolean isHasLogin() {
		return ((FTSharedPrefManager) BridgeFactory.getBridge(
				"com.prirator.android.mt.parent.SHARED_PREFERENCE", MTApplication.getContext()))
				.getKDPreferenceUserInfo().getLoginState();
	}
}
