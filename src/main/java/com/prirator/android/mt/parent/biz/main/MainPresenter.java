/*
 * Runs the main screen's checks after login: a login-success event may start a one-time upgrade
 * check and requests the personal-info record, then a password check either forces a password
 * change or, for a passing password, shows a welcome dialog when no child has a class id. Boolean
 * fields kept across calls stop info requests from overlapping, skip the request once
 * setmHasInitMoreFragment(true) was called, and keep the dialog from repeating after
 * setHasShowWelcomeDialog. Events arrive through the onEventMainThread overloads and results go to
 * the IMainView.
 */
package com.prirator.android.mt.parent.biz.main;

import android.content.Intent;
import android.os.RemoteException;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.lib.util.device.Device;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefManager;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.function.edge.EdgeNum;
import com.prirator.android.mt.parent.util.PasswordUtils;
import com.prirator.android.mt.parent.util.upgrade.ApkUpgradeManager;

import java.util.List;

public class MainPresenter extends BasePresenter<IMainView> {

    /**
     * Set only by setHasShowWelcomeDialog; until the view calls that, every doShowWelcomeDialog
     * call shows the dialog again.
     */
    private boolean           mHasShowWelcomeDialog   = false;
    /**
     * True while a request from initPersonData is pending; each of the three callbacks clears it,
     * so calls made during the request are dropped.
     */
    private boolean           mInGettingInfo          = false;
    private boolean           mHasInitMoreFragment    = false;
    /**
     * When true, a successful info fetch re-runs the password check against the freshly saved
     * children.
     */
    private boolean           mFromLoginToMain        = false;
    /**
     * Set by the first checkPasswordComplexity call; later calls may take the short path straight
     * to checkNoBindChild.
     */
    private boolean           hasCheckedPwdComplexity = false;

    public MainPresenter(boolean useEventBus) {
        super(useEventBus);
    }

    /**
     * 初始化从Intent传值过来的数据
     */
    public void initIntentData(Intent intent) {
        if (null != intent) {
            // A missing extra reads as false.
            mFromLoginToMain = intent.getBooleanExtra("login_into_main", false);
        }
    }

    public void setmHasInitMoreFragment(boolean mHasInitMoreFragment) {
        this.mHasInitMoreFragment = mHasInitMoreFragment;
    }

    public void onEventMainThread(EdgeNum edgeNum) {
        if (null != mvpView) {
            mvpView.modifyEdgeNum(edgeNum);
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
        switch (event) {
            case LOGIN_SUCCESS:
                // Without a network, none of the upgrade check, info fetch or password check runs
                // for this login event.
                if (NetworkUtil.isNetworkConnected()) {
                    // When this returns true the password check is skipped here and only the
                    // CHECK_UPGRADE_COMPLETE case starts it.
                    boolean isChecked = ApkUpgradeManager.getInstance().checkForUpgradeOnlyOnce();
                    initPersonData();
                    if (!isChecked) {
                        checkPasswordComplexity();
                    }
                }
                break;
            case CHECK_UPGRADE_COMPLETE:
                this.checkPasswordComplexity();
                break;
            case SHOW_WELCOME_DIALOG_WHEN_INFO_CHANGE:
                // An empty or missing saved password ends handling with no dialog.
                String pwd = ((FTSharedPrefManager) BridgeFactory.getBridge("com.prirator.android.mt.parent.SHARED_PREFERENCE", MTApplication.getContext())).getKDPreferenceUserInfo().getPsd();
                if (GeneralUtils.isNullOrEmpty(pwd)) {
                    return;
                }
                // No bind count is taken here, because MorePresenter posts this event only after
                // counting zero bound children.
                if (!PasswordUtils.isUnsafePassword(pwd)) {
                    doShowWelcomeDialog();
                }
                break;
        }
    }

    /**
     * Counts children whose class id is non-empty: ids "a", "" and null give 0, so the dialog is
     * offered; a null user ext shows nothing, while an empty child list counts as 0.
     */
    public void checkNoBindChild(){
        UserExt userExt = mUserSession.getUserExt();
        if (GeneralUtils.isNull(userExt)) {
            return;
        }
        // 本地保存的孩子信息
        List<UserExt.Child> children = userExt.getChildren();
        int bindNum = 0;
        if (GeneralUtils.isNotNullOrZeroSize(children)) {
            for (UserExt.Child child : children) {
                if (GeneralUtils.isNotNullOrEmpty(child.getClazzId())) {
                    bindNum++;
                }
            }
        }
        if (bindNum == 0) {
            doShowWelcomeDialog();
        }
    }

    /**
     * Returns quietly when no view is attached or the dialog was already marked shown.
     */
    private void doShowWelcomeDialog() {
        if(null==mvpView){
            return;
        }
        if(mHasShowWelcomeDialog){
            return;
        }
        mvpView.showWelcomeDialog();
    }

    public void checkPasswordComplexity() {
        // After the first check, and only while a view exists and reports no dialog showing, the
        // saved password is not read again; otherwise it is re-read below.
        if (this.hasCheckedPwdComplexity && null != this.mvpView && !this.mvpView.dialogIsShow()) {
            checkNoBindChild();
            return;
        }
        // Set before reading, so an empty password still counts as checked.
        this.hasCheckedPwdComplexity = true;
        String pwd = ((FTSharedPrefManager) BridgeFactory.getBridge("com.prirator.android.mt.parent.SHARED_PREFERENCE", MTApplication.getContext())).getKDPreferenceUserInfo().getPsd();
        if (GeneralUtils.isNullOrEmpty(pwd)) {
            return;
        }
        // An unsafe password wins: the forced-change prompt is shown and the bind check is
        // skipped.
        if (PasswordUtils.isUnsafePassword(pwd)) {
            if (null != mvpView) {
                mvpView.showForceUpdatePwd();
            }
        } else {
            checkNoBindChild();
        }
    }

    public void  setHasShowWelcomeDialog(){
        mHasShowWelcomeDialog=true;
    }

    /**********************初始化“更多”的个人信息数据**********************/
    public void initPersonData() {
        if (mHasInitMoreFragment) {
            return;
        }
        // The token is the request's only parameter, so without one nothing is sent.
        if (null == mUserSession || GeneralUtils.isNullOrEmpty(mUserSession.getEduToken())) {
            return;
        }
        if (mInGettingInfo) {
            return;
        }
        l.i("device info:" + Device.getInstance().info());
        mInGettingInfo = true;
        mOkHttpManager.requestAsyncGet(APPConfiguration.getPersonalInfoURL(), new ITRequestResult<UserExt>() {
            @Override
            public void onSuccessful(UserExt userExt) {
                mInGettingInfo = false;
                // Saved before the password check so checkNoBindChild sees the new child list.
                mUserSession.saveUserExt(userExt);
                if (isFromLogin2Main()) {
                    checkPasswordComplexity();
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorCode, UserExt result) {
                mInGettingInfo = false;
            }

            @Override
            public void onCompleted() {
                mInGettingInfo = false;
            }
        }, UserExt.class, new Param("token", mUserSession.getEduToken()));
    }

    private boolean isFromLogin2Main() {
        return mFromLoginToMain;
    }

    /**
     * Asks the SDK service to sync user status; a null service means no call, and a
     * RemoteException is printed and swallowed.
     */
    public void checkLogin(){
        if(null!=MtSdkServiceManager.getSdkService()){
            try {
                MtSdkServiceManager.getSdkService().syncUserStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
