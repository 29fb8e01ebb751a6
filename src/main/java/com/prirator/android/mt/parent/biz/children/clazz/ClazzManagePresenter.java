/*
 * Decides whether the signed-in parent has any child placed in a class and checks a class code
 * with the server. checkHasClazzs reads only the children cached in mUserSession's UserExt, so it
 * depends on the profile having been fetched. It runs again when GET_PERSON_INFO_SUCCESS arrives.
 * confirmClazzCode sends a token GET with the code and reports success with that code, result code
 * 1 as an unknown class and anything else as a failure.
 */
package com.prirator.android.mt.parent.biz.children.clazz;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;

import java.util.List;

/**
 * ClazzManagePresenter
 */
public class ClazzManagePresenter extends BasePresenter<IClazzManageView> {

    public ClazzManagePresenter(boolean isRegisterEventBus) {
        super(isRegisterEventBus);
    }

    @Override
    public void onEventMainThread(Event arg) {
        // The base handling runs first; this class only adds the recheck.
        super.onEventMainThread(arg);
        switch (arg) {
            case GET_PERSON_INFO_SUCCESS:
                checkHasClazzs();
                break;
        }
    }

    /**
     * 检测是否有教室，检测的依据是从本地拿到的孩子班级信息
     * 检测之前需要获取个人信息
     */
    public boolean checkHasClazzs() {
        // Stays false when the session, UserExt or children list is null or empty, or when every
        // clazzId is empty; the first non-empty clazzId stops the loop, so children with clazzId
        // "" then "A1" give true.
        boolean hasClazz = false;
        if (mUserSession != null && mUserSession.getUserExt() != null) {
            List<UserExt.Child> children = mUserSession.getUserExt().getChildren();
            if (children != null && children.size() > 0) {

                for (UserExt.Child item : children) {
                    if (GeneralUtils.isNotNullOrEmpty(item.getClazzId())) {
                        hasClazz = true;
                        break;
                    }
                }
            }
        }
        // The result is both pushed to the view and returned to the caller.
        if (mvpView != null) {
            mvpView.showHasClazz(hasClazz);
        }
        return hasClazz;
    }

    public void confirmClazzCode(final String clazzCode) {
        // A detached view ends the call before the network check, so no request is sent.
        if (mvpView == null) {
            return;
        }

        if (!NetworkUtil.isNetworkConnected()) {
            mvpView.showNetErrorToast(R.string.common_toast_net_null);
            return;
        }

        mvpView.showConfirmingCode(R.string.loading);

        String url = APPConfiguration.getConfirmClazzCodeUrl();
        Param token = new Param("token", mUserSession.getEduToken());
        Param clazzCodeParam = new Param("clazzCode", clazzCode);
        mOkHttpManager.requestAsyncGetByTag(url, this.getName(), new ITRequestResult<String>() {
            @Override
            public void onSuccessful(String result) {
                if (mvpView != null) {
                    mvpView.confirmSuccess(clazzCode);
                }
            }

            @Override
            public void onFailure(String errorMsg, int resultCode, String bean) {
                if (mvpView == null) {
                    return;
                }
                //班级号不存在
                if (resultCode == 1) {
                    mvpView.clazzCodeNotExist(R.string.clazz_code_no_exist);
                    return;
                }
                mvpView.confirmFail(R.string.clazz_code_confirm_fail);
            }

            @Override
            public void onCompleted() {

            }
        }, String.class, token, clazzCodeParam);
    }
}
