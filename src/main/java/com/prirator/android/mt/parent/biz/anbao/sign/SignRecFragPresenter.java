package com.prirator.android.mt.parent.biz.anbao.sign;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.anbao.sign.SignInfo;
import com.prirator.android.mt.parent.bean.anbao.sign.SignRecordResp;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefUnreadcount;
import com.prirator.android.mt.parent.bridge.notification.NotificationManager;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.function.edge.EdgeFactory;

import java.util.ArrayList;
import java.util.List;

public class SignRecFragPresenter extends BasePresenter<ISignRecFragmentView> {
    private List<SignInfo> signInfos;
    //0表示列表为空或是第一次请求 1表示列表有值
    private int loadTag = 0;
    private long newTime = 0, oldTime;
    private boolean isLoading = false, isEndOfFile;
    private String studentId = "";
    private List<UserExt.Child> children, anbaoChildren;

    public SignRecFragPresenter(boolean needReqContext) {
        super(needReqContext);
    }

    /**
     * stuId must not be null when any anbao child exists, since stuId.equals is called.
     * Notifications are cleared either way, and onSignRecFromMore is called in both cases.
     */
    public void checkIsFromNtfy(boolean isNtfyMsg, String stuId) {
        initAnbaoChildren();
        String stuName = "";
        if(GeneralUtils.isNotNullOrZeroSize(anbaoChildren)) {
            for(UserExt.Child child : anbaoChildren) {
                if(stuId.equals(child.getId())) {
                    stuName = child.getName();
                    break;
                }
            }
        }
        if(GeneralUtils.isNotNullOrEmpty(stuName)) {
            if(mvpView != null) {
                mvpView.onSignRecFromNotification(stuName);
            }
        }

        if(isNtfyMsg) {
            NotificationManager.getInstance(mAppContext).cancelAllNotifications();
        } else {
            if(GeneralUtils.isNotNullOrEmpty(stuId)) {
                // The notification id is stuId.hashCode().
                NotificationManager.getInstance(mAppContext).cancelNotificaitonById(stuId.hashCode());
            }
        }

        if(mvpView != null) {
            mvpView.onSignRecFromMore();
        }
    }

    /**
     * A refresh is allowed only while no request is in flight.
     */
    public boolean canDoRefresh() {
        return !isLoading;
    }

    /**
     * Without network on an empty page, requestSignRecComplete is still called so the view can end
     * its refresh state. With a list shown, only a toast appears.
     */
    public void firstRefresh(String stuId, long fromTime) {
        if(mvpView == null) {
            return;
        }
        if(!NetworkUtil.isNetworkConnected()) {
            if(loadTag == 0) {
                mvpView.setAndShowForeground(Constants.ForegroundType.NETERROR, true);
                mvpView.requestSignRecComplete();
            } else {
                mvpView.toastWarning(R.string.common_toast_net_null);
            }
        } else {
            if(loadTag == 0) {
                mvpView.setAndShowForeground(Constants.ForegroundType.LOADING, true);
            }
            // A refresh passes containsToday 1 and loading older passes 2. isLoading is set after
            // the call because getSignRecord returns early when it is set.
            getSignRecord(stuId, 1, fromTime);
            isLoading = true;
        }
    }

    private void getSignRecord(final String stuId,final int containsToday,final long fromTime) {
        if (isLoading) {
            return;
        }
        // Kept so an attendance-error event can reload the same student.
        studentId = stuId;
        mOkHttpManager.requestAsyncGetByTag(APPConfiguration.getSignRecordList(), getName(), new ITRequestResult<SignRecordResp>() {

            @Override
            public void onSuccessful(SignRecordResp signRecordResp) {
                // The page size is 15, and fewer messages means end of list. With exactly 15 left,
                // one more request returns an empty page. getMessages must not be null here.
                isEndOfFile = signRecordResp.getMessages().size() < 15 ? true : false;
                signInfos = signRecordResp.getMessages();

                //更新异常红点
                EdgeFactory.getInstance().updateEdgeUnreadNumByIncreatment(8, -1, FTSharedPrefUnreadcount.ATTENDANCE_UNREAD_COUNT);

                //处理数据
                onRequestDataSuccess(fromTime);
            }

            @Override
            public void onFailure(String s, int i, SignRecordResp signRecordResp) {
                onRequestDataFailed();
            }

            @Override
            public void onCompleted() {
                if(mvpView != null) {
                    mvpView.requestSignRecComplete();
                }
                isLoading = false;
            }
        }, SignRecordResp.class, new Param("token", mUserSession.getEduToken()), new Param("fromTime", fromTime == 0 ? "" : fromTime + ""), new Param("latest", 0),
                new Param("studentId", stuId), new Param("containsToday", containsToday));
    }

    public void loadSignRec(String stuId) {
        if(!NetworkUtil.isNetworkConnected()) {
            if(mvpView != null) {
                mvpView.toastWarning(R.string.common_toast_net_null);
            }
        } else {
            getSignRecord(stuId, 2, oldTime);
            isLoading = true;
        }
    }

    /**
     * Every child must have a non-null extendPerm array. With no break, a child listing "anbao"
     * twice is added twice.
     */
    private void initAnbaoChildren() {
        children = mUserSession.getUserExt().getChildren();
        anbaoChildren = new ArrayList<>();
        if(GeneralUtils.isNotNullOrZeroSize(children)) {
            for(UserExt.Child child : children) {
                String[] extentPerms = child.getExtendPerm();
                for(String extentPerm : extentPerms) {
                    if(extentPerm.equals("anbao")) {
                        anbaoChildren.add(child);
                    }
                }
            }
        }
    }

    /**
     * loadTag 0 is the first result. With a list shown, fromTime 0 is a refresh from the top and
     * any other value loads older records.
     */
    private void onRequestDataSuccess(final long fromTime) {
        if(loadTag == 0) {
            if(GeneralUtils.isNullOrZeroSize(signInfos)) {
                if(mvpView != null) {
                    mvpView.requestRecNullNoDataShown();
                }
            } else {
                loadTag = 1;
                if(isEndOfFile) {
                    if(mvpView != null) {
                        mvpView.firstRequestSuccessNoMoreRec(signInfos);
                    }
                } else {
                    oldTime = signInfos.get(signInfos.size() - 1).getUploadTime();
                    if(mvpView != null) {
                        mvpView.firstRequestSuccessHasMoreRec(signInfos);
                    }
                }
            }
        } else if(loadTag == 1) {
            if(fromTime == 0) {
                if(GeneralUtils.isNullOrZeroSize(signInfos)) {
                    // An empty refresh returns to the empty state, so the next failure shows the
                    // failed page.
                    loadTag = 0;
                    if(mvpView != null) {
                        mvpView.requestRecNullNoDataShown();
                    }
                } else {
                    if(isEndOfFile) {
                        if(mvpView != null) {
                            mvpView.requestSuccessNoMoreRec(signInfos);
                        }
                    } else {
                        oldTime = signInfos.get(signInfos.size() - 1).getUploadTime();
                        if(mvpView != null) {
                            mvpView.requestSuccessHasMoreRec(signInfos);
                        }
                    }
                }
            } else {
                //加载数据
                if(GeneralUtils.isNotNullOrZeroSize(signInfos)) {
                    if(isEndOfFile) {
                        if(mvpView != null) {
                            mvpView.loadSuccessNoMoreRec(signInfos);
                        }
                    } else {
                        oldTime = signInfos.get(signInfos.size() - 1).getUploadTime();
                        if(mvpView != null) {
                            mvpView.loadSuccessHasMoreRec(signInfos);
                        }
                    }
                }
            }
        }
    }

    private void onRequestDataFailed() {
        if(loadTag == 0) {
            if(mvpView != null) {
                mvpView.setAndShowForeground(Constants.ForegroundType.FAILED, true);
            }
        } else {
            if(mvpView != null) {
                mvpView.toastWarning(R.string.common_toast_load_fail_try_again);
            }
        }
    }

    /**
     * Lets the view force the first-load path (0) or the list path (1).
     */
    public void setLoadTag(int tag) {
        loadTag = tag;
    }

    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
            case NEW_ATTENDANCE_ERROR:
                // Ignored until a request has set studentId; it reloads from the top, not from
                // oldTime.
                if(GeneralUtils.isNotNullOrEmpty(studentId)) {
                    firstRefresh(studentId, 0);
                }
                break;
        }
    }
}
