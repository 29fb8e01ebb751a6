/*
 * Fetches the classes of the parent's children with a token GET and shows them. Without a network
 * it shows the connect-failure text and sends nothing. A success with a null or empty list is
 * shown as a load failure, not as an empty state. Codes 20016 and 20005 each show their own
 * no-data text, and any other code shows the retry message.
 */
package com.prirator.android.mt.parent.biz.children.clazz;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.children.clazz.ClazzListResp;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;

/**
 * ClazzsListPresenter
 */
public class ClazzsListPresenter extends BasePresenter<IClazzListView> {

    public ClazzsListPresenter(boolean isRegisterEventBus) {
        super(isRegisterEventBus);
    }

    public void getChildClazzs() {

        if (!NetworkUtil.isNetworkConnected()) {
            if (mvpView != null) {
                mvpView.showNetNull(R.string.connect_service_fail);
            }
            return;
        }

        // The progress state appears only after the network check, so an offline call never shows
        // it.
        if (mvpView != null) {
            mvpView.showGettingClazzs();
        }
        Param token = new Param("token", mUserSession.getEduToken());
        mOkHttpManager.requestAsyncGetByTag(APPConfiguration.getChildClazzsListUrl(), this.getName(), new ITRequestResult<ClazzListResp>() {
            @Override
            public void onSuccessful(ClazzListResp result) {
                if (mvpView == null) {
                    return;
                }

                // Each part is checked because the reply or its list may be null; only a non-empty
                // list reaches showGetClazzsSuccess.
                if (result != null && result.getList() != null && !result.getList().isEmpty()) {
                    mvpView.showGetClazzsSuccess(result.getList());
                } else {
                    mvpView.showGetFailMsg(R.string.common_toast_load_fail_try_again);
                }
            }

            @Override
            public void onFailure(String errorMsg, int resultCode, ClazzListResp result) {
                // A detached view drops the reply without showing anything.
                if (mvpView == null) {
                    return;
                }
                switch (resultCode) {
                    case 20016:
                        mvpView.showNoDataContent(R.string.child_not_bind_clazz);
                        break;
                    case 20005:
                        mvpView.showNoDataContent(R.string.local_has_no_child);
                        break;
                    default:
                        mvpView.showGetFailMsg(R.string.common_toast_load_fail_try_again);
                        break;
                }
            }

            @Override
            public void onCompleted() {

            }
        }, ClazzListResp.class, token);
    }
}
