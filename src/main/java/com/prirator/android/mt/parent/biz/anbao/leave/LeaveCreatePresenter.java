package com.prirator.android.mt.parent.biz.anbao.leave;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;

import java.util.ArrayList;
import java.util.List;

public class LeaveCreatePresenter extends BasePresenter<ILeaveCreateView> {

    public LeaveCreatePresenter(boolean needReqContext) {
        super(needReqContext);
    }

    private List<UserExt.Child> anbaoPermChildren;

    /**
     * Rebuilds the list on every call. The break adds a child once even if "anbao" appears several
     * times in its extendPerm. The view is called only when the user has at least one child, so
     * with no children it gets no callback.
     */
    public void getAnbaoPermChildren() {
        anbaoPermChildren = new ArrayList<>();
        List<UserExt.Child> childrenList = mUserSession.getUserExt().getChildren();
        if(GeneralUtils.isNotNullOrZeroSize(childrenList)) {
            for(UserExt.Child child : childrenList) {
                if(child.getExtendPerm() != null && child.getExtendPerm().length > 0) {
                    for(String ext : child.getExtendPerm()) {
                        if("anbao".equals(ext)) {
                            anbaoPermChildren.add(child);
                            break;
                        }
                    }
                }
            }
            if(mvpView != null) {
                mvpView.getAnbaoPermChildren(anbaoPermChildren);
            }
        }
    }

    public void refreshWebView() {
        if(mvpView == null) {
            return;
        }
        if(!NetworkUtil.isNetworkConnected()) {
            mvpView.setAndShowForeground(Constants.ForegroundType.NETERROR, true);
        } else {
            mvpView.setAndShowForeground(Constants.ForegroundType.LOADING, true);
            // The page URL carries the edu token and a fixed version 0.0.1 as query parameters.
            // The loading foreground is shown before the load starts.
            mvpView.onLoadUrl(APPConfiguration.getLeaveCreate() + "?token=" + mUserSession.getEduToken() + "&version=0.0.1");
        }
    }
}
