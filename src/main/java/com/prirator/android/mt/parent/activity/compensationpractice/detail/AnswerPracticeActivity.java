/*
 * Shows a compensation practice one question at a time and sends the answers back through
 * AnswerPracticePresenter. initData reads the practice id from the Intent and asks the presenter
 * for the practice, and the presenter calls back through IAnswerPracticeView.
 * showCompenstatePractice then draws the "index/total + type" header, loads the question's HTML
 * into the web view, and builds one option button per character of the item's options string. Taps
 * on the option buttons change the item's answers list in place. Previous/next, the list dialog
 * and the back button each change or keep the index and then call saveProgress. Commit checks for
 * unanswered items, shows a progress dialog and waits for commitPracticeSuccess or
 * commitPracticeFail.
 */
package com.prirator.android.mt.parent.activity.compensationpractice.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.bean.compensationpractice.CompensatePracticeValue;
import com.prirator.android.mt.parent.bean.event.CPFinishEvent;
import com.prirator.android.mt.parent.biz.compensationpractice.detail.AnswerPracticePresenter;
import com.prirator.android.mt.parent.biz.compensationpractice.detail.IAnswerPracticeView;
import com.prirator.android.mt.parent.util.DensityUtil;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.util.loadhtml.LoadPractiseCallBack;
import com.prirator.android.mt.parent.util.loadhtml.PracticeExamLoadManager;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.dialog.SFProgressDialog;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;
import com.prirator.android.mt.parent.view.sfwebview.webview.CustomVueWebView;

import de.greenrobot.event.EventBus;

/**
 * 功能：答题界面
 */
public class AnswerPracticeActivity extends BaseActivity<AnswerPracticePresenter> implements View.OnClickListener, PracticeListDialogFragment.IPracticeListCallBack, IAnswerPracticeView {
    private TextView mIndexTypeTv;
    private TextView mOpenPracticeListTv;
    private CustomVueWebView mPracticeTitleWv;
    private Button mCommitBtn;
    private LinearLayout mPracticeBtnLl;

    private TextView mLeftBtnTV;
    private TextView mRightBtnTv;

    /**
     * Stays null until commitPracticeToServer first runs, which is why both commit callbacks check
     * for null before dismissing it.
     */
    private SFProgressDialog sfProgressDialog;//提交答案时的进度条展示

    /**
     * Kept so showPractice can close the list dialog once the user has picked an index from it.
     */
    private PracticeListDialogFragment practiceListDialogFragment;
    /**
     * Set once in initData and reused for reloads and for the CPFinishEvent posted when the
     * practice ends.
     */
    private String cpId; //目标补偿练习ID
    private String childId; //孩子ID
    private String subjectName; //科目内容
    private LinearLayout mStatusLl;
    private ImageView mStatusIv;
    private TextView mStatusTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_answer_practice;
    }

    @Override
    public void initViews(Context context, View v, Bundle bundle) {
        this.mIndexTypeTv = (TextView) findViewById(R.id.index_type_tv);
        this.mOpenPracticeListTv = (TextView) findViewById(R.id.open_practice_list_tv);
        this.mPracticeTitleWv = (CustomVueWebView) findViewById(R.id.practice_title_wv);
        this.mPracticeBtnLl = (LinearLayout) findViewById(R.id.btn_ll);
        this.mCommitBtn = (Button) findViewById(R.id.commit_btn);
        this.mLeftBtnTV = (TextView) findViewById(R.id.left_txt_tv);
        this.mRightBtnTv = (TextView) findViewById(R.id.right_txt_tv);
        this.mStatusLl = (LinearLayout) findViewById(R.id.status_ll);
        this.mStatusIv = (ImageView) findViewById(R.id.status_iv);
        this.mStatusTv = (TextView) findViewById(R.id.status_tv);
    }

    @Override
    public void initListeners() {
        mCommitBtn.setOnClickListener(this);
        mOpenPracticeListTv.setOnClickListener(this);
        mLeftBtnTV.setOnClickListener(this);
        mRightBtnTv.setOnClickListener(this);

        // Retrying after an error reloads the whole practice with the cpId stored in initData.
        mLoadView.setRefreshListener(new SFLoadingView.LoadingRefreshListener() {
            @Override
            public void doRefresh() {
                showLoading(-1);
                //重新拉取数据
                presenter.requestCompenstatePractice(cpId);
            }
        });
    }

    @Override
    public void initData() {
        // The presenter is attached before the first request so that its callbacks into this view
        // have a target.
        this.presenter = new AnswerPracticePresenter();
        presenter.attachView(this);
        Intent intent = getIntent();
        // All loading happens inside this branch, so without an Intent no title is set and no
        // request is sent.
        if (intent != null) {
            // These extra keys must match the ones the starting screen puts; a missing extra comes
            // back as null.
            String childName = intent.getStringExtra("childName");
            this.cpId = intent.getStringExtra("COMPONSTATE_PRACTICE_ID");
            this.childId = intent.getStringExtra("childId");
            this.subjectName = intent.getStringExtra("SUBJECT_NAME");
            showTitle(childName, subjectName);

            showLoading(-1);
            //拉取补偿练习
            presenter.requestCompenstatePractice(cpId);
        }
    }

    private void showTitle(String childName, String subject) {
        this.mHeader.setActionTitle(getString(R.string.someone_compenstate_practice, childName, subject));
    }

    @Override
    public String getName() {
        return getString(R.string.compensate_practice_answer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit_btn:
                commitPractice();
                break;
            case R.id.open_practice_list_tv:
                openPracticeList();
                break;
            case R.id.left_txt_tv:
                // The move comes first and the save second, the same pairing that showPractice
                // uses for jumps from the list.
                presenter.showPrePractice();
                presenter.saveProgress();
                break;
            case R.id.right_txt_tv:
                presenter.showNextPractice();
                presenter.saveProgress();
                break;
        }
    }

    /**
     * 打开练习题目列表
     */
    private void openPracticeList() {
        CompensatePracticeValue compensatePracticeValue = presenter.getCompensatePracticeValue();
        practiceListDialogFragment = new PracticeListDialogFragment();
        Bundle b = new Bundle();
        // The fragment gets the current index and the whole practice value; a pick in it comes
        // back through showPractice.
        b.putInt("PRACTICE_INDEX", presenter.getIndex());
        b.putSerializable("COMPENSATE_PRACTICE_VALUE", compensatePracticeValue);
        practiceListDialogFragment.setArguments(b);
        practiceListDialogFragment.show(getSupportFragmentManager(), PracticeListDialogFragment.class.getSimpleName());
    }

    /**
     * -1 selects the load view's default loading layout; any other value is passed on as a layout
     * index.
     */
    public void showLoading(int layoutIndex) {
        if (layoutIndex != -1) {
            mLoadView.showLoading(layoutIndex);
        } else {
            mLoadView.showLoading();
        }
    }

    @Override
    public void showError(int layoutIndex) {
        mLoadView.showErr(layoutIndex);
    }

    @Override
    public void showEmpty(int layoutIndex) {
        mLoadView.showEmpty(layoutIndex);
    }

    @Override
    public void showNetError(int layoutIndex) {
        // Network errors use the same error layout as other errors.
        mLoadView.showErr(layoutIndex);
    }

    @Override
    public void hideLoadView() {
        mLoadView.setGone();
    }

    @Override
    public void refreshBottomBtnStatus(boolean firstIndex, boolean lastIndex) {
        mLeftBtnTV.setEnabled(!firstIndex);
        if (lastIndex) {
            mRightBtnTv.setVisibility(View.GONE);
            mCommitBtn.setVisibility(View.VISIBLE);
        } else {
            mRightBtnTv.setVisibility(View.VISIBLE);
            mCommitBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 返回按钮实现--保存本地
     */
    @Override
    public void leftBtnClick() {
        // The base back handling runs first and the current progress is then saved locally.
        super.leftBtnClick();
        presenter.saveProgress();
    }

    @Override
    public void showCompenstatePractice(final CompensatePracticeValue.Items items, int index, int total) {
        // Hides the loading view, then draws the header, then starts loading the question HTML,
        // then rebuilds the option buttons for this item.
        hideLoadView();
        showIndexAndType(index, total, items.getItemType());
        showPracticeTitle(items.getItemId());
        showChooseBtn(items, items.getOptions(), items.getItemType());
    }

    @Override
    public void commitPracticeSuccess() {
        if (sfProgressDialog != null) {
            sfProgressDialog.dismiss();
        }

        //发送练习完成事件
        EventBus.getDefault().post(new CPFinishEvent(childId, cpId));

        // Reuses this screen's own Intent so the achievement screen gets the same extras (child
        // name, ids, subject). finish() takes the answering screen off the back stack.
        Intent intent = getIntent();
        intent.setClass(this, PracticeAchievementActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void commitPracticeFail() {
        if (sfProgressDialog != null) {
            sfProgressDialog.dismiss();
        }
        ToastUtil.showFocusToast(AnswerPracticeActivity.this, R.string.commit_fail);
    }

    @Override
    public void showCacheIsSameTip(long timeStamp) {
        // The timestamp is shown as a formatted date and time. "同步" asks the presenter to take the
        // server's answers, and "忽略" keeps the local ones.
        SFAlertDialog sfAlertDialog = new SFAlertDialog(this, "提示", "云端记录了您在" + TimeHelper.getFormatTime(timeStamp, "yyyy年MM月dd日 HH:mm") + "备份了作答数据，是否同步？");
        sfAlertDialog.showDialog();
        sfAlertDialog.setOKText("同步");
        sfAlertDialog.setCancelText("忽略");
        sfAlertDialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
            @Override
            public void singleOk(String name, int index) {
            }

            @Override
            public void clickOk(String name, int index) {
                //同步服务端答案
                presenter.syncServerAnswer();
            }

            @Override
            public void clickCancel(int index) {
                //不同步服务端答案
                presenter.cancelSyncServerAnswer();
            }
        });
    }

    @Override
    public void showHadCommit() {
        // A one-button dialog. With outside touches disabled, the only way out of it is the button
        // that leads to the results.
        SFAlertDialog sfAlertDialog = new SFAlertDialog(this, "提示", "练习已在其他设备完成", "查看练习成绩", SFAlertDialog.MTDIALOG_THEME.HAS_TITLE_ONE);
        sfAlertDialog.setCanceledOnTouchOutside(false);
        sfAlertDialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
            // singleOk and clickOk do the same thing, so whichever callback this dialog theme
            // fires, the user ends on the achievement screen.
            @Override
            public void singleOk(String name, int index) {
                //发送练习完成事件
                EventBus.getDefault().post(new CPFinishEvent(childId, cpId));

                Intent intent = getIntent();
                intent.setClass(AnswerPracticeActivity.this, PracticeAchievementActivity.class);
                AnswerPracticeActivity.this.startActivity(intent);
                finish();
            }

            @Override
            public void clickOk(String name, int index) {
                //发送练习完成事件
                EventBus.getDefault().post(new CPFinishEvent(childId, cpId));

                Intent intent = getIntent();
                intent.setClass(AnswerPracticeActivity.this, PracticeAchievementActivity.class);
                AnswerPracticeActivity.this.startActivity(intent);
                finish();
            }

            @Override
            public void clickCancel(int index) {
            }
        });
        sfAlertDialog.showDialog();
    }

    /**
     * 展示选项按钮
     *
     * @param item
     * @param options
     * @param itemType
     */
    private void showChooseBtn(final CompensatePracticeValue.Items item, final String options, int itemType) {
        // This runs for every item shown, so the previous item's buttons are removed first.
        this.mPracticeBtnLl.removeAllViews();
        // One button per character. For example, options "ABCD" gives four buttons, and "TF" gives
        // two shown as √ and ×. The stored answer is always the raw character ("T" or "F"), not
        // the symbol shown.
        for (int i = 0; i < options.length(); i++) { //根据option的长度来动态显示
            TextView chooseTv = new TextView(this);
            final String temp = String.valueOf(options.charAt(i));
            if ("T".equals(temp)) {
                //替换特殊字符
                chooseTv.setText("√");
            } else if ("F".equals(temp)) {
                chooseTv.setText("×");
            } else {
                chooseTv.setText(temp);
            }
            //已选答案中包含该选项则显示为选中状态
            if (item.getAnswers().contains(temp)) {
                chooseTv.setBackgroundResource(R.drawable.option_bt_selected_selector);
                chooseTv.setTextColor(getResources().getColor(R.color.white));
            } else {
                chooseTv.setTextColor(getResources().getColor(R.color.app_main_txt_color));
                chooseTv.setBackgroundResource(R.drawable.option_bt_selector);
            }
            chooseTv.setTextSize(16);
            chooseTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            // Every button is a fixed square of space_52. Every button except the first gets a
            // 12dp left gap.
            LinearLayout.LayoutParams chooseTvParam = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.space_52),
                    (int) getResources().getDimension(R.dimen.space_52));
            if (i != 0) {
                chooseTvParam.leftMargin = DensityUtil.dip2px(12);
            }
            //点击事件选中结果
            chooseTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on a selected option deselects it, and a tap on an unselected option
                    // selects it, subject to the single-answer rules for types 1 and 4.
                    if (item.getAnswers().contains(temp)) {
                        // Types 1 and 4 (single choice and true/false in showIndexAndType) cannot
                        // be deselected, so once chosen one answer always stays.
                        if (item.getItemType() == 1
                                || item.getItemType() == 4) {
                            //单选和判断题的已选选项不能取消勾选
                            return;
                        }
                        //取消选中
                        item.getAnswers().remove(temp);
                        if (view instanceof TextView) {
                            TextView chooseTv = (TextView) view;
                            chooseTv.setTextColor(getResources().getColor(R.color.app_main_txt_color));
                            chooseTv.setBackgroundResource(R.drawable.option_bt_selector);
                        }

                    } else {
                        // For types 1 and 4, every sibling button is restyled as unselected and
                        // the list is cleared before adding. For example, answers ["A"] followed
                        // by a tap on "B" gives ["B"]. Other types simply toggle membership, so
                        // ["A"] followed by a tap on "C" gives ["A","C"].
                        if (item.getItemType() == 1
                                || item.getItemType() == 4) {
                            //单选和判断题的选项是互斥的
                            LinearLayout linearLayout = (LinearLayout) view.getParent();
                            for (int x = 0; x < linearLayout.getChildCount(); x++) {//全部设置为未选中状态
                                ((TextView) (linearLayout.getChildAt(x))).setTextColor(getResources().getColor(R.color.app_main_txt_color));
                                ((TextView) (linearLayout.getChildAt(x))).setBackgroundResource(R.drawable.option_bt_selector);
                            }
                            item.getAnswers().clear();
                        }
                        //选中
                        item.getAnswers().add(temp);
                        TextView chooseTv = (TextView) view;
                        chooseTv.setBackgroundResource(R.drawable.option_bt_selected_selector);
                        chooseTv.setTextColor(getResources().getColor(R.color.white));
                    }
                    //刷新题目答案状态
                    if (GeneralUtils.isNotNullOrZeroSize(item.getAnswers())) {
                        //已做答
                        item.setAnswerState(3);
                    } else {
                        item.setAnswerState(2);
                    }
                }
            });
            chooseTv.setLayoutParams(chooseTvParam);
            this.mPracticeBtnLl.addView(chooseTv);
        }
    }

    /**
     * 展示标题
     *
     * @param itemId
     */
    private void showPracticeTitle(final String itemId) {
        // Resets the status overlay to its loading look. The old retry listener is removed so a
        // tap during loading does not start a second load.
        this.mStatusLl.setOnClickListener(null);
        this.mStatusLl.setVisibility(View.VISIBLE);
        this.mStatusIv.setImageResource(R.drawable.loading_wait);
        this.mStatusTv.setText(R.string.loading);
        PracticeExamLoadManager.getInstance().loadWebFileByFileId(itemId, new LoadPractiseCallBack() {
            @Override
            public void dealPractiseDetailSuccess(String fileName, String path) {
                mPracticeTitleWv.loadUrl("file://" + path);
                mStatusLl.setVisibility(View.GONE);
            }

            @Override
            public void dealPractiseDetailError(String erroMsg) {
                mStatusLl.setVisibility(View.VISIBLE);
                mStatusIv.setImageResource(R.drawable.radio_icon_error);
                mStatusTv.setText(R.string.load_fail_click_again);
                // On failure, a tap on the overlay calls this method again with the same itemId,
                // which resets the overlay to loading before retrying.
                mStatusLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPracticeTitle(itemId);
                    }
                });
            }

            // Progress reports are ignored, so the overlay keeps its loading look until success or
            // error arrives.
            @Override
            public void dealPractiseDownloading(String fileId) {

            }
        });
    }

    /**
     * 展示当前答题的下标和类型
     *
     * @param index
     * @param total
     * @param itemType
     */
    private void showIndexAndType(int index, int total, int itemType) {
        int typeRes;
        switch (itemType) {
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
        // The presenter's index is zero-based and the header is one-based, so index 0 of 10 is
        // shown as 1.
        int displayIndex = index + 1;
        SpannableString spannableString = new SpannableString(getString(R.string.index_and_type, displayIndex, total, getString(typeRes)));
        // Colours as many leading characters as displayIndex has digits (two for 10). This matches
        // only when the formatted resource text begins with that number.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_main_txt_color)), 0, String.valueOf(displayIndex).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Colours the type name plus the two characters after it at the end of the text. For
        // example, a three-character type name colours the last five characters.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_main_txt_color)), spannableString.length() - 2 - getString(typeRes).length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        this.mIndexTypeTv.setText(spannableString);
    }

    @Override
    public void commitPractice() {
        // With unanswered items the user must confirm first, and only this confirm path checks the
        // network before committing. With everything answered, the commit starts at once.
        int unAnswerNum = presenter.getUnAnswerNum();
        if (unAnswerNum > 0) {
            SFAlertDialog sfAlertDialog = new SFAlertDialog(AnswerPracticeActivity.this, getString(R.string.commit_compenstate_practice_have_un_answer, unAnswerNum));
            sfAlertDialog.showDialog().setOKText(getString(R.string.sure_to_submit_practice)).setCancelBold(true).setCancelText(getString(R.string.continue_answer));
            sfAlertDialog.setSFAlertDialogListener(new SFAlertDialog.SFAlertDialogListener() {
                @Override
                public void singleOk(String name, int index) {
                }

                @Override
                public void clickOk(String name, int index) {
                    if (!NetworkUtil.isNetworkConnected()) {
                        ToastUtil.showFocusToast(AnswerPracticeActivity.this, R.string.connect_service_fail);
                        return;
                    }
                    commitPracticeToServer();
                }

                @Override
                public void clickCancel(int index) {
                }
            });
        } else { //全部作答了
            commitPracticeToServer();
        }
    }

    /**
     * 提交练习答案 , 这里是直接提交，不需要再次做校验
     */
    public void commitPracticeToServer() {
        // A new progress dialog is created for each commit and kept in the field so that the
        // success or failure callback can dismiss it.
        sfProgressDialog = new SFProgressDialog(AnswerPracticeActivity.this, getString(R.string.common_committing));
        sfProgressDialog.show();
        presenter.commitToServer(false);
    }

    @Override
    public void showPractice(int index) { //index是下标
        // Allowing state loss lets the dialog close even if the activity's state has already been
        // saved.
        if (practiceListDialogFragment != null) {
            practiceListDialogFragment.dismissAllowingStateLoss();
        }
        presenter.showIndexPractice(index);
        presenter.saveProgress();
    }
}
