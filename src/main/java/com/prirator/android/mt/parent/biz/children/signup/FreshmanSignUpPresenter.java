/*
 * Fetches the user's school enrollment records and keeps them in a list that callers read through
 * getChildrenSignUpRecords. A non-empty response replaces the list contents and then posts
 * LOAD_CHILDREN_SIGNUP_RECORDS_SUCCESS on the default EventBus, so subscribers read the list after
 * the event.
 */
package com.prirator.android.mt.parent.biz.children.signup;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.mt.parent.bean.children.signup.ChildrenSignUpRecords;
import com.prirator.android.mt.parent.bean.children.signup.SchoolEnrollments;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FreshmanSignUpPresenter extends BasePresenter<IFreshmanSignUpView> {

    /**
     * The same list instance is kept and refilled in place, so a reference taken from the getter
     * sees later updates.
     */
    private ArrayList<SchoolEnrollments> mChildrenSignUpRecords = new ArrayList<>();

    public FreshmanSignUpPresenter(boolean useSession) {
        super(useSession);
    }


    public void querySchoolEnrollments() {
        mOkHttpManager.requestAsyncGetByTag(APPConfiguration.getSchoolEnrollmentsUrl(),
                this.getName(), new ITRequestResult<ChildrenSignUpRecords>() {
                    @Override
                    public void onSuccessful(ChildrenSignUpRecords childrenSignUpRecords) {
                        // A null or empty list, like any failure, leaves the previous records in
                        // place and posts no event.
                        if (childrenSignUpRecords.getList() != null && childrenSignUpRecords.getList().size() > 0) {
                            mChildrenSignUpRecords.clear();
                            mChildrenSignUpRecords.addAll(childrenSignUpRecords.getList());
                            EventBus.getDefault().post(Event.LOAD_CHILDREN_SIGNUP_RECORDS_SUCCESS);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, int httpCode, ChildrenSignUpRecords childrenSignUpRecords) {

                    }

                    @Override
                    public void onCompleted() {

                    }
                }, ChildrenSignUpRecords.class, new Param("version", "0.0.1"), new Param("token", mUserSession.getEduToken()));
    }

    /**
     * Returns the live list, not a copy; callers see the clear and addAll of later loads.
     */
    public ArrayList<SchoolEnrollments> getChildrenSignUpRecords() {
        return mChildrenSignUpRecords;
    }

}
