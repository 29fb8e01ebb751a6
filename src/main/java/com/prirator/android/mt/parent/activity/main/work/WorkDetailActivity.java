/*
 * Shows one homework item's detail screen and acts as the view half of an MVP pair with
 * WorkDetailPresenter. initData creates the presenter, attaches this activity and calls init with
 * the launch extras. The presenter then calls back through IWorkDetailView setters (title, sender,
 * date, summary, attachments, highlighted-work banner) and loadWorkDetail. A single ListView
 * carries everything: an inflated header holds the item's text and HTML, and the answer rows come
 * from a WorkAnswerAdapter. Child screens report back through onActivityResult, where certain
 * result codes refresh the data or close this screen.
 */
package com.prirator.android.mt.parent.activity.main.work;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.annex.AnnexDetailActivity;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.myalbum.NetPhotoBrowserActivity;
import com.prirator.android.mt.parent.bean.annex.AnnexFile;
import com.prirator.android.mt.parent.bean.main.WorkAnswerEntity;
import com.prirator.android.mt.parent.biz.main.work.IWorkDetailView;
import com.prirator.android.mt.parent.biz.main.work.WorkDetailPresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.FileUtil;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.util.audioManage.AudioManage;
import com.prirator.android.mt.parent.util.downloadManage.DownloadManage;
import com.prirator.android.mt.parent.view.annex.AnnexItemView;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;
import com.prirator.android.mt.parent.view.overscroll.OverScrollDecoratorHelper;
import com.prirator.android.mt.parent.view.sfwebview.SFJsInteractiveType;
import com.prirator.android.mt.parent.view.sfwebview.SFWebView;
import com.prirator.android.mt.parent.view.sfwebview.SFWebViewJsListener;

import java.util.List;

/**
 * 课堂作业资讯详情页
 */
public class WorkDetailActivity extends BaseActivity<WorkDetailPresenter>
        implements View.OnClickListener, AbsListView.OnScrollListener,
        IWorkDetailView, SFAlertDialog.SFAlertDialogListener,
		SFLoadingView.LoadingRefreshListener, SFWebViewJsListener {

    /**回复作业*/
    public static final int NOTIFICATION_WORK_COMMENT = 0x201;
    /**优秀作业*/
    public static final int NOTIFICATION_EXCELL_WORK = NOTIFICATION_WORK_COMMENT + 1;
    /**
     * Position 0 of this list is the inflated header added in initViews; answer rows start at
     * position 1.
     */
    private ListView mWorkInfoLv;
    private RelativeLayout mReplyBtnRl;
    private ImageView mReplyIv;
    private SFLoadingView mSFLoadingView;

    private TextView mWorkTitleTv;
    private TextView mSenderTv;
    private TextView mAssociatedTv;
    private TextView mDateTv;
    private TextView mSummaryTv;
    private TextView mShowHideTv;  //显示隐藏响应的TextView
    /**
     * Created lazily on the first reply tap and dropped in onNewIntent, so a new popup is built
     * with the current record id.
     */
    private ReplyWayPopupWindow mReplyWayPopupWindow;
    private WorkAnswerAdapter mWorkAnswerAdapter;
    private boolean mLvDown = true;
    private float mLastY = -1;
    private RelativeLayout mClickZoneRl;   //资讯头部，点击放大范围区域
    private SFWebView mWorkInfoWv; //作业详情文本、图片容器（webwiew）
    private LinearLayout mWorkAnnexContainer; //存放附件的容器
    private LinearLayout mWorkAnnexCountLl;
    private TextView mWorkAnnexCountTv;
    private FrameLayout mGoodWorkFl;  // 优秀作业框
    private LinearLayout mFeedbackLl;
    private TextView mFeedbackTv;
    private ImageView mFeedbackIv;

    /**
     * 标示优秀作业的请求码
     */
    private static final int OPEN_GOOD_WORK_DETAIL = 0x101;

    @Override
    public void initViews(Context context, View view, Bundle savedInstanceState) {
        mWorkInfoLv = (ListView) findViewById(R.id.work_info_list_lv);
		OverScrollDecoratorHelper.setUpOverScroll(mWorkInfoLv);
        mReplyBtnRl = (RelativeLayout) findViewById(R.id.reply_bt_rl);
        mReplyIv = (ImageView) findViewById(R.id.reply_bt_iv);
        mSFLoadingView = (SFLoadingView) findViewById(R.id.sf_loading_view);
        // Title, sender, summary and web content views are looked up on this header view, not on
        // the activity, because they live only in the header layout.
        View headerView = LayoutInflater.from(context).inflate(R.layout.work_info_header, null);
        mWorkInfoLv.addHeaderView(headerView);

        mWorkTitleTv = (TextView) headerView.findViewById(R.id.work_title_tv);
        mSenderTv = (TextView) headerView.findViewById(R.id.send_person_tv);
        mAssociatedTv = (TextView) headerView.findViewById(R.id.associated_person_tv);
        mDateTv = (TextView) headerView.findViewById(R.id.date_tv);
        mSummaryTv = (TextView) headerView.findViewById(R.id.summary_tv);
        mShowHideTv = (TextView) headerView.findViewById(R.id.show_hide_action_tv);
        mWorkInfoWv = (SFWebView) headerView.findViewById(R.id.work_info_wb);
        mWorkInfoWv.setSFWebViewJsListener(this);
        mClickZoneRl = (RelativeLayout) headerView.findViewById(R.id.deal_click_zone_rl);
        mGoodWorkFl = (FrameLayout) headerView.findViewById(R.id.good_work_ll);
        // Attachment and feedback views are looked up through the activity's own findViewById
        // rather than through the header.
        mWorkAnnexContainer = (LinearLayout)findViewById(R.id.work_annex_container);
        mWorkAnnexCountLl = (LinearLayout) findViewById(R.id.work_annex_count_ll);
        mWorkAnnexCountTv = (TextView) findViewById(R.id.work_annex_count_tv);
        mFeedbackLl = (LinearLayout)findViewById(R.id.feedback_problem_ll);
        mFeedbackTv = (TextView) findViewById(R.id.feedback_problem_tv);
        mFeedbackIv = (ImageView) findViewById(R.id.feedback_problem_iv);
    }

    @Override
    public void initListeners() {
        mReplyIv.setOnClickListener(this);
        mShowHideTv.setOnClickListener(this);
        mClickZoneRl.setOnClickListener(this);
		mSFLoadingView.setRefreshListener(this);
		mWorkInfoLv.setOnScrollListener(this);
        mFeedbackLl.setOnClickListener(this);
        mFeedbackTv.setOnClickListener(this);
        mFeedbackIv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // attachView must come before init, because init may already call view methods such as
        // loadWorkDetail or showLoadFail on this activity.
        presenter = new WorkDetailPresenter(true);
        presenter.attachView(this);
		// The loading view covers the screen until onLoadFinish hides it or showLoadFail turns it
		// into a retry prompt.
		mSFLoadingView.showLoading();
        mHeader.setActionTitle(getString(R.string.work));
        presenter.init(getIntent().getExtras());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras instead of the ones the
        // activity was first started with.
        setIntent(intent);
        presenter.init(intent.getExtras());
        if (GeneralUtils.isNotNull(mReplyWayPopupWindow) && mReplyWayPopupWindow.isShowing()) {
            mReplyWayPopupWindow.hide();
        }
        // The old popup was built with the previous record id, so it is discarded and rebuilt on
        // the next reply tap.
        mReplyWayPopupWindow = null;
    }

    /**
     * Routes taps from every view that registered this listener; attachment rows have no fixed id
     * and fall into the default branch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.good_work_ll:
                //不跳转到优秀作业界面
                break;
            case R.id.reply_bt_iv:
                if (GeneralUtils.isNull(mReplyWayPopupWindow)) {
                    mReplyWayPopupWindow = new ReplyWayPopupWindow(
                            this,
                            getWindow().getDecorView(),
                            presenter.getRecId(),
                            presenter);
                }
                // The popup receives a bitmap of the current root view, taken at the moment of the
                // tap.
                mReplyWayPopupWindow.show(ActivityUtil.getScreenBitmap(this, v.getRootView()));
                break;
            case R.id.deal_click_zone_rl:
            case R.id.show_hide_action_tv:
                changeShowAndHide();
                break;
            case R.id.feedback_problem_iv:
            case R.id.feedback_problem_ll:
            case R.id.feedback_problem_tv:
                this.feedbackProblem("");
                break;
            default:
                // Attachment rows are tagged with their AnnexFile in setAnnex; request code 30 is
                // matched in onActivityResult when the detail screen returns.
                if(v instanceof AnnexItemView){
                    //打开附件详情界面
                    Object tag = v.getTag();
                    if(tag instanceof AnnexFile) {
                        //获取附件实体
                        AnnexFile annexFile = (AnnexFile) tag;
                        Intent intent = new Intent(this, AnnexDetailActivity.class);
                        intent.putExtra("fileUrl", annexFile.getFileUrl());
                        intent.putExtra("fileExtra", annexFile.getExtra());
                        intent.putExtra("fileSuffix", annexFile.getSuffix());
                        intent.putExtra("downloadUrl", presenter.getDownloadURL());
                        intent.putExtra("fileName", annexFile.getFileName());
                        intent.putExtra("fileSize", FileUtil.convertFileLength(annexFile.getFileSize()));
                        intent.putExtra("fileId", annexFile.getFileId());
                        intent.putExtra("recId", presenter.getRecId());
                        intent.putExtra("file_net_prot", presenter.getIsHttps());
                        intent.putExtra("previewUrl", presenter.getPreviewUrl());
                        intent.putExtra("fileType", annexFile.getFileSpecies());
                        this.startActivityForResult(intent, 30);
                    }
                }
                break;
        }
    }

    @Override
    public String getName() {
        return getString(R.string.work_detail_activity);
    }

    @Override
    public void setSender(String sender) {
        String SEND_PERSON = getString(R.string.send_person);
        setLabelAndContent(mSenderTv, SEND_PERSON, sender);
    }
    /**
     * 给文字前面的label文字着色,比如发送人 关联人  日期等
     */
    private void setLabelAndContent(TextView textView, String label, String content) {
        // The label is prefixed to the content and only the label's characters are colored.
        // Example: a 4-character label with content "x" gives a 5-character string, and the span
        // covers indices 0 to 3. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncolored.
        SpannableString spannableString = new SpannableString(label + content);
        ForegroundColorSpan span = new ForegroundColorSpan(this.getResources().getColor(R.color.app_comment_color));
        spannableString.setSpan(span, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    @Override
    public void setAssociateder(String associateder) {
        String ASSOCIATED_PERSON = getString(R.string.associated_person);
        setLabelAndContent(mAssociatedTv, ASSOCIATED_PERSON, associateder);
    }

    @Override
    public void setDate(String date) {
        String DATE_LABEL = getString(R.string.date_label);
        setLabelAndContent(mDateTv, DATE_LABEL, date);
    }

    /**
     * The toggle keeps no field of its own; the current text of mShowHideTv is the state. If it
     * equals action_detail the header expands; any other text is treated as expanded and collapses
     * it.
     */
    public void changeShowAndHide(){
		String showStr = mShowHideTv.getText().toString();
		String actionDetailStr = getString(R.string.action_detail);
		if(actionDetailStr.equals(showStr)){
			mShowHideTv.setText(R.string.action_retract);
			showSenderAndAssociated();
			// When expanding, the views change before the presenter is told. When collapsing, the
			// presenter is told first and the views change afterwards.
			presenter.doShowDetail();
		}
		else{
			presenter.doHideDetail();
			hideSenderAndAssociated();
			mShowHideTv.setText(R.string.action_detail);
		}
	}

    @Override
    protected void onPause() {
        // Stops audio started from this screen so it does not keep playing while the screen is
        // hidden.
        super.onPause();
        //停止播放音频
        AudioManage.getInstance().stopPlay();
    }

    //设置总结性文字
    @Override
    public void setSummary(String summary){
        mSummaryTv.setText(summary);
    }

    /**
     * 隐藏发送人、关联人、日期信息 并显示总结性文字
     */
    public void hideSenderAndAssociated(){
        mSenderTv.setVisibility(View.GONE);
        mAssociatedTv.setVisibility(View.GONE);
        mDateTv.setVisibility(View.GONE);
        mSummaryTv.setVisibility(View.VISIBLE);
    }
    /**
     * 显示发送人、关联人、日期信息 并隐藏总结性文字
     */
    public void showSenderAndAssociated(){
		mSenderTv.setVisibility(View.VISIBLE);
		mAssociatedTv.setVisibility(View.VISIBLE);
		mDateTv.setVisibility(View.VISIBLE);
		mSummaryTv.setVisibility(View.GONE);
    }
    
    @Override
    public void setWorkTitle(String workContent) {
        mWorkTitleTv.setText(workContent);
    }

    @Override
    public void loadWorkDetail(String baseUrl, String... tail) {
		// The first argument is passed as the HTML data, while the configured URL plus "/" becomes
		// the base, so relative links and images in the HTML resolve against that host.
		mWorkInfoWv.loadDataWithBaseURL(APPConfiguration.getFocusteachURL() + "/", baseUrl,
				"text/html", "utf-8", null, tail);
		// showContent builds a fresh answer adapter, so showAnswers and the answer-delete
		// callbacks need this to have run first, or the adapter field is still null.
		showContent();
    }

	@Override
	public void showWorkHadDeleted() {
		// The presenter removes the item before the one-button alert appears; singleOk below then
		// finishes the screen.
		presenter.deleteHomeWork();
		this.mLayerHelper.showAlert(getString(R.string.work_has_been_withdraw), SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
	}

    @Override
    public void onBackPressed() {
        // Back closes an open reply popup first and leaves the screen only on a second press.
        if(GeneralUtils.isNotNull(mReplyWayPopupWindow) && mReplyWayPopupWindow.isShowing()){
            mReplyWayPopupWindow.hide();
        }else{
            super.onBackPressed();
        }
    }

    public void showContent(){
        showAnswer();
        mWorkInfoLv.setVisibility(View.VISIBLE);
        mReplyBtnRl.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAnswers(List<WorkAnswerEntity> answerEntityList) {
        mWorkAnswerAdapter.addDatas(answerEntityList);
    }

    @Override
    public void answerDeleteFail(){
        // Redrawing the rows restores any row the adapter had changed while its delete was
        // pending.
        mWorkAnswerAdapter.notifyDataSetChanged();
        showFocusToast("您的网络状况不佳，请检查网络连接");
    }

    @Override
    public void showGoodWork(int count, String teachName) {
        this.mGoodWorkFl.setVisibility(View.VISIBLE);
        // Clearing first keeps repeated calls from stacking banners. Because attachToRoot is true,
        // inflate returns mGoodWorkFl itself, so the lookups and the click listener below act on
        // the frame.
        this.mGoodWorkFl.removeAllViews();
        View excellentWorkView = LayoutInflater.from(this).inflate(R.layout.good_work_layout, mGoodWorkFl, true);
        TextView goodWorkNumTv = (TextView) excellentWorkView.findViewById(R.id.good_work_num_tv);
        goodWorkNumTv.setText(getString(R.string.good_work_num, count));
        TextView teachNameTv = (TextView) excellentWorkView.findViewById(R.id.good_work_person_tv);
        teachNameTv.setText(getString(R.string.good_work_person, teachName));
        excellentWorkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // This path sends only recId, while toGoodWorkDetail also sends the child user id.
                intent.putExtra("recId", presenter.getRecId());
                intent.setClass(WorkDetailActivity.this, GoodWorkDetailActivity.class);
                WorkDetailActivity.this.startActivityForResult(intent, OPEN_GOOD_WORK_DETAIL);
            }
        });
    }

    @Override
    public void cancelGoodWork() {
        // Removing the inflated children as well as hiding the frame leaves showGoodWork free to
        // inflate again from an empty frame.
        this.mGoodWorkFl.removeAllViews();
        this.mGoodWorkFl.setVisibility(View.GONE);
    }

    @Override
    public void answerDeleteSuccess(String answerId) {
        mWorkAnswerAdapter.deleteAnswer(answerId);
    }

    @Override
    public void showToast(String message){
        ToastUtil.showOkToast(this, message);
    }
    @Override
    public void showFocusToast(String message ){
        ToastUtil.showFocusToast(this, message);
    }

    @Override
	public void showNetBrowser(Bundle bundle) {
		if (GeneralUtils.isNull(bundle)) {
			return;
		}
		startActivity(NetPhotoBrowserActivity.class, bundle);
	}

	public void scrollToBottom() {
		mWorkInfoLv.setSelection(mWorkInfoLv.getBottom());
	}

	@Override
	public void scrollToFirst() {
		// Position 0 is the header, so selecting 1 scrolls to the first answer row.
		mWorkInfoLv.setSelection(mWorkInfoLv.getCount() > 0 ? 1 : 0);
	}

	@Override
	public void showLoadFail() {
		// The error prompt appears only when no data has loaded yet; a failed refresh after a
		// successful load leaves the shown content in place.
		if (!presenter.isHasLoad()) {
			mSFLoadingView.showErr(R.string.connect_service_fail, R.string.clickrefresh);
		}
	}

    /**
     * Rebuilds the attachment rows from the list on each call, after clearing the container so
     * repeated calls do not duplicate them.
     */
    @Override
    public void setAnnex(boolean hasAnnex, List<AnnexFile> annexFileList) {
        if(hasAnnex){
            mWorkAnnexCountLl.setVisibility(View.VISIBLE);
            // The count label is the list size followed by a fixed suffix, for example 3 files
            // give "3" plus that suffix.
            String fileCountStr = annexFileList.size() +"个";
            mWorkAnnexCountTv.setText(fileCountStr);
            mWorkAnnexContainer.removeAllViews();
            for(int i = 0; i < annexFileList.size(); i++ ){
                AnnexFile annexFile = annexFileList.get(i);
                AnnexItemView annexItemView = new AnnexItemView(this);
                mWorkAnnexContainer.addView(annexItemView);
                annexItemView.setFileName(annexFile.getFileName());
                annexItemView.setFileSize(annexFile.getFileSize());
                annexItemView.setFileType(annexFile.getSuffix());
                // The tag and this click listener are what the default branch of onClick relies on
                // to open the attachment detail screen.
                annexItemView.setTag(annexFile);
                annexItemView.setOnClickListener(this);
                // 文件类型为2时使用专用图标
                if(2 == annexFile.getFileSpecies()){
                	annexItemView.setFileImg(R.drawable.about_icon_new);
                }
            }
        }else{
            mWorkAnnexCountLl.setVisibility(View.GONE);
        }
    }

    @Override
    public void toGoodWorkDetail() {
        Intent intent = new Intent();
        intent.putExtra("recId", presenter.getRecId());
        intent.putExtra("childId", presenter.getmChildUserId());
        intent.setClass(this, GoodWorkDetailActivity.class);
        this.startActivityForResult(intent, OPEN_GOOD_WORK_DETAIL);
    }
    private void showAnswer(){
        // A new adapter replaces any earlier one, so answers added before are dropped; the
        // presenter is handed in so rows can call back into it.
        mWorkAnswerAdapter = new WorkAnswerAdapter(this, mGlideManager, presenter);
		mWorkInfoLv.setAdapter(mWorkAnswerAdapter);
	}

    @Override
    public void singleOk(String tag, int tag_key) {
        finish();
    }

    @Override
    public void clickCancel(int tag_key){

    }

    @Override
    public void clickOk(String tag, int tag_key){

    }
    public void showDeleteAnswerSure(){
    }

	@Override
	public void onSFWebviewCall(SFJsInteractiveType type, String args) {
		Log.d(TAG, "onSFWebviewCall type:" + type.name() + args);
		// Only picture calls from the page are handled. The presenter turns the call's argument
		// into a bundle for the photo browser, and a null bundle means nothing is opened.
		if (SFJsInteractiveType.PIC == type) {
			Bundle bundle = presenter.getOpenNetPhotoBundle(args);
			if (bundle == null) {
				return;
			}
			this.startActivity(NetPhotoBrowserActivity.class, bundle);
		}
	}

	@Override
	public void onLoadFinish() {
		// Hides the loading overlay once loading has completed.
		mSFLoadingView.setGone();
	}

	//隐藏回复作业按钮
	private void scrollDown() {
		// A scaleX of 0 means the button is already fully shrunk, so the animation is skipped.
		if(0 == mReplyBtnRl.getScaleX()){
			return;
		}
		AnimatorSet scrollDownAnimatorSet = new AnimatorSet();
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mReplyBtnRl, "scaleX",1.0f, 0.0f);
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mReplyBtnRl, "scaleY", 1.0f, 0.0f);
		scrollDownAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator);
		scrollDownAnimatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animator) {
			}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				// Setting GONE only after the shrink finishes lets the animation stay visible, and
				// afterwards the button no longer takes touches or space.
				mReplyBtnRl.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});
		scrollDownAnimatorSet.setDuration(200);
		scrollDownAnimatorSet.start();
	}

	//显示回复作业按钮
	private void scrollUp() {
		// A scaleX of 1 means the button is already fully shown. A scale between 0 and 1 passes
		// neither guard, so the animation restarts from 0.
		if(1 == mReplyBtnRl.getScaleX()){
			return;
		}
		AnimatorSet scrollUpAnimatorSet = new AnimatorSet();
		scrollUpAnimatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				// The button must be VISIBLE at the start, because scrollDown left it GONE and a
				// GONE view would not show the growth.
				mReplyBtnRl.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator animator) {
			}
			
			@Override
			public void onAnimationEnd(Animator animator) {
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mReplyBtnRl, "scaleX", 0.0f, 1.0f);
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mReplyBtnRl, "scaleY", 0.0f, 1.0f);
		scrollUpAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator);
		scrollUpAnimatorSet.setDuration(200);
		scrollUpAnimatorSet.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code is checked first, and then any request whose result code is 105 also
		// finishes the screen.
		switch (requestCode) {
			case 13:
				if (resultCode == Activity.RESULT_OK) {
					// A refresh after request 13 passes true, while the retry path in doRefresh
					// passes false.
					presenter.refreshNetData(true);
				}
				break;
			case OPEN_GOOD_WORK_DETAIL:
				if (Activity.RESULT_OK == resultCode) {
					finish();
				}
				break;
            case 30:
                // 附件详情界面返回
                if(resultCode == 104){
                    // For result 104 from the attachment screen, the item is removed through the
                    // presenter before the screen closes.
                    presenter.deleteHomeWork();
                    finish();
                }
                break;
			default:
				break;
		}
        if(resultCode == 105){
            finish();
        }
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_work_detail;
	}


	@Override
	public void doRefresh() {
		// Shows the spinner again before refetching, so the error prompt from showLoadFail is
		// replaced while the request runs.
		mSFLoadingView.showLoading();
		presenter.refreshNetData(false);
	}

    @Override
    protected void onDestroy() {
        if(GeneralUtils.isNotNull(presenter)){
            // The presenter is checked for null because onDestroy can run even if initData never
            // created it.
            presenter.checkFromNotificationUnread();
        }
        // The answer adapter registered itself for download callbacks and holds this screen.
        if (GeneralUtils.isNotNull(mWorkAnswerAdapter)) {
            DownloadManage.getInstance().removeListener(mWorkAnswerAdapter);
        }
        // The WebView is released before super.onDestroy. Its field is nulled afterwards, so
        // loadWorkDetail must not be called after this point.
        releaseWebView();
        super.onDestroy();
    }

    //释放WebView内存资源
    private void releaseWebView() {
        if (null != mWorkInfoWv) {
            // stopLoading comes before destroy so no page load is still running when the view is
            // torn down.
            mWorkInfoWv.stopLoading();
            mWorkInfoWv.destroy();
            mWorkInfoWv = null;
        }
    }

	private void setScroll(boolean scroll) {
        if(scroll){
            // The reply button turns partly transparent while the list flings and opaque
            // otherwise; only the alpha changes, not visibility.
            mReplyBtnRl.setAlpha(0.6f);
        }else{
            mReplyBtnRl.setAlpha(1.0f);
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a fling dims the button, while both idle and finger-driven scrolling keep it fully
		// opaque.
		switch(scrollState) {
			// 当不滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			setScroll(false);
			break;
		// 当拿手指去触发滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			setScroll(false);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			setScroll(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
