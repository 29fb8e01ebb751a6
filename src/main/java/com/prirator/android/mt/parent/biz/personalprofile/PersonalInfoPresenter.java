/*
 * Presents the parent's personal profile screen: it loads profile data from the server and from
 * the cached user session, fills the view with account, phone, signature, avatar and role, and
 * runs password checks and role changes. Network calls go through mOkHttpManager with the
 * session's EDU token. Each callback checks mvpView again, because the view may be gone when the
 * response arrives. Server results are written back into mUserSession through saveUserExt and
 * saveUserBase before the view is refreshed, so updateView and the editable checks read the newest
 * values from the session rather than from the response objects.
 */
package com.prirator.android.mt.parent.biz.personalprofile;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.ITRequestWithHeadResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.lib.util.device.Device;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.bean.personprofile.RelationInfo;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.encry.AES1;
import com.prirator.android.mt.parent.util.encry.UrlConst;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人资料p端
 */
public class PersonalInfoPresenter extends BasePresenter<IPersonalInfoView> {

    public PersonalInfoPresenter(boolean keepState) {
        super(keepState);
    }

    /**
     * 用户本地信息
     * <p>
     * 从EDU服务器获取USersession的个人信息
     */
    public void getPersonalProfile() {
        //个人信息地址;
        mOkHttpManager.requestAsyncGetByTag(APPConfiguration.getPersonalInfoURL(),
                getName(),
                new ITRequestResult<JSONObject>() {
                    // The GET sends the session token as a "token" param. On success the whole
                    // JSON is parsed again into a UserExt and stored in the session first, because
                    // updateView and getAccountEditable read UserExt from mUserSession, not from
                    // this response.
                    @Override
                    public void onSuccessful(JSONObject jsonObject) {
                        // 需要手动将UserExt保存到UserSession, 否则，getAccountEditable拿到的值会不正确.
                        UserExt userExt = JSONObject.parseObject(jsonObject.toJSONString(), UserExt.class);
                        mUserSession.saveUserExt(userExt);
                        updateView(mUserSession.getUserBase());
                    }

                    @Override
                    public void onFailure(String msg, int code, JSONObject jsonObject) {
                        // Only a non-empty message produces a toast. The fixed poor-network text
                        // is swapped for the app's localized no-network string, and any other
                        // message is shown as it is.
                        if (GeneralUtils.isNotNullOrEmpty(msg)) {
                            if (mvpView != null) {
                                if (msg.equals("您的网络状况不佳，请检查网络连接")) {
                                    mvpView.alertWarningToast(R.string.common_toast_net_null);
                                } else {
                                    mvpView.alertWarningToast(msg);
                                }
                            } else if (mvpView != null) {
                                mvpView.alertWarningToast(R.string.common_toast_net_null);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                },
                JSONObject.class, new Param("token", mUserSession.getEduToken())
        );

    }

    /**
     * 密码验证
     * <p>
     * 调用服务器接口进行验证密码正确性
     */
    public boolean confirmPwd(final String password, final int tag) {
        // Returns true only once the verification request has been sent. False means it stopped
        // early: no view, an empty password, or no network, with a warning shown where a view
        // exists. The actual check result arrives later through the callbacks.
        if (mvpView == null) {
            return false;
        }
        if (GeneralUtils.isNullOrEmpty(password)) {
            mvpView.alertWarningToast(R.string.require_password);
            return false;
        }

        if (!NetworkUtil.isNetworkConnected()) {
            mvpView.alertWarningToast(R.string.common_toast_net_null);
            return false;
        }

        // Loading is shown here and hidden only in onCompleted, so any early return added between
        // this line and the request would leave the spinner showing.
        mvpView.showLoading(R.string.data_loading);

        // Credentials travel as request headers: the token, the password encrypted with
        // AES1.encryptAES, and the device user agent under UrlConst.REQUEST_DEVICE.
        List<Param> headList = new ArrayList<Param>();
        Param param1 = new Param("token", mUserSession.getEduToken());
        Param param2 = null;
        try {
            param2 = new Param("password", AES1.encryptAES(password, "AES_KEY_PLACEHDR"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        headList.add(param1);
        headList.add(param2);

        // 设备信息
        Param param3 = new Param(UrlConst.REQUEST_DEVICE, Device.getInstance().getUserAgent());
        headList.add(param3);

        mOkHttpManager.requestAsyncWithHeadPost(APPConfiguration.getVerifyPasswordURL(),
                new ITRequestWithHeadResult<Object>() {
                    // On success the plaintext password and the tag are passed on, so the next
                    // screen receives the password that was just verified.
                    @Override
                    public void onSuccessful(Object o) {
                        if (mvpView != null) {
                            afterConfirmPwd(tag, password);

                        }
                    }

                    @Override
                    public void onFailure(String msg, int code, Object obj) {
                        if (mvpView == null) {
                            return;
                        }
                        // Every failure is shown with the password_error string, whatever msg and
                        // code contain.
                        mvpView.alertWarningToast(R.string.password_error);

                    }

                    @Override
                    public void onCompleted() {
                        if (mvpView != null) {
                            mvpView.hideLoading();
                        }

                    }
                },
                Object.class,
                headList
        );
        return true;
    }

    /**
     * Routes a verified password by the tag given to confirmPwd: 11 opens account editing, 12
     * opens phone editing, and any other tag does nothing.
     */
    private void afterConfirmPwd(int tag, String password) {
        if (mvpView == null) {
            return;
        }

        // 11: 修改账号, 12: 修改手机号
        switch (tag) {
            case 11:
                mvpView.skipToModifyAccount(password);
                break;
            case 12:
                mvpView.skipToModifyPhone(password);
                break;
        }
    }

    /**
     * 判断当前登录用户是否有孩子
     *
     * @return result 有孩子返回true
     */
    public boolean hasChildren() {
        // Assumes the session holds a UserExt. Returns false when its child list is null or has
        // size zero; for example, a list of two children gives true.
        if (mUserSession.getUserExt().getChildren() == null
                || GeneralUtils.isNullOrZero(mUserSession.getUserExt().getChildren().size())) {
            return false;
        }
        return true;
    }

    /**
     * 设置角色
     * 设置成功后，需要更新缓存的角色的值，并对应改变UI的显示
     */
    public void setRole(final UserExt.Relation relation, String requestRelationName) {
        // Skips the request when the chosen relation equals the cached one, except for CUSTOM,
        // which can be sent again to change its free-text name. A missing UserExt does not block
        // the request.
        if (mvpView == null) {
            return;
        }

        UserExt userExt = mUserSession.getUserExt();
        if (userExt != null) {
            if (userExt.getRelation() == relation) {
                if (userExt.getRelation() != UserExt.Relation.CUSTOM) {
                    return;
                }
            }
        }

        if (!NetworkUtil.isNetworkConnected()) {
            mvpView.alertWarningToast(R.string.common_toast_net_null);
            return;
        }

        // Without children nothing is sent and no message is shown.
        if (!hasChildren()) {
            return;
        }

        // The role id and display name are resolved before loading is shown, so an unsupported
        // relation throws IllegalArgumentException here. For example, FATHER gives id 2 and the
        // role_dad string as the upload name. CUSTOM gives id 1 and uploads requestRelationName
        // instead of the role_parent string.
        final int relationId = relationToRoleId(relation);
        final String relationName = mAppContext.getString(relationToChinese(relation));
        // 自定义角色使用传入的名称
        final String uploadName = relationId == 1
                ? requestRelationName
                : relationName
                ;

        mvpView.showLoading(R.string.data_loading);
        mOkHttpManager.requestAsyncPutByTag(APPConfiguration.getRelationURL(),
                getName(),
                new ITRequestResult<RelationInfo>() {
                    // The server's nickname replaces the cached UserBase nickname, and the chosen
                    // relation replaces the cached one. Both are persisted before the view shows
                    // uploadName and a success toast.
                    @Override
                    public void onSuccessful(RelationInfo relationInfo) {
                        String nickName = relationInfo.getNickName();

                        UserBase userBase = mUserSession.getUserBase();
                        if (userBase != null) {
                            userBase.setUserNickName(nickName);
                            mUserSession.saveUserBase();
                        }

                        UserExt userExt = mUserSession.getUserExt();
                        if (userExt != null) {
                            userExt.setRelation(relation);
                            mUserSession.saveUserExt();
                        }

                        if (mvpView != null) {
                            mvpView.setRoleName(uploadName);
                            mvpView.showToastOK(R.string.set_successful);
                        }

                    }

                    @Override
                    public void onFailure(String msg, int code, RelationInfo relationInfo) {
                        if (mvpView == null) {
                            return;
                        }

                        // The server message is preferred; an empty one falls back to the
                        // connect_service_fail string.
                        if (GeneralUtils.isNotNullOrEmpty(msg)) {
                            mvpView.alertWarningToast(msg);
                        } else {
                            mvpView.alertWarningToast(R.string.connect_service_fail);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (mvpView != null) {
                            mvpView.hideLoading();
                        }

                    }
                },
                RelationInfo.class,
                new Param("token", mUserSession.getEduToken()),
                new Param("relation", "" + relationId),
                new Param("relationName", uploadName)
        );
    }

    /**
     * Maps only FATHER, MATHER and CUSTOM to display strings; any other relation throws. A
     * relation newly offered to setRole needs an entry here and in relationToRoleId.
     */
    int relationToChinese(UserExt.Relation relation) {
        if (relation == UserExt.Relation.FATHER) {
            return R.string.role_dad;
        } else if (relation == UserExt.Relation.MATHER) {
            return R.string.role_mom;
        } else if (relation == UserExt.Relation.CUSTOM) {
            return R.string.role_parent;
        } else {
            throw new IllegalArgumentException("please create the map for Relation and StringId here");
        }
    }

    /**
     * Role ids sent to the server: CUSTOM 1, FATHER 2, MATHER 3, sent as a string in the
     * "relation" param.
     */
    int relationToRoleId(UserExt.Relation relation) {
        if (relation == UserExt.Relation.FATHER) {
            return 2;
        } else if (relation == UserExt.Relation.MATHER) {
            return 3;
        } else if (relation == UserExt.Relation.CUSTOM) {
            return 1;
        } else {
            throw new IllegalArgumentException("please create the map for Relation and RoleId here");
        }
    }

    /**
     * Fills the view from the cached session alone, with no network request.
     */
    public void loadCache() {
        updateView(mUserSession.getUserBase());
    }

    /**
     * 更新页面
     *
     * @param userBase 用户信息
     */
    private void updateView(UserBase userBase) {
        // Does nothing when there is no view or no UserBase. Signature and avatar come from
        // UserBase and the rest from UserExt. The account stays editable only while
        // getUserNameChanged is false, and the role is editable only when at least one child
        // exists.
        if (mvpView == null)
            return;

        if (GeneralUtils.isNull(userBase)) {
            return;
        }

        updateAutograph(userBase);
        updateHeadSculpture(userBase);

        UserExt userExt = mUserSession.getUserExt();
        if (userExt != null) {
            mvpView.setAccount(userExt.getUserName());
            mvpView.setPhone(userExt.getMobile());


            mvpView.setAccountEditable(!userExt.getUserNameChanged());

            if (userExt.getChildren() != null && userExt.getChildren().size() > 0) {
                mvpView.setRoleEditable(true);

            } else {
                mvpView.setRoleEditable(false);
            }

            mvpView.setChildren(new ArrayList<>());

            // A null relation leaves the displayed role name unchanged.
            if (userExt.getRelation() != null) {
                updateRole(userExt.getRelation(), userExt.getRelationName());
            }
        }
    }

    /**
     * Shows a fixed string for each handled relation. For CUSTOM, the stored name is used unless
     * it is null, empty or the literal text "null"; those fall back to the custom string. A
     * relation without a case leaves the view unchanged.
     */
    private void updateRole(UserExt.Relation relation, String nickName) {
        if (mvpView == null) {
            return;
        }

        switch (relation) {
            case CUSTOM:
                // 允许relationName为null
                if (nickName == null || "null".equals(nickName) || "".equals(nickName)) {
                    mvpView.setRoleName(R.string.custom);
                } else {
                    mvpView.setRoleName(nickName);
                }

                break;
            case MATHER:
                mvpView.setRoleName(R.string.role_mom);

                break;
            case FATHER:
                mvpView.setRoleName(R.string.role_dad);

                break;
            case GRANDDAD:
                mvpView.setRoleName(R.string.granddad);

                break;
            case GRANDMAMI:
                mvpView.setRoleName(R.string.grandmami);

                break;
            case GRANDFATHER:
                mvpView.setRoleName(R.string.grandfather);

                break;
            case GRANDMOTHER:
                mvpView.setRoleName(R.string.grandmother);

                break;
        }
    }


    /**
     * 更新个性签名
     */
    public void updateAutograph() {
        // Reads UserBase from the session again, so it reflects whatever the session holds at call
        // time.
        UserBase userBase = mUserSession.getUserBase();
        updateAutograph(userBase);
    }


    /**
     * Expects a non-null userBase. An empty signature shows the edit hint instead of text.
     */
    private void updateAutograph(UserBase userBase) {
        if (mvpView == null) {
            return;
        }

        // 个性签名
        String s = userBase.getUserSignature();
        if (GeneralUtils.isNotNullOrEmpty(s)) {
            mvpView.setAutograph(s);
        } else {
            mvpView.setAutographHint(R.string.edit_autograph);
        }

    }

    /**
     * 获取头像地址
     */
    String getHeadSculptureUrl() {
        // Builds the avatar download address from the session's head id; for example, base "B" and
        // id "abc" give "B/abc?type=1", since File.separator is "/" on Android. Returns null when
        // no head id is stored or building the address throws.
        String userHeadId = mUserSession.getUserBase().getUserHeadId();
        if (GeneralUtils.isNotNullOrEmpty(userHeadId) ) {
            try {
                return APPConfiguration.getDownloadFilesURL() + File.separator + userHeadId + "?type=1";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 更新头像
     */
    public void updateHeadSculpture() {
        UserBase userBase = mUserSession.getUserBase();
        updateHeadSculpture(userBase);
    }


    /**
     * 更新头像
     * 如果用户信息完善, 并且用户头像不为系统头像, 那么头像需要从服务器获取.
     *
     * @param userBase 用户信息
     * @return 始终返回false
     */
    private boolean updateHeadSculpture(UserBase userBase) {
        // Sets the avatar only when the profile is complete and the head type is not SYSTEM;
        // otherwise the view keeps its current image. The return value is false on every path.
        if (mvpView == null) {
            return false;
        }

        // 头像
        if (!GeneralUtils.isNull(userBase)) {
            if (userBase.isInfoComplete() && Messages.HeadType.SYSTEM != userBase.getUserHeadType()) {
                String headSculptureUrl = getHeadSculptureUrl();
                mvpView.setHeadSculpture(headSculptureUrl);
            }
        }
        return false;
    }


    /**
     * 获取账号输入框是否可以编辑
     *
     * @return result 返回是否可用
     */
    public boolean getAccountEditable() {
        // Starts from true, so if reading UserExt throws, as with a missing UserExt, the name
        // counts as already changed and the result is false. The view is told to lock the field
        // only on the false path.
        boolean userNameChanged = true;
        try {
            userNameChanged = mUserSession.getUserExt().getUserNameChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!userNameChanged) {
            return true;
        } else {
            if (mvpView != null) {
                mvpView.setAccountEditable(false);
            }
            return false;
        }

    }

    /**
     * 更新手机号码
     *
     * @param data 返回的数据
     */
    public void updatePhoneNumber(Intent data) {
        // The intent's "mobile" extra is used only when the session has no UserExt; when one
        // exists, its stored mobile is used instead. An empty result leaves the view unchanged.
        String mobile = null;
        if (data != null) {
            mobile = data.getStringExtra("mobile");
        }

        final UserExt userExt = mUserSession.getUserExt();
        if (userExt != null) {
            mobile = userExt.getMobile();
        }

        if (GeneralUtils.isNotNullOrEmpty(mobile)) {
            if (mvpView != null) {
                mvpView.setPhone(mobile);
            }
        }

    }

    /**
     * 更新账号信息
     */
    public void updateAccount() {
        // Refreshes the account text and its editability from the session UserExt. It requires
        // mvpView to be attached.
        UserExt userExt = mUserSession.getUserExt();
        if (userExt != null) {
            mvpView.setAccount(userExt.getUserName());
            mvpView.setAccountEditable(!userExt.getUserNameChanged());
        }
    }

}
