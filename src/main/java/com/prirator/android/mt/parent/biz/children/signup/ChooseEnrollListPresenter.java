/*
 * Loads the admission batches of a school and checks the one the user picks against its time
 * window. requestEnrollList reports no network, loading, failure or empty on the view's
 * foreground, and on success parses the JSON array into enrollList and hands it to the view.
 * dealEnrollListChoose later reads that list by position, so it relies on a successful load having
 * filled it; a batch whose window holds the current time is passed on as JSON, otherwise a toast
 * says whether it has not started or has ended.
 */
package com.prirator.android.mt.parent.biz.children.signup;

import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.children.signup.EnrollListForm;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.TimeHelper;

import java.util.List;

/**
 * 选择录取批次
 *
 */
public class ChooseEnrollListPresenter extends BasePresenter<IChooseEnrollListView> {

    /**
     * Replaced on every non-empty response; the positions the view reports back index into this
     * list.
     */
    private List<EnrollListForm> enrollList;
    public ChooseEnrollListPresenter(boolean useSession) {
        super(useSession);
    }

    /**
     * 根据schoolId查询录取列表
     *
     * @param schoolId
     */
    public void requestEnrollList(String schoolId) {
        if (!NetworkUtil.isNetworkConnected()) {
            if (mvpView != null) {
                mvpView.setAndShowForeground(Constants.ForegroundType.NETERROR, true);
            }
            return;
        }

        // 加载中
        if (mvpView != null) {
            mvpView.setAndShowForeground(Constants.ForegroundType.LOADING, true);
        }

        // The response is taken as a raw string so it can be checked for emptiness before being
        // parsed as an array.
        mOkHttpManager.requestAsyncGetByTag(APPConfiguration.getCreateNewRegistrationUrl(), this.getName(), new ITRequestResult<String>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onFailure(String msg, int code, String strResultJson) {
                if (mvpView != null) {
                    mvpView.setAndShowForeground(Constants.ForegroundType.FAILED, true);
                }
            }

            @Override
            public void onSuccessful(String strResultJson) {
                // 结果为空，显示空页面
                if (GeneralUtils.isNullOrEmpty(strResultJson)) {
                    // 自定义界面显示
                    if (mvpView != null) {
                        mvpView.setAndShowForeground(Constants.ForegroundType.EMPTY, true);
                    }
                    return;
                }

                // Parsing may yield an empty list, which is shown as the empty foreground just
                // like an empty body.
                enrollList = GsonHelper.toArray(strResultJson, EnrollListForm.class);
                // 请求成功
                if (GeneralUtils.isNotNullOrZeroSize(enrollList)) {
                    if (mvpView != null) {
                        mvpView.requestEnrollListSuccess(enrollList);
                    }
                } else { // 自定义界面显示
                    if (mvpView != null) {
                        mvpView.setAndShowForeground(Constants.ForegroundType.EMPTY, true);
                    }
                }
            }
        }, String.class, new Param("token", mUserSession.getEduToken()), new Param("schoolId", schoolId), new Param("version", "0.0.2"));
    }

    /**
     * 选择了某项列表
     *
     * @param position
     */
    public void dealEnrollListChoose(int position, String schoolId) {
        // 校验点击的是否为有效的
        EnrollListForm enrollListForm = enrollList.get(position);
        if (GeneralUtils.isNotNull(enrollListForm)) {
            // 截止日期
            long end_time = enrollListForm.getEndTime();

            // 开始日期
            long start_time = enrollListForm.getStartTime();

            // 当前日期
            long now_time = TimeHelper.getCurMillis();

            // Formatted only to fill the toast messages below; the comparison uses the raw
            // millisecond values.
            String startTime = TimeHelper.getFormatTime(start_time, "yyyy-MM-dd HH:mm");
            String endTime = TimeHelper.getFormatTime(end_time, "yyyy-MM-dd HH:mm");

            // Both ends are inclusive: with start 1000 and end 2000, a current time of 1000 or
            // 2000 succeeds, 999 reports not started and 2001 reports ended.
            if (now_time >= start_time && now_time <= end_time) {
                // 在录取时间内，选择成功
                String enrollListJson = GsonHelper.toJson(enrollListForm);
                if (mvpView != null) {
                    mvpView.chooseEnrollListSuccess(enrollListJson, schoolId);
                }
            } else {
                // Reached only when the window test failed, so one of these two branches is always
                // taken.
                if (now_time < start_time) {
                    if (mvpView != null) {
                        mvpView.toastErr(R.string.enroll_not_start, startTime, endTime);
                    }
                } else if (now_time > end_time) {
                    if (mvpView != null) {
                        mvpView.toastErr(R.string.enroll_has_end, startTime, endTime);
                    }
                }
            }
        }
    }
}
