/*
 * Shows one course-selection activity for a student and submits the chosen courses. initData, and
 * onNewIntent for a reused instance, read COURSE_CHOICE_ID and studentId from the extras, finish
 * if either is missing or empty, and ask the presenter for data. The presenter then calls back
 * showHeader, showSelectCourses, showSelectCourseRule, showFocusInfo and the dialog methods. The
 * header's right button commits the adapter's selections, and showOtherCommit's confirm commits
 * again with the second argument set to true. State changes are posted on EventBus as
 * ChooseCourseSuccessEvent so the list screen can update its row.
 */
package com.prirator.android.mt.parent.activity.selectcourse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.bean.selectcourse.ChooseCourseSuccessEvent;
import com.prirator.android.mt.parent.bean.selectcourse.SelectCourseDetail;
import com.prirator.android.mt.parent.bean.selectcourse.SelectCourseDetailValue;
import com.prirator.android.mt.parent.bean.selectcourse.SelectCourseRule;
import com.prirator.android.mt.parent.biz.selectcourse.ISelectCourseDetailView;
import com.prirator.android.mt.parent.biz.selectcourse.SelectCourseDetailAdapter;
import com.prirator.android.mt.parent.biz.selectcourse.SelectCourseDetailPresenter;
import com.prirator.android.mt.parent.function.edge.EdgeFactory;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SelectCourseDetailActivity extends BaseActivity<SelectCourseDetailPresenter> implements
        View.OnClickListener, ISelectCourseDetailView, SFLoadingView.LoadingRefreshListener {

    /**
     * Result extra keys; SelectCourseActivity.onActivityResult reads the same constants.
     */
    public static final String SELECT_ACT_ID = "SELECT_ACT_ID";
    public static final String SELECT_ACT_IS_HAVE_CHOOSE = "SELECT_ACT_IS_HAVE_CHOOSE";
    public static final String STUDENT_ID = "STUDENT_ID";

    /**
     * Set from the extras and reused by each refetch, by each commit dialog and in each posted
     * event.
     */
    private String studentId;
    private String courseChoiceId;
    private TextView mRecStuTv;// 接收人
    private TextView mSendTimeTv;// 发送时间
    private TextView mStartTimeTv;// 开始时间
    private TextView mEndTimeTv;// 结束时间
    private ListView mCourseLisLv;// 课程列表
    private LinearLayout mRuleLl;// 选课规则
    private TextView mMaxSelectTv;// 可选
    private TextView mSelectRuleTv;// 选课规则
    private TextView mEndEditTv;// 选课活动已结束
    /**
     * Built in showSelectCourses; until then rightBtnClick does nothing.
     */
    private SelectCourseDetailAdapter selectCourseAdapter;
    private TextView mSelectCourseActTv;
    private RelativeLayout mFocusRl;
    private TextView mLastCommitParTv;
    private ImageView mRemoveIv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_course_detail;
    }

    @Override
    public void initViews(Context mContext, View rootView, Bundle savedInstanceState) {
        mRecStuTv = (TextView) findViewById(R.id.rec_stu_tv);
        mSendTimeTv = (TextView) findViewById(R.id.send_time_tv);
        mStartTimeTv = (TextView) findViewById(R.id.start_time_tv);
        mEndTimeTv = (TextView) findViewById(R.id.end_time_tv);
        mCourseLisLv = (ListView) findViewById(R.id.course_list_lv);
        mRuleLl = (LinearLayout) findViewById(R.id.rule_ll);
        mMaxSelectTv = (TextView) findViewById(R.id.max_select_tv);
        mSelectRuleTv = (TextView) findViewById(R.id.select_rule_tv);
        mEndEditTv = (TextView) findViewById(R.id.end_edit_tv);
        mSelectCourseActTv = (TextView) findViewById(R.id.select_course_act_name_tv);
        mFocusRl = (RelativeLayout) findViewById(R.id.focus_rl);
        mLastCommitParTv = (TextView) findViewById(R.id.last_commit_par_tv);
        mRemoveIv = (ImageView) findViewById(R.id.remove_iv);
    }

    @Override
    public void initListeners() {
        mRemoveIv.setOnClickListener(this);
        mLoadView.setRefreshListener(this);
    }

    @Override
    public void initData() {
        // The presenter is attached before the extras checks, so it exists even when the screen
        // finishes early.
        presenter = new SelectCourseDetailPresenter();
        presenter.attachView(SelectCourseDetailActivity.this);
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        // The "" default turns a missing key into an empty string, which the isEmpty check below
        // rejects.
        courseChoiceId = getIntent().getExtras().getString("COURSE_CHOICE_ID", "");
        studentId = getIntent().getExtras().getString("studentId", "");

        if (TextUtils.isEmpty(courseChoiceId) || TextUtils.isEmpty(studentId)) {
            finish();
            return;
        }
        mHeader.setActionTitle(getName());
        presenter.requestData(courseChoiceId, studentId);
    }

    /**
     * Same checks as initData for a new intent; overwriting both ids makes later refetches and
     * events use the new course choice.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.getExtras() == null) {
            finish();
            return;
        }

        courseChoiceId = intent.getExtras().getString("COURSE_CHOICE_ID", "");
        studentId = intent.getExtras().getString("studentId", "");

        if (TextUtils.isEmpty(courseChoiceId) || TextUtils.isEmpty(studentId)) {
            finish();
            return;
        }

        mHeader.setActionTitle(getName());
        presenter.requestData(courseChoiceId, studentId);
    }

    /**
     * 完成点击事件
     */
    @Override
    public void rightBtnClick() {
        // The network check comes before the progress dialog, so the dialog never opens when
        // offline; commitComp hides it afterwards.
        if (selectCourseAdapter != null) {
            if (!NetworkUtil.isNetworkConnected(SelectCourseDetailActivity.this)) {
                ToastUtil.showFocusToast(SelectCourseDetailActivity.this, R.string.common_toast_net_null);
                return;
            }

            mLayerHelper.showProgressDialog(R.string.committing);
            // false is the normal commit; the confirm button in showOtherCommit passes true.
            presenter.commit(selectCourseAdapter.getSelectCourseDetails(), false);
        }
    }

    @Override
    public String getName() {
        return getString(R.string.select_course_detail);
    }

    @Override
    public void showOverDue() {
        // One-button dialog; OK reloads the data and posts event code 4, the same code showHeader
        // posts once the end time has passed.
        SFAlertDialog sfAlertDialog = new SFAlertDialog(SelectCourseDetailActivity.this,
                this.getString(R.string.select_course_act_over_due), SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        sfAlertDialog.show();
        sfAlertDialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
            @Override
            public void clickOk(String edtString, int type) {
            }

            @Override
            public void clickCancel(int type) {
            }

            @Override
            public void singleOk(String edtString, int type) {
                mLoadView.showLoading(R.string.loading);
                presenter.requestData(courseChoiceId, studentId);
                EventBus.getDefault().post(new ChooseCourseSuccessEvent(courseChoiceId, studentId, 4));
            }
        });
        sfAlertDialog.setOKText(getString(R.string.sure));
    }

    @Override
    public void showSelectCourseActInfo() {
        mLoadView.setGone();
    }

    @Override
    public void showSelectCourses(List<SelectCourseDetail> selectCourseDetails,
            List<List<SelectCourseRule>> selectCourseRuleLts, int operationState) {
        // A new adapter is built each time data arrives, so selections made in the previous
        // adapter are replaced on reload.
        selectCourseAdapter = new SelectCourseDetailAdapter(SelectCourseDetailActivity.this, selectCourseRuleLts,
                selectCourseDetails, presenter.isCanOperate(), operationState);
        mCourseLisLv.setAdapter(selectCourseAdapter);
    }

    @Override
    public void showSelectCourseRule(boolean isMax, int max, String rule) {
        // The rule block is hidden only when there is no rule text and the max line would not
        // show. For example, rule "" with isMax true and max 3 shows only the max line; rule "x"
        // with isMax false shows only the rule line.
        if (TextUtils.isEmpty(rule) && (max == 0 || !isMax)) {
            mRuleLl.setVisibility(View.GONE);
        } else {
            mRuleLl.setVisibility(View.VISIBLE);

            mMaxSelectTv.setText(getString(R.string.max_select, max));
            if (TextUtils.isEmpty(rule)) {
                mSelectRuleTv.setVisibility(View.GONE);
            } else {
                mSelectRuleTv.setVisibility(View.VISIBLE);
                mSelectRuleTv.setText(getString(R.string.tog_select_rule, rule));
            }

            if (!isMax) {
                mMaxSelectTv.setVisibility(View.GONE);
            } else {
                mMaxSelectTv.setVisibility(View.VISIBLE);
                mMaxSelectTv.setText(getString(R.string.max_select, max));
            }
        }
    }

    @Override
    public void showOtherCommit(String parName) {
        // Two-button dialog: confirm shows loading and commits with true, and cancel does nothing.
        SFAlertDialog sfAlertDialog = new SFAlertDialog(SelectCourseDetailActivity.this, getString(
                R.string.commit_to_cancel_other_commit, parName), SFAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
        sfAlertDialog.show();
        sfAlertDialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
            @Override
            public void clickOk(String edtString, int type) {
                mLoadView.showLoading(R.string.loading);
                presenter.commit(selectCourseAdapter.getSelectCourseDetails(), true);
            }

            @Override
            public void clickCancel(int type) {
            }

            @Override
            public void singleOk(String edtString, int type) {
            }
        });
        sfAlertDialog.setOKText(getString(R.string.cover_commit));
        sfAlertDialog.setCancelText(getString(R.string.give_up_commit));
    }

    /**
     * 数据提交成功
     */
    @Override
    public void showSuccess() {
        // Hides the progress dialog, posts code 3 if the adapter reports a choice or 2 if not,
        // adjusts the CHOICE_COURSE_COUNT badge by -1, then closes the screen.
        ToastUtil.showOkToast(SelectCourseDetailActivity.this, R.string.commit_success);// 提示成功
        mLayerHelper.hideProgressDialog();
        EventBus.getDefault().post(
                new ChooseCourseSuccessEvent(courseChoiceId, studentId,
                        selectCourseAdapter.isHasChoose() ? 3 : 2));// 成功后发送成功事件

        // 更新&清理选课条目的消息
        EdgeFactory.getInstance().updateEdgeUnreadNumByIncreatment(10, -1, "CHOICE_COURSE_COUNT");

        finish();
    }

    @Override
    public void commitFail() {
        // Only shows a toast; the progress dialog is hidden separately by commitComp.
        ToastUtil.showFocusToast(SelectCourseDetailActivity.this, R.string.commit_fail);
    }

    @Override
    public void commitComp() {
        mLayerHelper.hideProgressDialog();
    }

    @Override
    public void showSelectLimit() {
        // Unlike showOverDue, OK here reloads the data without posting an event.
        SFAlertDialog sfAlertDialog = new SFAlertDialog(SelectCourseDetailActivity.this,
                this.getString(R.string.select_course_over_limit), SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        sfAlertDialog.show();
        sfAlertDialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
            @Override
            public void clickOk(String edtString, int type) {
            }

            @Override
            public void clickCancel(int type) {
            }

            @Override
            public void singleOk(String edtString, int type) {
                mLoadView.showLoading(R.string.loading);
                presenter.requestData(courseChoiceId, studentId);
            }
        });
        sfAlertDialog.setOKText(getString(R.string.sure));
    }

    @Override
    public void showHeader(SelectCourseDetailValue selectCourseDetailValue) {
        mHeader.setActionLeftDrawable(R.drawable.selector_common_nav_bt_back);

        // 已结束
        boolean isOverTime = false;
        // 未开始
        boolean isNoStart = false;
        // The end time is checked first, so a passed end time wins. The commit button appears only
        // inside the window. For example, with a start of 10:00, an end of 12:00 and a current
        // time of 11:00, the commit text is shown and code 3 or 2 is posted.
        if (selectCourseDetailValue.getEndTime() < System.currentTimeMillis()) {
            isOverTime = true;
            mEndEditTv.setVisibility(View.VISIBLE);
            mHeader.setActionRightVisible(View.GONE);
        } else if (selectCourseDetailValue.getStartTime() > System.currentTimeMillis()) {
            isNoStart = true;
            mHeader.setActionRightVisible(View.GONE);
        } else {
            mHeader.setActionRightTxt(getString(R.string.commit));
        }

        // Each state posts its own code (4 ended, 1 not started, 3 or 2 inside the window) so the
        // list row can follow it.
        if (isOverTime) {// 已结束
            EventBus.getDefault().post(new ChooseCourseSuccessEvent(courseChoiceId, studentId, 4));
        } else if (isNoStart) {// 未开始
            EventBus.getDefault().post(new ChooseCourseSuccessEvent(courseChoiceId, studentId, 1));
        } else {// 已更新,全部未/部分以选择
            EventBus.getDefault().post(
                    new ChooseCourseSuccessEvent(courseChoiceId, studentId, selectCourseAdapter.isHasChoose() ? 3 : 2));
        }

        mSelectCourseActTv.setText(selectCourseDetailValue.getCourseChoiceName());

        // One span object is applied to all three strings. It starts after a fixed prefix (index 4
        // for the receiver, 5 for the two times), so the label keeps the default color and the
        // value is gray.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#666666"));
        try {
            SpannableString recContent = new SpannableString(getString(R.string.rec_person, selectCourseDetailValue.getStudentName()));
            recContent.setSpan(foregroundColorSpan, 4, recContent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mRecStuTv.setText(recContent);

            SpannableString sendTimeContent = new SpannableString(getString(R.string.send_time,
                    TimeHelper.getFormatTime(selectCourseDetailValue.getSendTime(), "yyyy-MM-dd HH:mm")));
            sendTimeContent.setSpan(foregroundColorSpan, 5, sendTimeContent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mSendTimeTv.setText(sendTimeContent);

            SpannableString startTimeContent = new SpannableString(getString(R.string.start_time,
                    TimeHelper.getFormatTime(selectCourseDetailValue.getStartTime(), "yyyy-MM-dd HH:mm")));
            startTimeContent.setSpan(foregroundColorSpan, 5, startTimeContent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mStartTimeTv.setText(startTimeContent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mEndTimeTv
                .setText(getString(R.string.end_time,
                        TimeHelper.getFormatTime(selectCourseDetailValue.getEndTime(), "yyyy-MM-dd HH:mm")));

        // The end time uses the caution color once the activity has ended and the main color
        // otherwise.
        if (isOverTime) {
            mEndTimeTv.setTextColor(getResources().getColor(R.color.app_caution_color));
        } else {
            mEndTimeTv.setTextColor(getResources().getColor(R.color.app_main_color));
        }
    }

    @Override
    public void showFocusInfo(boolean isMe, String parentName) {
        // The block is hidden only when isMe is false and there is no parent name. Because
        // mEndEditTv is also toggled here, whichever of showHeader and showFocusInfo runs last
        // decides its visibility.
        if (!isMe && TextUtils.isEmpty(parentName)) {
            mFocusRl.setVisibility(View.GONE);
        } else {
            mFocusRl.setVisibility(View.VISIBLE);
            mEndEditTv.setVisibility(isMe ? View.VISIBLE : View.GONE);
            if (TextUtils.isEmpty(parentName)) {
                mLastCommitParTv.setVisibility(View.GONE);
            } else {
                mLastCommitParTv.setVisibility(View.VISIBLE);
                mLastCommitParTv.setText(getString(R.string.other_par_commit, parentName));
            }
        }
    }

    @Override
    public void showReqFail() {
        // The error overlay's retry runs doRefresh with the stored ids.
        mLoadView.showErr(R.string.connect_service_fail);
    }

    @Override
    public void showCourseDel() {
        SFAlertDialog sfAlertDialog = new SFAlertDialog(SelectCourseDetailActivity.this,
                this.getString(R.string.select_course_act_del), SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        sfAlertDialog.show();
        sfAlertDialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
            @Override
            public void clickOk(String edtString, int type) {
            }

            @Override
            public void clickCancel(int type) {
            }

            @Override
            public void singleOk(String edtString, int type) {
                // The only way out of this dialog is to close the screen.
                finish();
            }
        });
        sfAlertDialog.setOKText(getString(R.string.sure));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remove_iv:
                // Hides the focus block on this screen only; no request is made.
                mFocusRl.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void doRefresh() {
        // Reloads with the ids from the last accepted intent.
        mLoadView.showLoading(R.string.loading);
        presenter.requestData(courseChoiceId, studentId);
    }
}
