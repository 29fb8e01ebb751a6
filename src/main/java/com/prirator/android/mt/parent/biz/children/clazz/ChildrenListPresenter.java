/*
 * Loads a parent's children with their classes and handles unbinding a child from a class.
 * requestClazzFromServer sends a token GET and shows either the list or an empty state; codes
 * 20005 and 20016 also count as empty rather than as errors. unBindChild sends a PUT with the
 * childId. On success it reloads the list, refreshes the profile into mUserSession through
 * getPersonalProfile and posts UNBIND_CHILD_SUCCESSFUL. The list is also reloaded whenever a
 * REFRESH_CHILD_LIST event arrives on the main thread.
 */
package com.prirator.android.mt.parent.biz.children.clazz;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.invite.Clazz;
import com.prirator.android.mt.parent.bean.invite.ClazzEntity;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * ChildrenListPresenter
 */
public class ChildrenListPresenter extends BasePresenter<IChildrenListView> {

    public ChildrenListPresenter(boolean isRegisterEventBus) {
        super(isRegisterEventBus);
    }

    /**
     * Only REFRESH_CHILD_LIST is handled; any other event is ignored here.
     */
    @Override
    public void onEventMainThread(Event arg) {
        switch (arg) {
        case REFRESH_CHILD_LIST:
            // A face photo was submitted: its review status shows in the list.
            initData();
            break;
        }
    }

    public void initData() {
        requestClazzFromServer();
    }


    /**
     * 从服务器请求教室
     */
    private void requestClazzFromServer() {

        // Without a network the request is never sent and the view gets the load-failure callback
        // with the no-network text.
        if (!NetworkUtil.isNetworkConnected()) {
            if (mvpView != null) {
                mvpView.showGetClazzsError(R.string.common_toast_net_null);
            }
            return;
        }

        mvpView.showLoadingData(R.string.loading);
        mOkHttpManager.requestAsyncGet(APPConfiguration.getChildrenWithUnbindClasses(), new ITRequestResult<ClazzEntity>() {
            @Override
            public void onSuccessful(ClazzEntity appointedWorkEntity) {
                if (mvpView == null) {
                    return;
                }
                List<Clazz> clazzs = appointedWorkEntity.getList();
                // A null or zero-size list shows the empty state rather than an error.
                if (GeneralUtils.isNullOrZeroSize(clazzs)) {
                    mvpView.childrenEmpty();
                } else {
                    mvpView.showClazzs(clazzs);
                }
            }

            @Override
            public void onFailure(String errorMsg, int resultCode, ClazzEntity bean) {
                if (mvpView == null) {
                    return;
                }
                // 20005 and 20016 produce the same empty state as an empty list, so the screen
                // cannot tell them apart; every other code shows the retry message.
                switch (resultCode) {
                    case 20005:
                    case 20016:
                        mvpView.childrenEmpty();
                        break;
                    default:
                        mvpView.showGetClazzsError(R.string.common_toast_load_fail_try_again);
                        break;
                }

            }

            @Override
            public void onCompleted() {

            }
        }, ClazzEntity.class, new Param("token", mUserSession.getEduToken()));
    }

    /**
     * 解除孩子和班级的绑定关系
     * @param childId
     */
    public void unBindChild(String childId) {
        if (!NetworkUtil.isNetworkConnected()) {
            mvpView.alertWarningToast(R.string.common_toast_net_null);
            return;
        }

        // This loading indicator is dismissed by hideLoading in onCompleted.
        mvpView.showLoading(R.string.unbinding);
        Param token = new Param("token", mUserSession.getEduToken());
        Param clazzCode = new Param("childId", childId);

        mOkHttpManager.requestAsyncPutByTag(APPConfiguration.getUnbindChildURL(), "", new ITRequestResult<String>() {
            @Override
            public void onSuccessful(String result) {
                // With no view attached none of the follow-up steps run: no reload, no profile
                // refresh and no event.
                if (mvpView != null) {
                    requestClazzFromServer();
                    mvpView.showToastOK(R.string.unbind_success);
                    // Reloads the cached UserExt from the server, which holds the children list
                    // that ClazzManagePresenter.checkHasClazzs inspects.
                    getPersonalProfile();
                    EventBus.getDefault().post(Event.UNBIND_CHILD_SUCCESSFUL);
                }
            }

            @Override
            public void onFailure(String errorMsg, int resultCode, String result) {
                if (mvpView != null) {
                    //该孩子在系统中不存在
                    if (resultCode == 20005) {
                        mvpView.alertWarningToast(R.string.student_info_delete);
                    } else {
                        mvpView.alertWarningToast(R.string.unbind_error_and_retry);
                    }
                }
            }

            @Override
            public void onCompleted() {
                if (mvpView != null) {
                    mvpView.hideLoading();
                }
            }
        }, String.class, token, clazzCode);
    }

    /**
     * 个人信息
     */
    public void getPersonalProfile() {
        mOkHttpManager.requestAsyncGetByTag(APPConfiguration.getPersonalInfoURL(), this.getName(), new ITRequestResult<JSONObject>() {
            @Override
            public void onSuccessful(JSONObject result) {
                // The JSONObject is serialised and parsed again into UserExt, then saved to
                // mUserSession; this happens whether or not a view is attached.
                UserExt userExt = JSONObject.parseObject(result.toJSONString(), UserExt.class);
                mUserSession.saveUserExt(userExt);
            }

            @Override
            public void onFailure(String errorMsg, int resultCode, JSONObject result) {
                // An empty errorMsg shows nothing. A message equal to the fixed poor-network text
                // is replaced by the standard no-network toast; any other text is shown as
                // received.
                if (GeneralUtils.isNotNullOrEmpty(errorMsg)) {
                    if (mvpView != null) {
                        if (errorMsg.equals("您的网络状况不佳，请检查网络连接")) {
                            mvpView.alertWarningToast(R.string.common_toast_net_null);
                        } else {
                            mvpView.alertWarningToast(errorMsg);
                        }
                    } else {
                        if (mvpView != null) {
                            mvpView.alertWarningToast(R.string.common_toast_net_null);
                        }
                    }
                }
            }

            @Override
            public void onCompleted() {

            }
        }, JSONObject.class, new Param("token", mUserSession.getEduToken()));
    }
}
