/*
 * Loads the signed-in user's profile for the "more" screen and keeps it in step with app events.
 * initNetData fetches the personal-info record, saves it to the user session, may post a
 * welcome-dialog event when no child is bound, redraws from the session and posts
 * GET_PERSON_INFO_SUCCESS. initLocalData draws phone, signature and avatar URL from the session
 * alone. Each event case picks the two flags for initNetData, and a shared in-flight flag drops
 * fetches that overlap.
 */
package com.prirator.android.mt.parent.biz.main.more;

import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class MorePresenter extends BasePresenter<IMoreView> {
    /**
     * True from the start of initNetData until the request's onCompleted; calls made in between
     * return without requesting.
     */
    private boolean mInGettingInfo = false;

    public MorePresenter(boolean useEventBus) {
        super(useEventBus);
    }

    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
            // 修改个性签名成功
            case UPDATE_AUTOGRAPH_SUCCESS:
                this.initRemark(mUserSession.getUserBase());
                break;
            // 修改了图片，这里刷新
            case UPDATE_MORE_FRAGMENT_HEAD_PIC:
                this.initHeadSculpture(mUserSession.getUserBase());
                break;
            case UPDATE_PHONE_NUMBER_SUCCESS:
                // 刷新手机号
                mvpView.setUserPhone(mUserSession.getUserExt().getMobile());
                break;
            // Deleted or changed students refresh with both the unbound-child check and a failure
            // toast; REQUEST_STUDENT and LOGIN_SUCCESS toast on failure but skip the check; a new
            // binding runs the check with no toast.
            case STUDENT_HAS_DELETED:
            case STUDENT_INFO_CHANGE:
                initNetData(true, true);
                break;
            case REQUEST_STUDENT:
            case LOGIN_SUCCESS:
                initNetData(false, true);
                break;
            case BIND_CHILD_SUCCESSFUL:
                initNetData(true, false);
                break;
        }
    }

    public void initData() {
        // Cached data is drawn first so the screen fills before the network reply.
        initLocalData();
        initNetData(false, true);
    }

    public void refreshLocalData() {
        initLocalData();
    }

    /**
     * 网络上获取个人信息
     */
    private void initNetData(final boolean childInfoChange, final boolean showToast) {
        // A dropped call's flags are lost, not merged into the pending request.
        if (this.mInGettingInfo) {
            return;
        }
        this.mInGettingInfo = true;
        mOkHttpManager.requestAsyncGet(APPConfiguration.getPersonalInfoURL(),
                new ITRequestResult<UserExt>() {
                    @Override
                    public void onSuccessful(UserExt userExt) {
                        // Saved first so initPermissionInfo and initLocalData both read the new
                        // record.
                        mUserSession.saveUserExt(userExt);
                        initPermissionInfo(childInfoChange);
                        initLocalData();
                        EventBus.getDefault().post(Event.GET_PERSON_INFO_SUCCESS);
                    }

                    @Override
                    public void onFailure(String errorMsg, int errorCode, UserExt result) {
                        // The toast needs both an attached view and a caller that asked for it.
                        if (null != mvpView && showToast) {
                            mvpView.showToast(R.string.connect_service_fail);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // The flag is reset only here, not in onSuccessful or onFailure.
                        mInGettingInfo = false;
                    }
                }, UserExt.class, new Param("token", mUserSession.getEduToken()));
    }

    /**
     * Counts children with a non-empty class id; for BIND_CHILD_SUCCESSFUL (childInfoChange true)
     * a reply whose children all lack class ids gives 0 and posts the event that MainPresenter
     * handles.
     */
    private void initPermissionInfo(boolean childInfoChange) {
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
        // 如果没有绑定孩子
        if (bindNum == 0 && childInfoChange){
            EventBus.getDefault().post(Event.SHOW_WELCOME_DIALOG_WHEN_INFO_CHANGE);
        }
    }

    /**
     * 用户信息从本地获取
     */
    public void initLocalData() {
        // 防范空指针
        if (null == mvpView) {
            return;
        }
        // 本地获取
        UserExt userExt = mUserSession.getUserExt();
        UserBase userBase = mUserSession.getUserBase();
        // 如果userExt/userBase2种的任何一个是null，直接返回
        if (GeneralUtils.isNull(userExt) || GeneralUtils.isNull(userBase)) {
            return;
        }
        // 刷新手机
        mvpView.setUserPhone(userExt.getMobile());
        // 个性签名
        if (GeneralUtils.isNotNullOrEmpty(userBase.getUserSignature())) {
            mvpView.setRemark(userBase.getUserSignature());
        } else {
            mvpView.setRemarkGone();
        }
        this.initHeadSculpture(userBase);
    }

    /**
     * 修改个性签名或更新信息成功，直接从userbase中获取最新信息，更新UI
     */
    private void initRemark(UserBase userBase) {
        if (null == mvpView) {
            return;
        }
        if (null == userBase) {
            return;
        }
        // 个性签名
        if (GeneralUtils.isNotNullOrEmpty(userBase.getUserSignature())) {
            mvpView.setRemark(userBase.getUserSignature());
        } else {
            mvpView.setRemarkGone();
        }
    }

    private void initHeadSculpture(UserBase userBase) {
        // 头像初始化
        if (GeneralUtils.isNull(userBase) || !userBase.isInfoComplete()) {
            return;
        }
        if (Messages.HeadType.SYSTEM == userBase.getUserHeadType()) {
            return;
        }
        this.loadHeadSculptureNet(userBase);
    }

    /**
     * 头像初始化
     */
    private void loadHeadSculptureNet(UserBase userBase) {
        if (GeneralUtils.isNotNull(userBase)
                && GeneralUtils.isNotNullOrEmpty(userBase.getUserHeadId())) {
            try {
                // With head id "abc" the path is the download URL, the platform separator ("/" on
                // Android), then "abc?type=1".
                String path = APPConfiguration.getDownloadFilesURL() + File.separator
                        + userBase.getUserHeadId() + "?type=1";
                if (null != mvpView) {
                    mvpView.setHeadSculpture(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
