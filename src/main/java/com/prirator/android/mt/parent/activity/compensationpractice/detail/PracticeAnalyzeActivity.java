/*
 * Shows the answer analysis for one practice item at a time, in a mode chosen by the SERVER_TYPE
 * intent extra. Mode 0 hands a compensate-practice value from the intent to the presenter and asks
 * it to render. Any other value shows a loading view and asks the presenter for the child's
 * mistake items by child and subject id. The presenter keeps the item list and current index and
 * calls back into this view to render an item, enable the previous/next buttons, swap the load
 * view and dismiss the delete progress dialog. Clicks on previous, next, list, print and delete
 * are routed back to the presenter.
 */
package com.prirator.android.mt.parent.activity.compensationpractice.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.mistakecollection.ChoosePrintRangeActivity;
import com.prirator.android.mt.parent.bean.compensationpractice.CompensatePracticeValue;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.biz.compensationpractice.detail.IPracticeAnalyzeView;
import com.prirator.android.mt.parent.biz.compensationpractice.detail.PracticeAnlyzePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.prirator.android.mt.parent.util.loadhtml.LoadPractiseCallBack;
import com.prirator.android.mt.parent.util.loadhtml.PracticeExamLoadManager;
import com.prirator.android.mt.parent.view.autolabel.AutoLabelUI;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.dialog.SFProgressDialog;
import com.prirator.android.mt.parent.view.sfwebview.webview.CustomVueWebView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 补偿练习答案解析
 *
 */
public class PracticeAnalyzeActivity extends BaseActivity<PracticeAnlyzePresenter> implements View.OnClickListener,PracticeListDialogFragment.IPracticeListCallBack,IPracticeAnalyzeView {

    /**
     * Intent extra key for the mode. A missing extra reads as 0 (compensate practice); any
     * non-zero value takes the mistake-collection path in initData.
     */
    public static final String SERVICE_TYPE_PARAMS = "SERVER_TYPE";

    private LinearLayout mStatusLl;
    private CustomVueWebView mPracticeTitleWv;
    private ImageView mStatusIv;
    private TextView mStatusTv;
    private TextView mIndexTypeTv;
    private TextView mOpenPracticeListTv;
    private TextView mRightAnswerTv;
    private TextView mMyAnswerTv;
    private TextView mDifficultyTv;
    private WebView mAnalyzeTv;
    private AutoLabelUI mKnowledgePointAlu;
    private AutoLabelUI mBasicSkillAlu;
    private TextView mLeftBtnTV;
    private TextView mRightBtnTv;
    private TextView mPrintTv;
    private TextView mDelTv;
    private TextView mKnowledgeEmpty;
    private TextView mSkillEmpty;

    private TextView mUpdateTimeTv;
    private LinearLayout mExerciseAnalyzeLl;
    private TextView mExerciseAnalyzeTv;

    /**
     * Kept so that showPractice can dismiss the dialog once an item has been picked from it.
     */
    private PracticeListDialogFragment practiceListDialogFragment;
    /**
     * Mode read in initData. Only the value 1 shows print, delete and update time, and posts a
     * refresh event on back. 0 also selects use type 2 for the list dialog.
     */
    private int serviceType = 0;
    /**
     * Created on each confirmed delete and dismissed by hideProgressBar. It stays null until the
     * first delete is confirmed.
     */
    private SFProgressDialog sfProgressDialog;

    @Override
    public void initViews(Context context, View view, Bundle bundle) {
        mIndexTypeTv = (TextView)findViewById(R.id.index_type_tv);
        mOpenPracticeListTv = (TextView)findViewById(R.id.open_practice_list_tv);
        mPracticeTitleWv = (CustomVueWebView)findViewById(R.id.practice_title_wv);
        mRightAnswerTv = (TextView)findViewById(R.id.right_answer_tv);
        mMyAnswerTv = (TextView)findViewById(R.id.my_answer_tv);
        mDifficultyTv = (TextView)findViewById(R.id.difficulty_tv);
        mAnalyzeTv = (WebView)findViewById(R.id.analyze_tv);
        mKnowledgePointAlu = (AutoLabelUI)findViewById(R.id.knowledge_point_alu);
        mBasicSkillAlu = (AutoLabelUI)findViewById(R.id.basic_skill_alu);
        mLeftBtnTV = (TextView)findViewById(R.id.left_txt_tv);
        mRightBtnTv = (TextView)findViewById(R.id.right_txt_tv);
        mUpdateTimeTv = (TextView)findViewById(R.id.update_time_tv);
        mPrintTv = (TextView)findViewById(R.id.print_tv);
        mDelTv = (TextView)findViewById(R.id.del_tv);
        mExerciseAnalyzeLl = (LinearLayout) findViewById(R.id.analyze_ll);
        mExerciseAnalyzeTv = (TextView) findViewById(R.id.exercise_analyze_tv);
        mKnowledgeEmpty = (TextView) findViewById(R.id.empty_knowledge_tv);
        mSkillEmpty = (TextView) findViewById(R.id.empty_skill_tv);
        
        
        mStatusLl = (LinearLayout)findViewById(R.id.status_ll);
        mStatusIv = (ImageView)findViewById(R.id.status_iv);
        mStatusTv = (TextView)findViewById(R.id.status_tv);
    }

    @Override
    public void initListeners() {
        mOpenPracticeListTv.setOnClickListener(this);
        mLeftBtnTV.setOnClickListener(this);
        mRightBtnTv.setOnClickListener(this);
        mPrintTv.setOnClickListener(this);
        mDelTv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The presenter is created and attached before any request so that its callbacks reach
        // this activity.
        presenter = new PracticeAnlyzePresenter();
        presenter.attachView(this);
        Intent intent = getIntent();
        if(null != intent) {
            serviceType = intent.getIntExtra(SERVICE_TYPE_PARAMS, 0);
            if(serviceType == 0) {
                //成员 补偿练习
                showTitle(R.string.someone_compenstate_practice,intent.getStringExtra("childName"),intent.getStringExtra("SUBJECT_NAME"));
                // The value and starting index must be set on the presenter before
                // showCompenstatePractice asks it to render.
                CompensatePracticeValue compensatePracticeValue = (CompensatePracticeValue)intent.getSerializableExtra("COMPENSATE_PRACTICE_VALUE");
                presenter.setCompenstatePractice(compensatePracticeValue);
                presenter.setIndex(intent.getIntExtra("PRACTICE_INDEX",0));
                presenter.showCompenstatePractice();
            }else{
                //成员 错题
                showTitle(R.string.someone_mistake_practice,intent.getStringExtra("childName") +" "+intent.getStringExtra("SUBJECT_NAME"),intent.getStringExtra("SUBJECT_NAME"));
                // The loading view stays up until the presenter calls hideLoadView or one of the
                // empty/error methods below.
                showLoading(R.string.loading);
                presenter.requestMistakePractice(intent.getStringExtra("childId"),intent.getStringExtra("SUBJECT_ID"));
            }

        }
    }

    /**
     * Formats the string resource with the two arguments and sets it as the header title. In
     * mistake mode the first argument is the child name and subject joined by a space.
     */
    private void showTitle(@StringRes int res,String param1,String param2){
        mHeader.setActionTitle(getString(res,param1,param2));
    }

    @Override
    public String getName() {
        return getString(R.string.exercise_analyze);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_practice_analyze;
    }

    @Override
    public void onClick(View v) {
        // Previous and next only move through the presenter, which then calls
        // showCompenstatePractice and refreshBottomBtnStatus.
        switch (v.getId()){
            case R.id.del_tv:
                delThis();
                break;
            case R.id.left_txt_tv:
                presenter.showPrePractice();
                break;
            case R.id.open_practice_list_tv:
                openPracticeList();
                break;
            case R.id.print_tv:
                openPrintPage();
                break;
            case R.id.right_txt_tv:
                presenter.showNextPractice();
                break;
        }
    }

    /**
     * Asks for confirmation first. Only OK shows a progress dialog and asks the presenter to
     * delete the current mistake, and cancel does nothing. hideProgressBar later dismisses the
     * dialog.
     */
    private void delThis() {
        SFAlertDialog dialog = new SFAlertDialog(this,"提示","是否移除此题目?");
        dialog.showDialog();
        dialog.setOKText(getString(R.string.sure));
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener(){

            @Override
            public void clickOk(String content,int pos) {
                // A new progress dialog is built on each confirmation and replaces any earlier
                // reference, so hideProgressBar dismisses the latest one.
                sfProgressDialog = new SFProgressDialog(PracticeAnalyzeActivity.this, getString(R.string.deleting));
                sfProgressDialog.show();
                sfProgressDialog.setLoadingMsg(getString(R.string.deleting));
                presenter.requestDelCurrentMistake();

            }

            @Override
            public void singleOk(String content,int pos) {

            }

            @Override
            public void clickCancel(int pos) {

            }
        });

    }

    /**
     * Hands the current index, the child id and the presenter's item id list to the print range
     * screen.
     */
    private void openPrintPage() {
        Bundle bundle = new Bundle();
        bundle.putInt("CURRENT_PRACTICE_INDEX",presenter.getIndex());
        bundle.putString("childId",presenter.getChildId());
        bundle.putStringArrayList("PRACTICE_ITEMS",presenter.getItemIdList());
        startActivity(ChoosePrintRangeActivity.class,bundle);
    }


    /**
     * Passing -1 shows the load view's default loading state without a message resource.
     */
    public void showLoading(int id) {
       if(id != -1){
           mLoadView.showLoading(id);
       }else{
           mLoadView.showLoading();
       }
    }


    @Override
    public void showError(@StringRes int id) {
        mLoadView.showErr(id);

    }

    @Override
    public void showEmpty(int id) {
        mLoadView.showEmpty(id);
    }

    @Override
    public void showNetError(int id) {
        // A network error uses the same error display as showError.
        mLoadView.showErr(id);

    }

    @Override
    public void hideLoadView() {
        mLoadView.setGone();
    }

    @Override
    public void showCompenstatePractice(CompensatePracticeValue.Items items,int index,int size) {
        showIndexAndType(index,size,items.getItemType());
        showPracticeTitle(items.getItemId());
        showAnswer(items.getAnswer(),items.getCorrectAnswer());
        showAnalyze(items.getDifficultyName(),items.getKlNames(),items.getBasicSkills(),items.getItemAnalysis());
        // Only mode 1 shows print, delete and the update time, formatted as yyyy-MM-dd HH:mm. Mode
        // 0 and any other value hide all three.
        if(serviceType == 1){
            //展示错题时间 错题集
            mPrintTv.setVisibility(View.VISIBLE);
            mUpdateTimeTv.setVisibility(View.VISIBLE);
            mUpdateTimeTv.setText(getString(R.string.update_time, TimeHelper.getFormatTime(items.getUpdateTime(),"yyyy-MM-dd HH:mm")));
            mDelTv.setVisibility(View.VISIBLE);
        }else{
            mPrintTv.setVisibility(View.GONE);
            mDelTv.setVisibility(View.GONE);
            mUpdateTimeTv.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the whole analysis section only when difficulty, analysis text and both lists are all
     * empty. Otherwise each part falls back to its own placeholder, so an item with only a
     * difficulty still shows empty-knowledge and empty-skill text.
     */
    private void showAnalyze(String difficultyName, List<String> klNames, List<String> basicSkills, String itemAnalysis) {
        if(TextUtils.isEmpty(difficultyName) && TextUtils.isEmpty(itemAnalysis) && GeneralUtils.isNullOrZeroSize(klNames)
          && GeneralUtils.isNullOrZeroSize(basicSkills)) {
            mExerciseAnalyzeTv.setVisibility(View.GONE);
            mExerciseAnalyzeLl.setVisibility(View.GONE);
        } else {
            mExerciseAnalyzeTv.setVisibility(View.VISIBLE);
            mExerciseAnalyzeLl.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(difficultyName)) {
                mDifficultyTv.setText("无");
            } else {
                mDifficultyTv.setText(difficultyName);
            }
            //清空
            mKnowledgePointAlu.clear();
            mBasicSkillAlu.clear();

            // Labels are appended, so both label views are cleared first to drop the previous
            // item's labels before these are added.
            if(GeneralUtils.isNotNullOrZeroSize(klNames)) {
                mKnowledgeEmpty.setVisibility(View.GONE);
                mKnowledgePointAlu.setVisibility(View.VISIBLE);
                for (String knKey : klNames) {
                    mKnowledgePointAlu.addLabel(knKey, -1);
                }
            } else {
                mKnowledgeEmpty.setVisibility(View.VISIBLE);
                mKnowledgePointAlu.setVisibility(View.GONE);
            }
            if(GeneralUtils.isNotNullOrZeroSize(basicSkills)) {
                mSkillEmpty.setVisibility(View.GONE);
                mBasicSkillAlu.setVisibility(View.VISIBLE);
                for (String skillKey : basicSkills) {
                    mBasicSkillAlu.addLabel(skillKey, -1);
                }
            } else {
                mSkillEmpty.setVisibility(View.VISIBLE);
                mBasicSkillAlu.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(itemAnalysis)) {
                // With no analysis text, the placeholder is shown with inline styling. Otherwise
                // the analysis is inserted as raw HTML into the body, with the mathquill
                // stylesheet linked in the head. The base URL is null in both cases.
                mAnalyzeTv.loadDataWithBaseURL(null, String.format("<html><head></head><body style=\"margin:0px;color:#333333;font-size:14px;background:#fafafa;\">%s</body></html>", "无"), "text/html", "utf-8", null);
            } else {
                mAnalyzeTv.loadDataWithBaseURL(null, String.format("<html><head>" + getFormatCssUrl() + "</head><body style=\"margin:0px;background:#fafafa;\">%s</body></html>", itemAnalysis), "text/html", "utf-8", null);
            }
        }
    }

    /*
     * 获取需要加载的css格式
     */
    private String getFormatCssUrl() {
        // Builds a stylesheet link tag for mathquill.css under the configured base URL.
        String baseUrl = APPConfiguration.getFocusteachURL();
        String css = String.format("<link rel=\"stylesheet\" href=\"%s/assets/css/compressed-file/mathquill.css\">\n", baseUrl);
        return css;
    }

    /**
     * The raw strings are compared before conversion. The user's answer gets the main color only
     * when it exactly equals a non-null correct answer, and the caution color in every other case,
     * including both null.
     */
    private void showAnswer(String answer,String correct) {
        mRightAnswerTv.setText(convertAnswer(correct));
        mMyAnswerTv.setText(convertAnswer(answer));
        if(correct != null && correct.equals(answer)){
            mMyAnswerTv.setTextColor(getResources().getColor(R.color.app_main_color));
        }else{
            mMyAnswerTv.setTextColor(getResources().getColor(R.color.app_caution_color));
        }
    }

    /**
     * Maps "T" to a check mark and "F" to a cross, null or empty to "--", and returns anything
     * else unchanged. For example "F" gives "×", "" gives "--" and "AB" gives "AB".
     */
    private String convertAnswer(String answer){
        String strAnswer = null;
        if("T".equals(answer)){
            strAnswer = "√";
        }else if("F".equals(answer)){
            strAnswer = "×";
        }else{
            if(GeneralUtils.isNotNullOrEmpty(answer)){
                strAnswer = answer;
            }else{
                strAnswer = "--";
            }
        }
        return strAnswer;
    }

    /**
     * Type codes 1 to 4 select a type label, and any other code uses the unknown label. The text
     * comes from index_and_type with index+1, size and the label.
     */
    private void showIndexAndType(int index,int size,int type){
        int typeRes = -1;
        switch (type){
            case 1:
                typeRes = R.string.single_choose;
                break;
            case 2:
                typeRes = R.string.multi_choose;
                break;
            case 3:
                typeRes = R.string.choose_fill;
                break;
            case 4:
                typeRes = R.string.TF_choose;
                break;
            default:
                typeRes = R.string.unkonw_choose;
                break;
        }

        SpannableString spannableString = new SpannableString(getString(R.string.index_and_type,(index + 1),size,getString(typeRes)));
        // Colors the leading characters, as many as the digits of index+1; for index 9 the text
        // "10" gives the first two characters.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_main_txt_color)),0,String.valueOf(index+1).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Colors the type label plus two more characters, counted back from the end. For a
        // 20-character string and a 3-character label this covers positions 15 to 20.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_main_txt_color)),spannableString.length() - 2 - getString(typeRes).length(),spannableString.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mIndexTypeTv.setText(spannableString);
    }

    @Override
    public void refreshBottomBtnStatus(boolean isFirst,boolean isLast) {
        mLeftBtnTV.setEnabled(!isFirst);
        mRightBtnTv.setEnabled(!isLast);
    }


    @Override
    public void commitPractice() {
        // do nonthing
    }

    @Override
    public void hideProgressBar() {
        if (sfProgressDialog != null){
            sfProgressDialog.dismiss();
        }

    }

    @Override
    public void onBackPressed() {
        // In mistake mode the refresh event is posted before the activity finishes.
        if(serviceType == 1) {
            EventBus.getDefault().post(Event.REFRESH_MISTAKE_COLL);
        }
        super.onBackPressed();
    }

    /**
     * Shows the loading overlay, then asks the load manager for the item's title file. On success
     * the local file is loaded into the web view and the overlay is hidden. On error the overlay
     * turns into a retry button that calls this method again with the same item id. Download
     * progress is ignored.
     */
    private void showPracticeTitle(final String itemId) {
        // Removes a retry listener left over from an earlier failure, so taps while loading do not
        // start another load.
        mStatusLl.setOnClickListener(null);
        mStatusLl.setVisibility(View.VISIBLE);
        mStatusIv.setImageResource(R.drawable.loading_wait);
        mStatusTv.setText(R.string.loading);
        PracticeExamLoadManager.getInstance().loadWebFileByFileId(itemId, new LoadPractiseCallBack() {
            @Override
            public void dealPractiseDetailSuccess(String fileId, String filePath) {
                mPracticeTitleWv.loadUrl("file://"+filePath);
                mStatusLl.setVisibility(View.GONE);
            }

            @Override
            public void dealPractiseDetailError(String fildId) {
                mStatusLl.setVisibility(View.VISIBLE);
                mStatusIv.setImageResource(R.drawable.radio_icon_error);
                mStatusTv.setText(R.string.load_fail_click_again);
                mStatusLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPracticeTitle(itemId);
                    }
                });
            }

            @Override
            public void dealPractiseDownloading(String fileId) {
                // do nonthing
            }
        });
    }

    /**
     * A new dialog is built on each open. It gets the current index, the use type and the
     * presenter's whole practice value.
     */
    private void openPracticeList() {
        practiceListDialogFragment = new PracticeListDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("PRACTICE_INDEX",presenter.getIndex());
        //出现的类型 1表示错题集 2表示补偿练习错误解析
        bundle.putInt("PRACTICE_USE_TYPE",serviceType == 0 ? 2 : serviceType);
        bundle.putSerializable("COMPENSATE_PRACTICE_VALUE",presenter.getCompensatePracticeValue());
        practiceListDialogFragment.setArguments(bundle);
        practiceListDialogFragment.show(getSupportFragmentManager(), PracticeListDialogFragment.class.getSimpleName());
    }


    @Override
    public void showPractice(int index) {
        if(practiceListDialogFragment != null) {
            practiceListDialogFragment.dismissAllowingStateLoss();
        }
        presenter.showPractice(index);
    }

}
