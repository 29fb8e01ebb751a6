/*
 * Validates and submits one text input whose meaning depends on the mode set by setModifyType:
 * mode 1 changes the login account name and mode 2 saves a custom relation name. Each submit
 * checks the input and the network, shows progress, then sends an asynchronous PUT carrying the
 * session token. Its callbacks update the cached session data and tell the view, and onCompleted
 * ends the progress. A successful account change also rewrites the cached login name and matching
 * history entries, then starts a background login.
 */
package com.prirator.android.mt.parent.biz.personalprofile;

import android.view.View;

import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.personcenter.HistoryLoginInfo;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefLogin;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefManager;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefUser;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.LoginManager;
import com.prirator.android.mt.parent.util.encry.AES1;

import java.util.List;

public class ModifyCommonInputPresenter extends BasePresenter<IModifyCommonInputView> {
    /**
     * Selects the mode: 1 routes submitInput to updateAccount, 2 routes it to updateRelation, and
     * 0 or any other value makes submitInput do nothing.
     */
    private int mModifyType = 0;

    public ModifyCommonInputPresenter(boolean listenGroupEvent) {
        super(listenGroupEvent);
    }
    
    
    /**
     * Uses mvpView without a null check, so call this only after a view is attached. Other values
     * only store the type and leave the view unchanged.
     */
    public void setModifyType(int type) {
        mModifyType = type;
        switch (mModifyType) {
            case 1:
                mvpView.showEdtHint(R.string.update_account_hint);
                mvpView.setNoticeTextVisiablity(View.VISIBLE);
                mvpView.setNoticeText(R.string.number_only_identity);
                break;
            case 2:
                mvpView.showEdtHint(R.string.please_input_relation);
                mvpView.setNoticeTextVisiablity(View.GONE);
                mvpView.setSureBtnText(R.string.save);
                mvpView.setCustomMaxLength(6, 2);
                break;
            default:
            break;
        }
    }
    
    /**
     * 根据不同的模式调用不同的提交方法
     */
    public void submitInput(String inputStr) {
        switch (mModifyType) {
            case 1:
                updateAccount(inputStr, mModifyType);
                break;
            case 2:
                updateRelation(inputStr, mModifyType);
                break;
            default:
            break;
        }

    }

    /**
     * 获取本地缓存密码，密码为明文
     */
    private String getPassword() {
        // Reads the password kept in the shared-preference user record; updateAccount sends it
        // encrypted along with the new name.
        FTSharedPrefManager manager = (FTSharedPrefManager) BridgeFactory.getBridge(
                "com.prirator.android.mt.parent.SHARED_PREFERENCE", MTApplication.getContext());
        FTSharedPrefUser presUser = manager.getKDPreferenceUserInfo();
        String aPassword = presUser.getPsd();
        return aPassword;
    }
    public void updateAccount(final String account,final int type) {
        // Checks run in this order and stop at the first failure. Empty input is ignored silently,
        // "ab" fails the length check, "a b" fails the character check, and "9abc" passes both but
        // fails the first-digit check.
        if (account.isEmpty()) {
            return;
        }

        // 账号长度不能小于3个字符
        if (account.length() < 3) {
            mvpView.showToastFail(R.string.account_length);
            return;
        }
        // 账号只能包括字母 数字 下划线 - . @
        if (!account.matches("[A-Za-z0-9@._-]+")) {
            mvpView.showToastFail(R.string.account_forbid_strange_charactor);
            return;
        }
        // 账号不能以数字开头
        if (account.substring(0, 1).matches("[0-9]")) {
            mvpView.showToastFail(R.string.account_forbid_start_number);
            return;
        }

        if (!NetworkUtil.isNetworkConnected()) {
            mvpView.showToastFail(R.string.common_toast_net_null);
            return;
        }
        mvpView.showSubmiting(R.string.common_modifing);
        Param token = new Param("token", mUserSession.getEduToken());
        Param password = null;
        // If encryption throws, no request is sent, so the progress shown above is ended here by
        // hand; on the normal path onCompleted ends it.
        try {
            password = new Param("password", AES1.encryptAES(getPassword(), "REPLACE_AES_KEY_"));
        } catch (Exception e) {
            e.printStackTrace();
            mvpView.onSubmitEnd();
            mvpView.showToastFail(R.string.update_account_fail_try_again);
            return;
        }
        Param modifyinfo = new Param("userName", account);
        // The request is tagged with getName(), and the token and encrypted password travel with
        // the new userName.
        mOkHttpManager.requestAsyncPutByTag(APPConfiguration.getModifyUserNameURL(), getName(),
                new ITRequestResult<String>() {
                    @Override
                    public void onSuccessful(String object) {
                        // Local data is updated even when the view has detached, so the cache
                        // follows the server change.
                        updateLocalAccount(account);
                        if (mvpView != null) {
                            mvpView.submitSuccessToast(R.string.update_password_success, type, account);
                        }
                    }
                    @Override
                    public void onFailure(String message, int code, String message1) {
                        if (mvpView != null) {
                            // Failure code 10010 selects the number_quilt_occupy message; every
                            // other code shows the generic retry message.
                            if (code != 10010) {
                                mvpView.showToastFail(R.string.update_account_fail_try_again);
                            } else {
                                mvpView.showToastFail(R.string.number_quilt_occupy);
                            }
                        }
                    }
                    @Override
                    public void onCompleted() {
                        if (mvpView != null) {
                            mvpView.onSubmitEnd();
                        }
                    }
                }, String.class, token, password, modifyinfo);
    }
    
    /**
     * True only for a non-empty name whose first character is a digit. For example, "13800" gives
     * true, while "abc" and null give false.
     */
    private boolean isPhoneLogin(String userName ){
        return GeneralUtils.isNotNullOrEmpty(userName) && userName.substring(0, 1).matches("[0-9]");
    }

    /**
     * 更新本地的账号
     */
    private void updateLocalAccount(String newUserName) {
        // 历史登录信息的用户名字修改
        FTSharedPrefManager manager = (FTSharedPrefManager) BridgeFactory.getBridge(
                "com.prirator.android.mt.parent.SHARED_PREFERENCE", MTApplication.getContext());
        // The old cached name is read before anything changes, because it decides below whether
        // the preference copy and the login history are rewritten.
        FTSharedPrefUser presUser = manager.getKDPreferenceUserInfo();
        String username = presUser.getUserName();
        UserExt userExt = mUserSession.getUserExt();
        // Each session object is updated and saved only when present, and the user-ext copy is
        // also marked as having a changed name.
        if (userExt != null) {
            userExt.setUserName(newUserName);
            mUserSession.getUserExt().setUserName(newUserName);
            mUserSession.getUserExt().setUserNameChanged(true);
            mUserSession.saveUserExt();
        }

        UserBase userBase = mUserSession.getUserBase();
        if (userBase != null) {
            userBase.setUserName(newUserName);
            mUserSession.getUserBase().setUserName(newUserName);
            mUserSession.saveUserBase();
        }

        // When the old name starts with a digit, the cached preference name and history stay as
        // they were. Otherwise every history entry with the current user id takes the new name,
        // and the list is written back.
        if(!isPhoneLogin(username)){
            presUser.setUserName(newUserName);
            FTSharedPrefLogin historyInfo = manager.getKDPreferenceLoginInfo();
            List<HistoryLoginInfo> infos = historyInfo.getLoginInfo();
            if (infos != null && !infos.isEmpty()) {
                String userId = mUserSession.getUserId();
                for (HistoryLoginInfo info : infos) {
                    if(info.getUserId().equals(userId)) {
                        info.setUsername(newUserName);
                    }
                }
                historyInfo.setLoginInfo(infos);
            }
        }


        // 账号更改，重登录
        LoginManager.getInstance().doBgLogin();
    }

    /**
     * 保存 关系名称
     * 
     * @param relation 关系名称
     */
    public void updateRelation(final String relation,final int type) {
        // Rejects null or empty input and any plain space character, so "big sis" fails; other
        // whitespace such as tabs is not checked here.
        if (GeneralUtils.isNullOrEmpty(relation)) {
            mvpView.showToastFail(R.string.relation_is_null);
            return;
        }

        if (relation.contains(" ")) {
            mvpView.showToastFail(R.string.relation_no_blank);
            return;
        }
        
        if (!NetworkUtil.isNetworkConnected()) {
            mvpView.showToastFail(R.string.common_toast_net_null);
            return;
        }
        mvpView.showSubmiting(R.string.setting_process);
        Param token = new Param("token", mUserSession.getEduToken());
        // The relation code is sent as the fixed value "1", and the typed text goes in
        // relationName.
        Param relationCode = new Param("relation", "1");
        Param relationName = new Param("relationName", relation);
        mOkHttpManager.requestAsyncPutByTag(APPConfiguration.getRelationURL(), getName(),
                new ITRequestResult<String>() {
                    @Override
                    public void onSuccessful(String object) {
                        // On success the cached relation becomes CUSTOM with the typed name, but
                        // only if a user-ext record is loaded.
                        if (mUserSession.getUserExt() != null) {
                            mUserSession.getUserExt().setRelation(UserExt.Relation.CUSTOM);
                            mUserSession.getUserExt().setRelationName(relation);
                            mUserSession.saveUserExt();
                        }
                        if (mvpView != null) {
                            // 设置成功之后的toast
                            mvpView.submitSuccessToast(R.string.set_success, type, relation);
                        }
                    }

                    @Override
                    public void onFailure(String message, int code, String message1) {
                        if (mvpView != null) {
                            mvpView.showToastFail(R.string.update_relation_fail);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (mvpView != null) {
                            mvpView.onSubmitEnd();
                        }
                    }
                }, String.class, token, relationCode, relationName);
    }

}
