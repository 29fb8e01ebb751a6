/*
 * Runs a feedback form: the user types free text, a counter shows its length, and the submit
 * button sends it through the presenter. Intent extras can prefill the text and carry a notice id,
 * a student id and a flag that the screen was opened from a notice. With that flag set, the screen
 * asks the presenter for the notice's feedback status first, and the presenter's view callbacks
 * either reveal the form or replace it with a result panel. Typed emoji are stripped as they
 * arrive, and a successful commit returns RESULT_OK to the caller and closes the screen.
 */
package com.prirator.android.mt.parent.activity.feedback;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.biz.feedback.FeedbackPresenter;
import com.prirator.android.mt.parent.biz.feedback.IFeedbackView;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.EmojiFilter;

public class FeedbackActivity extends BaseActivity<FeedbackPresenter> implements TextWatcher, View.OnClickListener, IFeedbackView
{
    private RelativeLayout mFeedBackResultRl;
    private LinearLayout mFeedBackLl;
    private EditText mFeedbackEdt;
    private TextView mLengthTv;
    private TextView mFeedbackTv;
    private TextView mResultTv;

    /**
     * Defaults for values read from the intent extras; they stay as set here when no extras are
     * passed.
     */
    private String mSuggestion = "";
    private boolean mFromNotice = false;
    private String mNoticeId = "";
    private String mStudentId = "";

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_feedback;
    }


    @Override
    public void initViews(Context context, View rootView, Bundle savedInstanceState)
    {
        mFeedBackResultRl = (RelativeLayout) findViewById(R.id.rl_feedback_result);
        mResultTv = (TextView) findViewById(R.id.tv_result);
        mFeedBackLl = (LinearLayout) findViewById(R.id.ll_feedback);
        mFeedbackEdt = (EditText) findViewById(R.id.et_feedback_desc);
        mLengthTv = (TextView) findViewById(R.id.tv_input_length);
        mFeedbackTv = (TextView) findViewById(R.id.tv_feedback);

    }

    @Override
    public void initListeners()
    {
        mFeedbackTv.setOnClickListener(this);
        mFeedbackEdt.addTextChangedListener(this);
    }

    @Override
    public void initData()
    {
        mHeader.setActionTitle(getName());
        // getExtras() returns null when the intent has no extras, so the reads below are guarded.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null)
        {
            mSuggestion = mBundle.getString("suggestion","");
            mFromNotice = mBundle.getBoolean("isFromNotice",false);
            mStudentId = mBundle.getString("studentId","");

            mNoticeId = mBundle.getString("noticeId","");
        }

        if(GeneralUtils.isNotNullOrEmpty(mSuggestion))
        {
            mFeedbackEdt.setText(mSuggestion);
            // Puts the caret after the prefilled text and sets the counter to match, so the form
            // starts out as if the user had typed it.
            mFeedbackEdt.setSelection(mSuggestion.length());
            mLengthTv.setText(mSuggestion.length()+"");
        }

        // The view is attached before any presenter call, so the status callbacks below have a
        // view to reach.
        presenter = new FeedbackPresenter(true);
        presenter.attachView(this);
        // Only the notice path waits on a server status; a plain feedback screen hides the loading
        // view at once.
        if(mFromNotice)
        {
            mLoadView.showLoading();
            presenter.getFeedBackStatus(mNoticeId);
        }
        else
        {
            mLoadView.setGone();
        }
    }

    @Override
    public String getName()
    {
        return getString(R.string.feedback);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.tv_feedback:
                // Double taps within the fast-click window are dropped, so one tap sends one
                // commit.
                if(ActivityUtil.isFastClick())return;
                presenter.commitFeedback(mStudentId, mFromNotice, mFeedbackEdt.getText().toString(),mNoticeId);
                break;

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }


    /**
     * Shared between two afterTextChanged passes: the first records where an emoji was and sets
     * the filtered text, and the pass that setText triggers restores the caret there.
     */
    private int start = 0;
    private boolean isEmoji = false;

    @Override
    public void afterTextChanged(Editable s)
    {
        if (s.length()>0)
        {
            // Scans char by char; at the first emoji char found, the whole string is filtered and
            // replaced. Example: with an emoji at index 2, start becomes 2, and on the nested pass
            // (no emoji left) the caret returns to index 2.
            for (int i = 0; i < s.length(); i++) {
                char input = s.charAt(i);
                if (EmojiFilter.isEmojiCharacter(input)) {
                    start = i;
                    isEmoji = true;
                    mFeedbackEdt.setText(EmojiFilter.filterEmoji(s.toString()));
                    // Returns early because setText has already run this watcher again on the
                    // filtered text, and that pass updates the button and the counter.
                    return;
                }
            }
            if(isEmoji)
            {
                Selection.setSelection(s, start);
                isEmoji = false;
            }

            setCommitAvailable(mFeedbackTv, true);
        }
        else
        {
            // Clears the flag when the field becomes empty so a stale caret position is never
            // applied later.
            isEmoji = false;
            setCommitAvailable(mFeedbackTv, false);
        }
        // The counter shows s.length(), which counts UTF-16 chars, not visible symbols.
        mLengthTv.setText(s.length()+"");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    /**
     * Passing true shows the enabled orange style and makes the view clickable; passing false
     * shows the disabled style and blocks clicks.
     */
    public void setCommitAvailable(TextView mButton, boolean isNull)
    {
        if (!isNull) {
            mButton.setBackgroundResource(R.drawable.orange_btn_disabled_bg);
            mButton.setClickable(false);
        } else if (isNull) {
            mButton.setBackgroundResource(R.drawable.common_bt_orange_selector);
            mButton.setClickable(true);
        }
    }

    /**
     * RESULT_OK tells the caller that feedback was committed.
     */
    private void setResultOkAndfinish()
    {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showContentNullToast(int contentRes)
    {
        mLayerHelper.showToastFail(contentRes);
    }

    @Override
    public void showNetNullToast(int netRes)
    {
        mLayerHelper.showToastFail(netRes);
    }

    @Override
    public void showCommiting(int commitRes)
    {
        mLayerHelper.showTurningView(commitRes);
    }

    @Override
    public void commitSuccess(int commitRes)
    {
        // Closes the committing overlay opened by showCommiting before the toast, then finishes
        // the screen.
        mLayerHelper.hideTurningView();
        mLayerHelper.showToastOk(commitRes);
        setResultOkAndfinish();
    }

    @Override
    public void commitFailWithMsg(int commitRes)
    {
        mLayerHelper.hideTurningView();
        mLayerHelper.showToastFail(commitRes);
    }

    @Override
    public void commitFailWithMsg(String commitMsg)
    {
        mLayerHelper.hideTurningView();
        mLayerHelper.showToastFail(commitMsg);
    }

    @Override
    public void showNetError(int netErrRes)
    {
        // Load errors show in the loading view only in notice mode, the only mode that shows that
        // view.
        if(mFromNotice)
        {
            mLoadView.showErr(netErrRes);
        }
    }

    @Override
    public void showLoadError(int loadErrRes)
    {
        if(mFromNotice)
        {
            mLoadView.showErr(loadErrRes);
        }
    }

    @Override
    public void showUnAppeal()
    {
        if(mFromNotice)
        {
            mLoadView.setGone();
        }
    }

    @Override
    public void showAppeal(int appealedRes)
    {
        // Hides the loader in every mode; in notice mode the input form is replaced by the result
        // panel carrying the given string resource.
        mLoadView.setGone();
        if(mFromNotice)
        {
            mFeedBackLl.setVisibility(View.GONE);
            mFeedBackResultRl.setVisibility(View.VISIBLE);
            mResultTv.setText(appealedRes);
        }
    }

    @Override
    public void showDealWith(int appealDealRes)
    {
        // Same swap as showAppeal, with the string resource this callback receives.
        mLoadView.setGone();
        if(mFromNotice)
        {
            mFeedBackLl.setVisibility(View.GONE);
            mFeedBackResultRl.setVisibility(View.VISIBLE);
            mResultTv.setText(appealDealRes);
        }
    }

}
