/*
 * Shows a bottom sheet with a grid of question numbers for one compensation practice. Once the
 * view exists, the arguments supply a serialized practice value, a use type and the current index.
 * The sheet then shows either right and wrong counts or a commit button, fills a six-column grid
 * through PracticeListRvAdapter, and writes an "index+1/total" label. A tapped cell reaches
 * showPractice, which forwards the position to the host activity. The commit click is forwarded
 * the same way, but only if the host implements this fragment's IPracticeListCallBack, which
 * onAttach checks.
 */
package com.prirator.android.mt.parent.activity.compensationpractice.detail;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.compensationpractice.CompensatePracticeValue;
import com.prirator.android.mt.parent.util.DensityUtil;

import java.util.List;

public class PracticeListDialogFragment extends BottomSheetDialogFragment implements PracticeListRvAdapter.IPracticeListCallBack {


    /**
     * Set only in onAttach, and only when the host activity implements the interface; otherwise it
     * stays null and both forwarding paths silently do nothing.
     */
    private IPracticeListCallBack mIPracticeListCallBack;

    private TextView mIndexTv;
    private TextView mCommitTv;
    private TextView mAnswerRightNumTv;
    private TextView mAnswerWrongNumTv;
    private RecyclerView mRecyclerView;

    private CompensatePracticeValue mCompensatePracticeValue;

    public static final String COMPENSATE_PRACTICE_VALUE = "COMPENSATE_PRACTICE_VALUE";
    public static final String PRACTICE_USE_TYPE = "PRACTICE_USE_TYPE";
    public static final String PRACTICE_INDEX = "PRACTICE_INDEX";
    /**
     * Use type 0 allows the commit button, use type 2 allows the right/wrong counts, and the
     * adapter treats use type 1 as "highlight the current question".
     */
    private int useType = 0;
    /**
     * Zero-based position: it is shown as index+1 and compared with adapter positions.
     */
    private int mIndex;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_practice_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before initData, because initData writes into the views that initView
        // looks up.
        initView(view);
        initData();
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // No null check follows, so the arguments must carry this value or the next access
            // throws.
            mCompensatePracticeValue = (CompensatePracticeValue) bundle.getSerializable(COMPENSATE_PRACTICE_VALUE);
            useType = bundle.getInt(PRACTICE_USE_TYPE, 0);
            mIndex = bundle.getInt(PRACTICE_INDEX, 1);

            // Joined practices get counts, which are visible only in use type 2; unjoined ones get
            // the commit button, which appears only in use type 0. Any other pairing leaves both
            // hidden.
            if (mCompensatePracticeValue.isJoin()) {
                showAnswerStatus(mCompensatePracticeValue.getRightCount(), mCompensatePracticeValue.getWrongCount());
            } else {
                // 如果是开始答题时显示提交按钮
                showCommitBtn();
            }

            showListButton(mCompensatePracticeValue.getItems());
            showIndex(mIndex, mCompensatePracticeValue.getItems().size());
        } else {
            // Without arguments there is nothing to show; the state-loss variant avoids an
            // exception if the state was already saved.
            dismissAllowingStateLoss();
        }
    }

    private void showListButton(List<CompensatePracticeValue.Items> items) {
        PracticeListRvAdapter adapter = new PracticeListRvAdapter(items, getContext(), this, mIndex, useType);
        // The decoration below is also given 6, so its spacing matches the span count.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 6);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        GridLayoutManagerSpaceItemDecoration gridLayoutManagerSpaceItemDecoration =
                new GridLayoutManagerSpaceItemDecoration(6, DensityUtil.dip2px(16), DensityUtil.dip2px(20), false);
        // Item decorations accumulate on every add, so this setup must run only once per view.
        mRecyclerView.addItemDecoration(gridLayoutManagerSpaceItemDecoration);
        mRecyclerView.setAdapter(adapter);
    }

    private void showCommitBtn() {
        if (useType == 0) {
            mCommitTv.setVisibility(View.VISIBLE);
            mCommitTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIPracticeListCallBack != null) {
                        mIPracticeListCallBack.commitPractice();
                    }
                }
            });
        }
    }

    private void showAnswerStatus(int rightNum, int wrongNum) {
        // 只有查看答案时才展示
        if (useType == 2) {
            mAnswerRightNumTv.setVisibility(View.VISIBLE);
            mAnswerWrongNumTv.setVisibility(View.VISIBLE);

            SpannableString rightNumSs = new SpannableString(getString(R.string.answer_right_num, rightNum));
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.app_main_color));
            // Colours only the trailing digits, which assumes the format string ends with the
            // number. For example, with rightNum 12 the span covers the last two characters.
            rightNumSs.setSpan(foregroundColorSpan, rightNumSs.length() - String.valueOf(rightNum).length(), rightNumSs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mAnswerRightNumTv.setText(rightNumSs);

            SpannableString wrongNumSs = new SpannableString(getString(R.string.answer_wrong_num, wrongNum));
            ForegroundColorSpan wrongForegroundColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.app_caution_color));
            wrongNumSs.setSpan(wrongForegroundColorSpan, wrongNumSs.length() - String.valueOf(wrongNum).length(), wrongNumSs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mAnswerWrongNumTv.setText(wrongNumSs);
        }
    }

    private void showIndex(int index, int total) {
        // For example, index 4 with total 10 gives "5/10", and the span colours only "5" (length
        // 1).
        SpannableString indexSs = new SpannableString((index + 1) + "/" + total);
        ForegroundColorSpan foregroundColorSpan =
                new ForegroundColorSpan(getContext().getResources().getColor(R.color.app_main_txt_color));
        indexSs.setSpan(foregroundColorSpan, 0, String.valueOf(index + 1).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mIndexTv.setText(indexSs);
    }

    private void initView(View view) {
        mIndexTv = view.findViewById(R.id.index_tv);
        mCommitTv = view.findViewById(R.id.commit_btn);
        mAnswerRightNumTv = view.findViewById(R.id.answer_right_num_tv);
        mAnswerWrongNumTv = view.findViewById(R.id.answer_wrong_num_tv);
        mRecyclerView = view.findViewById(R.id.rv);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the activity is checked; a parent fragment implementing the interface would not be
        // picked up.
        if (activity instanceof IPracticeListCallBack) {
            mIPracticeListCallBack = ((IPracticeListCallBack) activity);
        }
    }

    @Override
    public void showPractice(int index) {
        if (mIPracticeListCallBack != null) {
            mIPracticeListCallBack.showPractice(index);
        }
    }

    public interface IPracticeListCallBack {
        void commitPractice();
        void showPractice(int index);
    }
}
