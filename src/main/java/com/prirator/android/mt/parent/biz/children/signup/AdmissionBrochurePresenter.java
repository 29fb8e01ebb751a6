/*
 * Drives the admission brochure screen: loadAdmissionBrochure records the school id, shows the
 * loading foreground and asks the view to load the brochure url, and identifyHasBatch then asks
 * the server whether an admission batch exists for that school. A successful check opens the
 * enroll list page, while a failure becomes a toast chosen by the server's code. identifyHasBatch
 * reads the school id stored by loadAdmissionBrochure, so the load call has to come first.
 */
package com.prirator.android.mt.parent.biz.children.signup;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;

/**
 * 招生简章业务
 *
 */
public class AdmissionBrochurePresenter extends BasePresenter<IAdmissionBrochureView> {

    /**
     * Set only by loadAdmissionBrochure and sent as the schoolId parameter of identifyHasBatch; it
     * stays null until a load call.
     */
    private String schoolId;

    public AdmissionBrochurePresenter(boolean useSession) {
        super(useSession);
    }

    @Override
    public void onEventMainThread(Event event) {

    }

    /**
     * 加载简章
     *
     * @param url
     */
    public void loadAdmissionBrochure(String url, String schoolId) {
        // Stored before the url check, so an empty url still leaves the id ready for a later batch
        // check.
        this.schoolId = schoolId;
        // 加载中
        if (mvpView != null) {
            mvpView.setAndShowForeground(Constants.ForegroundType.LOADING, true);
        }
        // url为空，不加载
        if (GeneralUtils.isNullOrEmpty(url)) {
            // With a null or empty url the view is only put in the loading state and is never
            // asked to load anything.
            return;
        }
        if (mvpView != null) {
            mvpView.loadAdmissionBrochure(url);
        }
    }

    /**
     * 查询是否有录取批次
     */
    public void identifyHasBatch() {
        if (!NetworkUtil.isNetworkConnected()) {
            mvpView.toastErr(mAppContext.getString(R.string.common_toast_net_null));
            return;
        }
        // The request is tagged with the presenter's name and sends the session token with the
        // stored school id; the response body is read as a plain Object and is not used.
        mOkHttpManager.requestAsyncGetByTag(APPConfiguration.getIdentifyHasBatch(), this.getName(),
                new ITRequestResult<Object>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onFailure(String msg, int code, Object obj) {
                        // Only the code picks the message; msg and obj are ignored, and any code
                        // not listed falls to the generic retry text.
                        switch (code) {
                            case 30003: // 招生还没开始
                                if (mvpView != null) {
                                    mvpView.toastErr(mAppContext.getString(R.string.signup_hasnt_started));
                                }
                                break;
                            case 30004: // 招生已结束
                                if (mvpView != null) {
                                    mvpView.toastErr(mAppContext.getString(R.string.signup_finished));
                                }
                                break;
                            case 30010: // 无录取批次
                                if (mvpView != null) {
                                    mvpView.toastErr(mAppContext.getString(R.string.enroll_list_not_exist));
                                }
                                break;
                            default:  // 未知问题
                                if (mvpView != null) {
                                    mvpView.toastErr(mAppContext.getString(R.string.common_toast_load_fail_try_again));
                                }
                                break;
                        }

                    }

                    @Override
                    public void onSuccessful(Object obj) {
                        if (mvpView != null) {
                            mvpView.openEnrollListPage();
                        }
                    }
                }, Object.class, new Param("token", mUserSession.getEduToken()), new Param("schoolId", schoolId));
    }
}
