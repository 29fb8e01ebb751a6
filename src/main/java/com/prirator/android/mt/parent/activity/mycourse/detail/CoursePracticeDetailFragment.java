/*
 * Shows the exercises of one course practice one at a time. Values in the fragment's arguments
 * fill the header and are handed to PracticeDetailPresenter. The presenter loads the exercises and
 * calls back through the view methods here, which set the current exercise in the adapter, the
 * index text, and the enabled state of the previous and next buttons. Previous, next and the
 * exercise-list dialog all move through the presenter, so the presenter holds the current index. A
 * refresh from the loading view reloads everything from the same arguments.
 */
package com.prirator.android.mt.parent.activity.mycourse.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseFragment;
import com.prirator.android.mt.parent.bean.mycourse.CourseResDetail;
import com.prirator.android.mt.parent.biz.mycourse.detail.IPracticeDetailView;
import com.prirator.android.mt.parent.biz.mycourse.detail.PracticeDetailPresenter;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CoursePracticeDetailFragment
        extends BaseFragment<PracticeDetailPresenter>
        implements
            CourseExamListDialogFragment.ICourseExamListCallBack,
            IPracticeDetailView,
            SFLoadingView.LoadingRefreshListener {
    private ListView lvExercises;
    private CoursePracticeDetailAdapter adapter;
    private TextView courseNameTv;
    private TextView rightRateTv;
    private TextView courseExamCountTv;
    private CourseExamListDialogFragment courseExamListDialog;
    private RelativeLayout mBottomActionRl;
    private TextView mPreTv;
    private TextView mNextTv;
    private TextView mIndexTv;
    private TextView mChooseListTv;

    public static Fragment newInstance(Bundle bundle) {
        CoursePracticeDetailFragment fragment = new CoursePracticeDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_practice_detail;
    }

    @Override
    public String getName() {
        return getString(R.string.course_practice);
    }

    @Override
    public void initViews(Context context, View v, Bundle savedInstanceState) {
        courseNameTv = (TextView) v.findViewById(R.id.course_test_name);
        courseExamCountTv = (TextView) v.findViewById(R.id.course_test_count_tv);
        rightRateTv = (TextView) v.findViewById(R.id.course_test_result_rate);
        lvExercises = (ListView) v.findViewById(R.id.lv_course);
        mBottomActionRl = (RelativeLayout)v.findViewById(R.id.bottom_action_rl);
        mPreTv = (TextView) v.findViewById(R.id.left_txt_tv);
        mNextTv = (TextView) v.findViewById(R.id.right_txt_tv);
        mIndexTv = (TextView) v.findViewById(R.id.index_type_tv);
        mChooseListTv = (TextView) v.findViewById(R.id.open_practice_list_tv);
    }

    @Override
    public void initListeners() {
        mLoadView.setRefreshListener(this);
        mPreTv.setOnClickListener(this);
        mNextTv.setOnClickListener(this);
        mChooseListTv.setOnClickListener(this);
    }

    /**
     * The presenter is created and attached before refreshData runs, and the adapter is already
     * set on the list, because presenter callbacks feed the adapter.
     */
    @Override
    public void initData() {
        presenter = new PracticeDetailPresenter(false);
        ((PracticeDetailPresenter)presenter).attachView(this);
        adapter = new CoursePracticeDetailAdapter(this);
        lvExercises.setAdapter(adapter);
        refreshData();
    }

    /**
     * Returns without loading when no arguments were set. When absent, isJoin defaults to true and
     * isQuestion to 0.
     */
    private void refreshData() {
        if(null == getArguments()){
            return;
        }
        String childId = getArguments().getString("childId");
        String teachingSnapshotRecordId = getArguments().getString("teachingSnapshotRecordId");
        boolean isJoin = getArguments().getBoolean("isJoin", true);
        int isQuestion = getArguments().getInt("isQuestion");
        initDetails(getArguments(), isJoin, isQuestion);
        presenter.initData(childId, teachingSnapshotRecordId, isJoin, isQuestion);
    }

    /**
     * 数据
     *
     * @param bundle
     * @param isJoin
     * @param isQuestion
     */
    private void initDetails(Bundle bundle, boolean isJoin, int isQuestion) {
        String fileName = bundle.getString("fileName");
        courseNameTv.setText(fileName);
        // An isQuestion of 1 hides the right-rate line. Otherwise a joined student sees the rate,
        // and any other student sees the not-joined text.
        if (isQuestion == 1) {
            rightRateTv.setVisibility(View.GONE);
        } else {
            if (isJoin) {
                String selfRate = bundle.getString("selfRate");
                // The rate string is parsed as a fraction and turned into a truncated whole
                // percent; for example, "0.857" gives 85. A null or empty value shows 0, and a
                // non-numeric one throws NumberFormatException.
                selfRate = StringUtils.isEmpty(selfRate) ? "0" : String.valueOf((int) (Double.parseDouble(selfRate) * 100));
                String value = getString(R.string.course_test_personal_right_rate, selfRate + "%");
                rightRateTv.setText(value);
            } else {
                rightRateTv.setText(getString(R.string.course_test_personal_right_rate, getString(R.string.course_not_join)));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Runs the base handler first, then routes the three buttons to the presenter or to the
        // list dialog.
        super.onClick(v);
        switch (v.getId()){
            case R.id.left_txt_tv:
                presenter.showPreItem();
                break;
            case R.id.right_txt_tv:
                presenter.showNextItem();
                break;
            case R.id.open_practice_list_tv:
                openPracticeList();
                break;
        }
    }

    /**
     * 习题列表
     */
    private void openPracticeList() {
        // A new dialog is built on each open with the current index, the join flag and all
        // exercises as JSON. Picking an exercise comes back through showCourseExam.
        this.courseExamListDialog = new CourseExamListDialogFragment();
        Bundle data = new Bundle();
        data.putInt("course_exam_index", presenter.getIndex());
        data.putBoolean("isJoin", presenter.isJoin());
        data.putString("course_exam_list", GsonHelper.toJson(((PracticeDetailPresenter)presenter).getAllExercises()));
        this.courseExamListDialog.setArguments(data);
        this.courseExamListDialog.show(getChildFragmentManager(), CourseExamListDialogFragment.class.getSimpleName());
        this.courseExamListDialog.setCallBack(this);
    }

    @Override
    public void loadingStart() {
        mLoadView.showLoading();
    }

    @Override
    public void loadingComplete() {
        mLoadView.setGone();
    }

    @Override
    public void showExamInfo(SpannableString info) {
        mIndexTv.setText(info);
    }

    @Override
    public void showExam(CourseResDetail detail) {
        adapter.setShowData(detail);
    }

    @Override
    public void showPreNextEnable(boolean preEnable, boolean nextEnable) {
        mPreTv.setEnabled(preEnable);
        mNextTv.setEnabled(nextEnable);
    }

    public void toastErr(String mess) {
        ToastUtil.showFocusToast(getContext(), mess);
    }

    @Override
    public void showErr(String errCode) {
        mLoadView.showErr(errCode);
    }

    @Override
    public void showDetails(boolean isJoin, List<CourseResDetail> details, List<CourseResDetail> datas, int questionCount, int index) {
        // Hides the previous/next bar when there is only one exercise, and starts with previous
        // disabled. index must be a valid position in details, or get throws.
        if(details.size() == 1){
            mBottomActionRl.setVisibility(View.GONE);
        }
        mPreTv.setEnabled(false);
        adapter.setJoin(isJoin);
        adapter.setShowData(details.get(index));
        String total =
                String.format(getString(R.string.course_test_total_number),
                        details.size());
        courseExamCountTv.setText(total);
    }

    /**
     * 习题数量
     *
     * @param details
     * @return
     */
    private int questionSize(List<CourseResDetail> details) {
        // Counts the details whose item type is 6, the type the adapter shows with the
        // photo-answer layout.
        int questionSize = 0;
        for (CourseResDetail detail : details) {
            if (detail.getItemType() == 6) {
                questionSize++;
            }
        }
        return questionSize;
    }

    /**
     * 分钟
     *
     * @param start
     * @param end
     * @return
     */
    public int getMinutesLong(String start, String end) {
        // Parses both strings as millisecond counts and returns the whole minutes from start to
        // end, truncated. For example, start "0" and end "150000" give 2, and an end before the
        // start gives 1. Non-numeric input throws NumberFormatException.
        Long start_time = Long.valueOf(end);
        Long end_time = Long.valueOf(start);
        long diff = start_time - end_time;// 得到时间差异值

        int minutesLong = (int) (diff / 1000 / 60);// 获取考试时长（分钟数）

        return minutesLong <= 0 ? 1 : minutesLong;// 不足一分钟的按照一分钟考时
    }

    @Override
    public void doRefresh() {
        refreshData();
    }

    @Override
    public void showCourseExam(int courseExamIndex) {
        // Called by the list dialog with the chosen index; the presenter then updates the shown
        // exercise.
        presenter.showItemByIndex(courseExamIndex);
    }
}
