package com.prirator.android.mt.parent.biz.anbao.sign;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefAnbao;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SignRecordPresenter extends BasePresenter<ISignRecordView> {
    private String studentName;
    private String studentId;
    private FTSharedPrefAnbao ftSharedPrefAnbao;
    private List<UserExt.Child> children, anbaoChildren;

    public SignRecordPresenter(boolean needReqContext) {
        super(needReqContext);
        // The anbao preferences are fetched once, when the presenter is built.
        ftSharedPrefAnbao = ((FTSharedPrefManager)BridgeFactory.getBridge("com.prirator.android.mt.parent.SHARED_PREFERENCE", MTApplication.getContext())).getKDPreferenceAnbaoInfo();
    }

    /**
     * The list is rebuilt on each call and then reversed, so index 0 is the last anbao child in
     * the user's children. Every extendPerm must be non-null, and a child listing "anbao" twice
     * appears twice.
     */
    private void initAnbaoChildren() {
        children = mUserSession.getUserExt().getChildren();
        anbaoChildren = new ArrayList<>();
        if(GeneralUtils.isNotNullOrZeroSize(children)) {
            for(UserExt.Child child : children) {
                String[] strings = child.getExtendPerm();
                for(String s : strings) {
                    if(s.equals("anbao")) {
                        anbaoChildren.add(child);
                    }
                }
            }
        }
        if(GeneralUtils.isNotNullOrZeroSize(anbaoChildren)) {
            Collections.reverse(anbaoChildren);
        }
    }

    /**
     * The student id comes from the stored new-sign-abnormal value; if it is empty, index 0 is
     * used. If the stored id matches no child, studentName keeps its previous value, possibly
     * null.
     */
    public void checkHasNewSignErr() {
        initAnbaoChildren();
        studentId = ftSharedPrefAnbao.getNewSignAbnormal();
        if(GeneralUtils.isNullOrZeroSize(anbaoChildren)) {
            if(mvpView != null) {
                mvpView.noNewSignError();
            }
            return;
        }
        if(mvpView == null) {
            return;
        }
        if(GeneralUtils.isNotNullOrEmpty(studentId)) {
            for(UserExt.Child child : anbaoChildren) {
                if(studentId.equals(child.getId())) {
                    studentName = child.getName();
                    break;
                }
            }
            mvpView.hasNewSignError(studentId, studentName);
        } else {
            UserExt.Child child = anbaoChildren.get(0);//默认是第一个
            studentId = child.getId();
            studentName = child.getName();
            mvpView.hasNewSignError(studentId, studentName);
        }
    }

    /**
     * Both size branches pick index 0. A null or empty name is passed as "".
     */
    public void setDefaultChild() {
        initAnbaoChildren();
        if(GeneralUtils.isNotNullOrZeroSize(anbaoChildren)) {
            if(anbaoChildren.size() == 1) {
                studentId = anbaoChildren.get(0).getId();
                studentName = anbaoChildren.get(0).getName();
            } else if(anbaoChildren.size() > 1) {
                studentId = anbaoChildren.get(0).getId();
                studentName = anbaoChildren.get(0).getName();
            }
            if(mvpView != null) {
                mvpView.setDefaultChild(studentId, GeneralUtils.isNotNullOrEmpty(studentName)?studentName:"");
            }
        } else {
            if(mvpView != null) {
                mvpView.setNoAnbaoChild(R.string.sign_record);
            }
        }
    }

    /**
     * Returns true and shows the more icon only with at least two anbao children; otherwise it
     * returns false.
     */
    public boolean checkIsCanSelect() {
        initAnbaoChildren();
        if(anbaoChildren.size() > 1) {
            if(mvpView != null) {
                mvpView.checkShowMoreIcon(true);
            }
            return true;
        } else if(!GeneralUtils.isNullOrZeroSize(anbaoChildren) && anbaoChildren.size() > 1) {
            return false;
        } else {
            if(mvpView != null) {
                mvpView.checkShowMoreIcon(false);
            }
        }
        return false;
    }

    public void setCurrentStuId(String stuId) {
        studentId = stuId;
    }

    public String getCurrentStuId() {
        return studentId;
    }

    public void setCurrentStuName(String stuName) {
        studentName = stuName;
    }

    public String getCurrentStuName() {
        return studentName;
    }

    /**
     * Holds the list from the last call that rebuilt it, and is null before any such call.
     */
    public List<UserExt.Child> getAnbaoChildren() {
        return anbaoChildren;
    }
}
