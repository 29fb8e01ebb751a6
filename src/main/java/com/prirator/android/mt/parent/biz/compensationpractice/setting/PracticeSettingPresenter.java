/*
 * Loads a child's compensation practice push settings from the server, keeps the loaded values
 * (cp, day, type) next to the user's pending choices (chooseCp, chooseDay, chooseType), and posts
 * the choices back. initData should run first so that requests carry the child id, and
 * getSettingData then fills both sets of fields and draws the push mode. Each setter compares the
 * two sets again and turns the save button on or off. submitPracticeSetting either exits without a
 * request, or posts the choices and, on success, makes them the new baseline.
 */
package com.prirator.android.mt.parent.biz.compensationpractice.setting;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.compensationpractice.PracticeSettingBean;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;

public class PracticeSettingPresenter extends BasePresenter<IPracticeSettingView> {

    /**
     * Last loaded or saved values; the choose fields below hold the unsaved edits and are always
     * compared against these three.
     */
    private int day;
    private int type;
    private int cp;
    private int chooseDay;
    private int chooseCp;
    private int chooseType;

    private String mChildId;

    public PracticeSettingPresenter(boolean isCache) {
        super(isCache);
    }

    public void setChooseDay(int chooseDay) {
        this.chooseDay = chooseDay;
        checkSettingChanged();
    }

    public void setChooseCp(int chooseCp) {
        this.chooseCp = chooseCp;
        checkSettingChanged();
    }

    public void setChooseType(int chooseType) {
        this.chooseType = chooseType;
        checkSettingChanged();
    }

    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
    }

    /**
     * With no bundle, mChildId stays null; a bundle without the key gives an empty string.
     */
    public void initData(Bundle bundle) {
        if (bundle != null) {
            mChildId = bundle.getString("childId", "");
        }
    }

    public void getSettingContent() {
        String introduction = mAppContext.getString(R.string.push_introduction);
        String push_introduction_important =
            mAppContext.getString(R.string.push_introduction_important);
        // The highlighted phrase is expected inside the introduction text; its index and length
        // mark the span that gets the main app color.
        int startIndex = introduction.indexOf(push_introduction_important);
        int endIndex = startIndex + push_introduction_important.length();

        SpannableString pushSetting = new SpannableString(introduction);
        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(mAppContext, R.color.app_main_color));
        pushSetting.setSpan(span, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mvpView.onShowPushIntroduction(pushSetting);
    }

    public void getSettingData() {
        // When offline, no request is sent and the loading state is never shown.
        if (!NetworkUtil.isNetworkConnected()) {
            mvpView.showNetNull();
            return;
        }

        mvpView.showLoading();

        final Param token = new Param("token", mUserSession.getEduToken());
        final Param userId = new Param("userId", mChildId);

        mOkHttpManager.requestAsyncGet(APPConfiguration.getCompenstatePracticeSettingUrl(), new ITRequestResult<PracticeSettingBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onSuccessful(PracticeSettingBean practiceSettingBean) {
                // The view may have been detached while the request was running, so every callback
                // checks it first.
                if (mvpView == null) {
                    return;
                }
                mvpView.showLoadSuccess();

                initSettingData(practiceSettingBean);
            }

            @Override
            public void onFailure(String errMsg, int errCode, PracticeSettingBean response) {
                if (mvpView == null) {
                    return;
                }

                mvpView.showLoadError();
            }
        }, PracticeSettingBean.class, token, userId);
    }

    private void initSettingData(PracticeSettingBean practiceSettingBean) {
        if (mvpView == null) {
            return;
        }
        cp = practiceSettingBean.getCp();
        // cp 0 means push is off: the server's day and type are ignored and the baseline becomes
        // daily (type 1) with day 0.
        if (cp == 0) {
            day = 0;
            type = 1;
        } else {
            int originDay = practiceSettingBean.getDay();
            type = practiceSettingBean.getType();
            day = originDay;
        }

        // Choices start equal to the baseline, so the check below leaves the save button disabled.
        chooseDay = day;
        chooseCp = cp;
        chooseType = type;
        checkSettingChanged();
        mvpView.onPushOpenStatus(cp == 1);
        // type 1 is daily and type 2 is weekly; any other type shows neither mode.
        if (type == 1) {
            mvpView.onPushByEveryDay();
        } else if (type == 2) {
            String[] weeks = mAppContext.getResources().getStringArray(R.array.week_array);
            // day is 1-based into week_array, so day 1 picks weeks[0].
            String weekStatus = weeks[day - 1];
            mvpView.onPushByWeek(weekStatus);
        }
    }

    public void checkSettingChanged() {
        if (mvpView != null) {
            // Save is enabled if any one choice differs; for example, cp 1 with chooseCp 0 enables
            // it.
            mvpView.showSaveButtonEnable(!(cp == chooseCp && day == chooseDay && type == chooseType));
        }
    }

    public void submitPracticeSetting(final boolean backPressed) {
        // With nothing changed, a back press exits at once, but a save tap still goes on and posts
        // the same values.
        if (cp == chooseCp && day == chooseDay && type == chooseType) {
            if (backPressed) {
                mvpView.exitWithoutChange();
                return;
            }
        }

        // When offline, a back press shows the message and exits, while a save tap stays on the
        // screen.
        if (!NetworkUtil.isNetworkConnected()) {
            if (backPressed) {
                mvpView.showNetErrorAndExit(R.string.common_toast_net_null);
            } else {
                mvpView.showSubmitFail(R.string.common_toast_net_null);
            }
            return;
        }

        mvpView.showTurningView(R.string.common_saving);

        Param token = new Param("token", mUserSession.getEduToken());
        Param userId = new Param("userId", mChildId);
        Param cpParam = new Param("cp", chooseCp);
        Param typeParam = new Param("type", chooseType);

        Param[] params = null;
        // A daily push sends no day parameter; any other type also sends chooseDay.
        if (chooseType == 1) {
            params = new Param[]{ token, userId, cpParam, typeParam };
        } else {
            Param dayParam = new Param("day", chooseDay);
            params = new Param[]{ token, userId, cpParam, typeParam, dayParam };
        }

        mOkHttpManager.requestAsyncPost(APPConfiguration.getCompenstatePracticeSettingUrl(), new ITRequestResult<String>() {
            @Override
            public void onCompleted() {
                if (mvpView == null) {
                    return;
                }

                mvpView.hideTurningView();
            }

            @Override
            public void onSuccessful(String s) {
                if (mvpView == null) {
                    return;
                }
                // After a back-press save the screen exits; otherwise the posted choices become
                // the baseline, so the save button turns off again.
                if (backPressed) {
                    mvpView.exitWithoutChange();
                } else {
                    cp = chooseCp;
                    day = chooseDay;
                    type = chooseType;
                    checkSettingChanged();
                    mvpView.showSubmitSuccess(R.string.common_toast_save_success);
                }
            }

            @Override
            public void onFailure(String errMsg, int errCode, String response) {
                if (mvpView == null) {
                    return;
                }

                // Even a failed save on back press leaves the screen, after the save failure
                // message.
                if (backPressed) {
                    mvpView.showNetErrorAndExit(R.string.common_toast_save_fail);
                } else {
                    mvpView.showSubmitFail(R.string.common_toast_save_fail);
                }
            }
        }, String.class, params);
    }
}
