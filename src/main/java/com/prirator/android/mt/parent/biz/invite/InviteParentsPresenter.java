/*
 * Prepares a parent invitation sent through WeChat, QQ or SMS. The WeChat and QQ methods first
 * check that the messaging app is installed, and SMS skips that check. Each method then shows a
 * preparing message and runs one shared step. That step checks the network, reads the session's
 * children and drops any child lacking a class id or name. It then either asks the user to join a
 * class or passes the remaining children to the view with the channel code: 256 for WeChat, 257
 * for SMS and 258 for QQ.
 */
package com.prirator.android.mt.parent.biz.invite;

import android.content.Context;
import android.content.pm.PackageManager;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.BasePresenter;

import java.util.Iterator;
import java.util.List;

public class InviteParentsPresenter extends BasePresenter<IInviteParentsView> {

    public void sendWithWechat() {
        // When the app is missing and a view is attached, the toast is shown and the invite stops
        // here.
        if (!checkApkExist(mAppContext, "com.tencent.mm") && mvpView != null) {
            mvpView.showToast("您的设备尚未安装微信应用");
            return;
        }
        requestStudentClazz(256);
    }

    public void sendWithQQ() {
        if (!checkApkExist(mAppContext, "com.tencent.mobileqq") && mvpView != null) {
            mvpView.showToast("您的设备尚未安装QQ应用");
            return;
        }
        requestStudentClazz(258);
    }

    private void requestStudentClazz(int type) {
        String msg = "邀请准备中";
        if (mvpView != null) {
            mvpView.showMessage(msg);
        }
        processChildInfo(type);
    }

    // 处理孩子班级为空的情况
    private void processChildInfo(int type) {
        if (!NetworkUtil.isNetworkConnected()) {
            if (mvpView != null) {
                mvpView.showToast(R.string.common_toast_net_null);
            }
            return;
        }

        UserExt userExt = mUserSession.getUserExt();
        if (GeneralUtils.isNull(userExt)) {
            return;
        }
        
        List<UserExt.Child> children = userExt.getChildren();
        if (GeneralUtils.isNotNullOrZeroSize(children)) {
            // Removing through the iterator lets the list shrink while it is walked; this edits
            // the list returned by getChildren in place.
            for (Iterator<UserExt.Child> it = children.iterator(); it.hasNext();) {
                UserExt.Child child = it.next();
                if (GeneralUtils.isNullOrEmpty(child.getClazzId()) || GeneralUtils.isNullOrEmpty(child.getName())) {
                    it.remove();
                }
            }
        }
        
        // After filtering, a list with no children left gets the same toast as a missing list.
        if (children == null || GeneralUtils.isNullOrZero(children.size())) {
            mvpView.showToast(R.string.before_invite_please_in_clazz);
        } else {
            mvpView.showChildren(children, type);
        }
    }

    /**
     * Returns false for a null or empty package name without asking the package manager; a
     * NameNotFoundException means the package is absent.
     */
    private boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // Flag 0 matches only packages that are currently installed.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * SMS needs no installed-app check, so it goes straight to the preparing message and child
     * processing with code 257.
     */
    public void sendWithSms() {
        String msg = "邀请准备中";
        if (mvpView != null) {
            mvpView.showMessage(msg);
        }
        processChildInfo(257);
    }
}
