/*
 * Shows a bottom sheet listing a course's exam questions as a six-column grid of numbered cells,
 * with the current position as "n/total" and, when the child joined, counts of right and wrong
 * answers. The arguments carry the current index, the join flag and the question list as a JSON
 * string, which GsonHelper parses into mList; with no arguments the sheet dismisses itself. A tap
 * comes back through onClickItem, which forwards a different position to the
 * ICourseExamListCallBack given to setCallBack and then dismisses the sheet.
 */
package com.prirator.android.mt.parent.activity.mycourse.detail;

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

import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.compensationpractice.detail.GridLayoutManagerSpaceItemDecoration;
import com.prirator.android.mt.parent.bean.mycourse.CourseResDetail;
import com.prirator.android.mt.parent.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseExamListDialogFragment extends BottomSheetDialogFragment implements CourseExamListRvAdapter.ItemClickCallBack {

    /**
     * Stays null unless setCallBack is called; a tap then only dismisses the sheet.
     */
    private ICourseExamListCallBack mCallBack;

    public void setCallBack(ICourseExamListCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    private TextView mIndexTv,mCommitTv;
    private TextView mAnswerRightNumTv,mAnswerWrongNumTv;
    private RecyclerView mRecyclerView;
    /**
     * Starts empty, so a missing or empty JSON string gives an empty grid and a total of 0.
     */
    private List<CourseResDetail> mList = new ArrayList<>();
    private int mIndex;
    private boolean mJoin;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_course_exam_list,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    private void initView(View view) {
        mIndexTv = view.findViewById(R.id.index_tv);
        mCommitTv = view.findViewById(R.id.commit_btn);
        mAnswerRightNumTv = view.findViewById(R.id.answer_right_num_tv);
        mAnswerWrongNumTv = view.findViewById(R.id.answer_wrong_num_tv);
        mRecyclerView = view.findViewById(R.id.rv);
    }

    /**
     * Runs from onViewCreated after initView, so every view it touches is already bound.
     */
    private void initData() {
        Bundle args = getArguments();
        if(args == null){
            dismissAllowingStateLoss();
            return;
        }
        mIndex = args.getInt("course_exam_index");
        mJoin = args.getBoolean("isJoin");
        String jsonStr = args.getString("course_exam_list");
        if(GeneralUtils.isNotNullOrEmpty(jsonStr)){
            mList = GsonHelper.toArray(jsonStr,CourseResDetail.class);
        }
        //列表页不用提交 所以隐藏按钮
        mCommitTv.setVisibility(View.GONE);
        if(mJoin){
            checkRightAndWrong();
        }
        showListButton(mList);
        showIndex(mIndex,mList.size());
    }

    /**
     * An answer counts as wrong only when its result is "0" and its item type is not 6; every
     * other answer counts as right, including a null result. Example: results "1", "0", "0" with
     * type 6, and null give 3 right and 1 wrong.
     */
    private void checkRightAndWrong() {
        int rightNum = 0;
        int wrongNum = 0 ;
        for(CourseResDetail courseResDetail : mList){
            if("0".equals(courseResDetail.getResult())  //结果为0
                    && mJoin  //提交完
                    && courseResDetail.getItemType() != 6
                    ){
                wrongNum++;
            } else {
                rightNum++;
            }
        }
        showAnswerStatus(rightNum,wrongNum);
    }

    /**
     * Each label is coloured over its last digits only, so the formatted string must end with the
     * number: a right count of 12 colours the final two characters.
     */
    private void showAnswerStatus(int rightNum, int wrongNum) {
        mAnswerRightNumTv.setVisibility(View.VISIBLE);
        mAnswerWrongNumTv.setVisibility(View.VISIBLE);
        SpannableString ss1 = new SpannableString(getString(R.string.answer_right_num,rightNum));
        ForegroundColorSpan span1 = new ForegroundColorSpan(getContext().getResources().getColor(R.color.app_main_color));
        ss1.setSpan(span1,ss1.length()-String.valueOf(rightNum).length(),ss1.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAnswerRightNumTv.setText(ss1);

        SpannableString ss2 = new SpannableString(getString(R.string.answer_wrong_num,wrongNum));
        ForegroundColorSpan span2 = new ForegroundColorSpan(getContext().getResources().getColor(R.color.app_caution_color));
        ss2.setSpan(span2,ss2.length()-String.valueOf(wrongNum).length(),ss2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAnswerWrongNumTv.setText(ss2);
    }

    /**
     * The adapter gets the same list, index and join flag, so its cell styles match the counts
     * shown above.
     */
    private void showListButton(List<CourseResDetail> list) {
        CourseExamListRvAdapter adapter = new CourseExamListRvAdapter(list,getContext(),this,mIndex,mJoin);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),6);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new GridLayoutManagerSpaceItemDecoration(6, DensityUtil.dip2px(16), DensityUtil.dip2px(20),false));
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Turns the zero-based index into a one-based label and colours only the current number; index
     * 2 with size 10 shows "3/10" with "3" coloured.
     */
    private void showIndex(int index,int size) {
        ++index;
        SpannableString spannableString = new SpannableString(index + "/" + size);
        ForegroundColorSpan span1 = new ForegroundColorSpan(getContext().getResources().getColor(R.color.app_main_txt_color));
        spannableString.setSpan(span1,0,String.valueOf(index).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mIndexTv.setText(spannableString);
    }

    /**
     * Tapping the question already shown just closes the sheet without calling back.
     */
    @Override
    public void onClickItem(final int position) {
        //切换题目
        if(mCallBack != null && position != mIndex){
            mCallBack.showCourseExam(position);
        }
        dismissAllowingStateLoss();
    }

    public interface ICourseExamListCallBack {
        void showCourseExam(int position);
    }
}
