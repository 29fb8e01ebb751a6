/*
 * Lets the user turn a practice push reminder on or off and choose whether it fires every day or
 * on one weekday, then saves the choice through PracticeSettingPresenter. initData builds and
 * attaches the presenter, hands it the launch extras and asks it to load the intro text and the
 * current setting. The presenter answers through the IPracticeSettingView callbacks below, which
 * set the toggle, the day or week highlighting, the intro text and the save button. Each user
 * change is forwarded to the presenter (setChooseCp, setChooseType, setChooseDay), and the
 * header's right button submits. Success or a network error shows a toast and closes the screen
 * after one second, while a plain submit failure only shows a toast.
 */
package com.prirator.android.mt.parent.activity.compensationpractice.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.biz.compensationpractice.setting.IPracticeSettingView;
import com.prirator.android.mt.parent.biz.compensationpractice.setting.PracticeSettingPresenter;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.dialog.SFSelectListDialog;

import java.util.ArrayList;
import java.util.List;

public class PracticeSettingActivity extends BaseActivity<PracticeSettingPresenter> implements View.OnClickListener, IPracticeSettingView {

    private ToggleButton mPushTbtn;
    private LinearLayout mPushSettingLl;
    private LinearLayout mWeekSetLl;
    private TextView mWeekSetTv;
    private ImageView mArrowIv;
    private TextView mDaySetTv;
    private TextView mIntroductionTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_practice_setting;
    }

    @Override
    public void initViews(Context context, View container, Bundle savedInstanceState) {
        mPushTbtn = (ToggleButton) findViewById(R.id.tb_push);
        mPushSettingLl = (LinearLayout) findViewById(R.id.practice_push_setting_ll);
        mWeekSetLl = (LinearLayout) findViewById(R.id.push_time_week_ll);
        mWeekSetTv = (TextView) findViewById(R.id.push_time_week_tv);
        mArrowIv = (ImageView) findViewById(R.id.push_time_week_arrow);
        mDaySetTv = (TextView) findViewById(R.id.push_time_day_tv);
        mIntroductionTv = (TextView) findViewById(R.id.practice_push_introduction_tv);
    }

    @Override
    public void initData() {
        // The presenter is created and attached before any of its load calls, so its callbacks
        // already have this view to update when results arrive.
        presenter = new PracticeSettingPresenter(false);
        ((PracticeSettingPresenter) presenter).attachView(this);
        presenter.initData(getIntent().getExtras());
        presenter.getSettingContent();
        presenter.getSettingData();
        // Save starts disabled, and within this class only showSaveButtonEnable, called by the
        // presenter, turns it back on.
        mHeader.setActionTitle(getName());
        mHeader.setActionRightVisible(View.VISIBLE);
        mHeader.setActionRightTxt(getString(R.string.save));
        mHeader.setRightActionEnableStatus(false);
    }

    @Override
    public void initListeners() {
        mPushTbtn.setOnClickListener(this);
        mWeekSetLl.setOnClickListener(this);
        mDaySetTv.setOnClickListener(this);
    }

    @Override
    public String getName() {
        return getString(R.string.setting);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tb_push:
                // A ToggleButton flips its checked state before the click listener runs, so
                // isChecked is already the new value: checked shows the time options and sends 1,
                // unchecked hides them and sends 0.
                if(mPushTbtn.isChecked()){
                    mPushSettingLl.setVisibility(View.VISIBLE);
                    presenter.setChooseCp(1);
                }else{
                    mPushSettingLl.setVisibility(View.GONE);
                    presenter.setChooseCp(0);
                }
                break;
            case R.id.push_time_week_ll:
                showSelectWeekDialog();
                break;
            case R.id.push_time_day_tv:
                // Restyles the day option as chosen and resets the week option to its default
                // label, then records type 1 for daily pushes.
                onPushByEveryDay();
                presenter.setChooseType(1);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the same method as the header's left button, so both exits share
        // one path.
        leftBtnClick();
    }

    /**
     * Posting to the application-wide handler with a one-second delay leaves time for the toast to
     * be seen before the activity closes.
     */
    private void delayToFinish() {
        MTApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PracticeSettingActivity.this.finish();
            }
        }, 1000L);
    }

    private void showSelectWeekDialog() {
        final List<String> data = new ArrayList<>();
        data.add(getString(R.string.monday));
        data.add(getString(R.string.tuesday));
        data.add(getString(R.string.wednesday));
        data.add(getString(R.string.thursday));
        data.add(getString(R.string.friday));
        data.add(getString(R.string.saturday));
        data.add(getString(R.string.sunday));
        final SFSelectListDialog dialog = new SFSelectListDialog(this, data);
        dialog.setOnItemSelectedListener(new SFSelectListDialog.SFSelectListDialogItemSelected() {
            @Override
            public void onItemSelected(int position) {
                // Positions run from 0 for Monday to 6 for Sunday in the list order above, so the
                // presenter receives 1 to 7; for example, picking Wednesday gives position 2, the
                // label push_every followed by Wednesday, and chosen day 3.
                String weekShowTxt = getString(R.string.push_every) + data.get(position);
                onPushByWeek(weekShowTxt);
                // Type 2 marks weekly pushes, as opposed to type 1 for daily ones.
                presenter.setChooseType(2);
                presenter.setChooseDay(position+1);
            }
        });
        dialog.show();
    }

    @Override
    public void showLoading() {
        mLoadView.showLoading(R.string.try_loading);
    }

    @Override
    public void showNetNull() {
        mLoadView.showErr(R.string.connect_service_fail);
    }

    @Override
    public void showLoadError() {
        mLoadView.showErr(R.string.common_toast_load_fail_try_again);
    }

    @Override
    public void showLoadSuccess() {
        mLoadView.setGone();
    }

    @Override
    public void showSaveButtonEnable(boolean isEnable) {
        mHeader.setRightActionEnableStatus(isEnable);
    }

    @Override
    public void onPushOpenStatus(boolean isOpen) {
        // Sets the toggle and the visibility of the time options from loaded data, mirroring what
        // onClick does for a tap but without telling the presenter anything.
        mPushTbtn.setChecked(isOpen);
        if(isOpen){
            mPushSettingLl.setVisibility(View.VISIBLE);
        }else {
            mPushSettingLl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPushByEveryDay() {
        // onPushByEveryDay and onPushByWeek are opposites: each paints its own option with the
        // chosen background and white text and resets the other to the unchosen background and
        // support text colour, and the arrow icon follows the week option.
        mDaySetTv.setBackgroundResource(R.drawable.practice_push_choosed_bg);
        mDaySetTv.setTextColor(ContextCompat.getColor(this, R.color.white));

        mWeekSetLl.setBackgroundResource(R.drawable.practice_push_unchoosed_bg);
        mWeekSetTv.setTextColor(ContextCompat.getColor(this,R.color.app_support_txt_color));
        // Restoring the generic weekly label removes any weekday picked earlier from the display.
        mWeekSetTv.setText(R.string.push_every_week);

        mArrowIv.setImageResource(R.drawable.common_bt_open_list);
    }

    @Override
    public void onPushByWeek(String weekShowTxt) {
        mWeekSetLl.setBackgroundResource(R.drawable.practice_push_choosed_bg);
        mWeekSetTv.setTextColor(ContextCompat.getColor(this, R.color.white));
        mWeekSetTv.setText(weekShowTxt);

        mArrowIv.setImageResource(R.drawable.common_bt_open_list_selected);

        mDaySetTv.setBackgroundResource(R.drawable.practice_push_unchoosed_bg);
        mDaySetTv.setTextColor(ContextCompat.getColor(this,R.color.app_support_txt_color));
    }

    @Override
    public void onShowPushIntroduction(SpannableString spanString) {
        mIntroductionTv.setText(spanString);
    }

    @Override
    public void showTurningView(int msg) {
        mLayerHelper.showTurningView(msg);
    }

    @Override
    public void hideTurningView() {
        mLayerHelper.hideTurningView();
    }

    @Override
    public void exitWithoutChange() {
        finish();
    }

    @Override
    public void showSubmitSuccess(int msg) {
        ToastUtil.showOkToast(PracticeSettingActivity.this, msg);
        // Submit success and the network-error exit both close the screen after the toast;
        // showSubmitFail below keeps it open so the user can try again.
        delayToFinish();
    }

    @Override
    public void showNetErrorAndExit(int msg) {
        ToastUtil.showFocusToast(PracticeSettingActivity.this, msg);
        delayToFinish();
    }

    @Override
    public void showSubmitFail(int msg) {
        ToastUtil.showFocusToast(PracticeSettingActivity.this, msg);
    }

    @Override
    public void leftBtnClick() {
        super.leftBtnClick();
    }

    @Override
    public void rightBtnClick() {
        // The header's right button is the save action; it hands the current choices to the
        // presenter for submission.
        presenter.submitPracticeSetting(false);
    }
}
