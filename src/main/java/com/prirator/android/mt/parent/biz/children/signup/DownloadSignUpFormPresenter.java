/*
 * Checks an email address locally, then asks the server to send the sign-up form to it.
 * localCheckEmail reports the first failing rule to the view and clears the error when all rules
 * pass. commitEmailAddress runs that check first, then posts the session token, the address and
 * recId asynchronously. The callbacks turn the server's answer into a success call or an error
 * toast on the view.
 */
package com.prirator.android.mt.parent.biz.children.signup;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.constant.APPConfiguration;

/**
 * 用于处理 下载入学登记表
 * 1. 本地逻辑校验
 * 2. 发送入学登记表 到指定邮箱
 */
public class DownloadSignUpFormPresenter extends BasePresenter<IDownloadSignUpFormView>{

    /**
     * 本地邮箱校验
     */
    public boolean localCheckEmail(String email){

        // Null or empty input is rejected before the format check and gets its own message.
        if(GeneralUtils.isNullOrEmpty(email)){
            mvpView.showValidateError(R.string.please_input_email);
            return false;
        }

        /**
         * 进行邮箱的独立校验
         */
        if(!GeneralUtils.isEmail(email)){
            mvpView.showValidateError(R.string.check_email_error);
            return false;
        }

        /**
         * 校验 @ 前后两部分的长度
         */
        String[] emailAddresses = email.split("@");
        // split drops trailing empty strings, so "a@" yields one part and "a@b@c" three, and both
        // fail the two-part test. The part before @ may hold at most 64 characters and the part
        // after it at most 255.
        if (emailAddresses.length != 2 || emailAddresses[0].length() > 64
                || emailAddresses[1].length() > 255) {
            mvpView.showValidateError(R.string.check_email_error);
            return false;
        }

        // Clearing here removes any message left by an earlier failed attempt.
        mvpView.hideValidateError();
        return true;
    }

    /**
     * 提交入学登记表到邮箱
     */
    public void commitEmailAddress(String recId, String email){
        // 本地校验通过才会进行请求调度
        if(!localCheckEmail(email)){
            // No request is sent when validation fails, because the view already shows the reason.
            return;
        }
        String eduToken = UserSession.getInstance().getEduToken();


        Param param0 = new Param("token", eduToken);
        Param param1 = new Param("address", email);
        Param param2 = new Param("recId", recId);
        Param[] params = {param0, param1, param2};

        // The post is asynchronous, so this method returns before either callback runs.
        mOkHttpManager.requestAsyncPost(APPConfiguration.getSendSignUpFormToEmailURL(),
                new ITRequestResult<String>() {
                    @Override
                    public void onSuccessful(String result) {
                        // The view may be detached by the time the response arrives, so the
                        // callback returns without touching it.
                        if(mvpView == null){
                            return;
                        }
                        /**
                         * 发送成功
                         */
                        mvpView.sendEmailSuccess();
                    }

                    @Override
                    public void onFailure(String result, int errCode, String errMsg) {
                        if(mvpView == null){
                            return;
                        }
                        /**
                         * 90006                邮件地址不能为空
                         * 90007                邮件地址格式不正确
                         * 90008                操作频率过高，请稍后再试
                         * 其他                  连接服务失败
                         */
                        switch (errCode){
                            // Each known server code maps to its own message, and any other code,
                            // such as 90009, falls through to the generic connection failure.
                            case 90006:
                                mvpView.toastError(R.string.please_input_email_address);
                                break;

                            case 90007:
                                mvpView.toastError(R.string.check_email_error);
                                break;

                            case 90008:
                                mvpView.toastError(R.string.send_email_interval);
                                break;

                            default:
                                mvpView.toastError(R.string.connect_service_fail);
                                break;
                        }
                    }

                    /**
                     * Request Ops completed
                     */
                    @Override
                    public void onCompleted() {

                    }
                }, String.class, params);



    }
}
