/*
 * Feedback form screen. createInit inflates the layout, binds the views, sets the title from
 * getName, and then creates a FeedbackBiz. That helper is given the description box, the length
 * label and the submit label for its text watcher, and it also pre-fills the box through
 * helpFillOut. Tapping submit forwards to biz.commitFeedback, and the back area finishes the
 * activity.
 */
package com.prirator.android.mt.parent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.biz.FeedbackBiz;
import com.prirator.android.mt.parent.util.ActivityUtil;

public class FeedbackActivity extends AbstractBaseActivity implements
        View.OnClickListener {

    private FeedbackBiz biz;

    // baseViews
    private TextView mTitleTv;
    private LinearLayout mBackLl;
    private TextView mFeedbackTv;

    private EditText mFeedbackDesc; //用户反馈问题描述
    private TextView mLengthTv; //显示反馈描述输入文字的长度

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
        // initViews must run before initDatas and the biz setup, because both use the views it
        // binds.
        initViews();
        initDatas();
        biz = new FeedbackBiz(this);
        biz.addTextWatcher(mFeedbackDesc, mLengthTv,mFeedbackTv);
        biz.helpFillOut(mFeedbackDesc);
    }

    private void initDatas() {
        mTitleTv.setText(getName());
    }

    private void initViews() {
        mBackLl = (LinearLayout) findViewById(R.id.ll_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mFeedbackDesc = (EditText) findViewById(R.id.et_feedback_desc);
        mLengthTv = (TextView) findViewById(R.id.tv_input_length);
        mFeedbackTv = (TextView) findViewById(R.id.tv_feedback);

        mFeedbackTv.setOnClickListener(this);
        mBackLl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_feedback: //提交反馈信息到后台
                // ActivityUtil.isFastClick filters out rapid repeat taps, so a double tap results
                // in only one commitFeedback call.
                if(!ActivityUtil.isFastClick()){
                    biz.commitFeedback();
                }

                break;
            case R.id.ll_back:
                back();
                break;
            default:
                break;
        }
    }

    private void back() {
        finish();
    }

    @Override
    public String getName() {
        return "立即反馈";
    }
}
