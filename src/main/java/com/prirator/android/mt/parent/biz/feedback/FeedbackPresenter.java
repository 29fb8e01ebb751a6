/*
 * Sends a parent's feedback for one child, optionally tied to a notice, and reads back the appeal
 * status of a notice, turning each server reply into a view call. commitFeedback checks, in order,
 * that a view is attached, that the content is non-empty and that the network is up. It then shows
 * a committing state and posts token, studentId, isFromNotice, content and noticeId
 * asynchronously. getFeedBackStatus issues a GET with token and noticeId. Every callback re-checks
 * mvpView, since it may be null by the time the reply arrives.
 */
package com.prirator.android.mt.parent.biz.feedback;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;

public class FeedbackPresenter extends BasePresenter<IFeedbackView> {
    public FeedbackPresenter(boolean register) {
        super(register);
    }

    /**
     * 提交反馈
     *
     * @param childId     小孩ID
     * @param isFromNotic 是否是通知的反馈
     * @param content     内容
     * @param noticeId    通知ID
     */
    public void commitFeedback(String childId, boolean isFromNotic, String content, String noticeId) {
        // With no view there is nowhere to report anything, so the request is never built.
        if (mvpView == null) {
            return;
        }
        if (GeneralUtils.isNullOrEmpty(content)) {
            mvpView.showContentNullToast(R.string.please_input_feedback_content);
            return;
        }
        if (!NetworkUtil.isNetworkConnected()) {
            mvpView.showNetNullToast(R.string.common_toast_net_null);
            return;
        }
        mvpView.showCommiting(R.string.committing);
        Param token = new Param("token", mUserSession.getEduToken());
        Param id = new Param("studentId", childId);
        // The boolean is sent as the text "true" or "false".
        Param fn = new Param("isFromNotice", isFromNotic + "");
        Param content1 = new Param("content", content);
        Param nid = new Param("noticeId", noticeId);
        // Unlike the status request, this post is tagged with getName(). The five params follow
        // the response type as varargs.
        mOkHttpManager.requestAsyncPostByTag(APPConfiguration.getFeedbackUrl(), getName(), new ITRequestResult<String>() {
            @Override
            public void onSuccessful(String response) {
                if (mvpView == null) {
                    return;
                }
                mvpView.commitSuccess(R.string.feedback_successful);
            }

            @Override
            public void onFailure(String message, int errorCode, String errorMsg) {
                if (mvpView == null) {
                    return;
                }
                // Codes 10001 and 10005 share the retry message, and 20003, 20005, 20019 and 20014
                // each map to their own resource. Any other code shows the feedback_no_permission
                // text with the server's message appended.
                switch (errorCode) {
                    case 10001:
                    case 10005:
                        mvpView.commitFailWithMsg(R.string.common_toast_commit_fail_try_again);
                        break;
                    case 20003:
                        mvpView.commitFailWithMsg(R.string.feedback_parent_nofound);
                        break;
                    case 20005:
                        mvpView.commitFailWithMsg(R.string.feedback_child_nofound);
                        break;
                    case 20019:
                        mvpView.commitFailWithMsg(R.string.feedback_nobind);
                        break;
                    case 20014:
                        mvpView.commitFailWithMsg(R.string.feedback_class_nofound);
                        break;
                    default:
                        mvpView.commitFailWithMsg(
                                mAppContext.getString(R.string.feedback_no_permission) + message);
                        break;
                }
            }

            @Override
            public void onCompleted() {

            }
        }, String.class, token, id, fn, content1, nid);
    }

    /**
     * Asks the server for a notice's appeal state. When offline, it shows a net error and sends
     * nothing.
     */
    public void getFeedBackStatus(String noticeId) {
        if (!NetworkUtil.isNetworkConnected()) {
            mvpView.showNetError(R.string.net_error_load_fail);
            return;
        }
        Param token = new Param("token", mUserSession.getEduToken());
        Param noticeIdParam = new Param("noticeId", noticeId);
        mOkHttpManager.requestAsyncGet(APPConfiguration.getFeedBackStatusURL(), new ITRequestResult<String>() {
            @Override
            public void onSuccessful(String response) {
                if (mvpView != null) {
                    // Matching ignores case. "appeal" and "dealWith" show their states with a
                    // resource text, while "unAppeal" and any unrecognised reply both fall back to
                    // showUnAppeal.
                    if (response.equalsIgnoreCase("unAppeal")) {
                        mvpView.showUnAppeal();
                    } else if (response.equalsIgnoreCase("appeal")) {
                        mvpView.showAppeal(R.string.unbind_appealing);
                    } else if (response.equalsIgnoreCase("dealWith")) {
                        mvpView.showDealWith(R.string.unbind_dealWith);
                    } else {
                        mvpView.showUnAppeal();
                    }
                }
            }

            @Override
            public void onFailure(String message, int errorCode, String errorMsg) {
                if (mvpView != null) {
                    // Every request failure shows the same load-fail text, whatever the code.
                    mvpView.showLoadError(R.string.load_fail);
                }
            }

            @Override
            public void onCompleted() {

            }
        }, String.class, token, noticeIdParam);
    }
}
