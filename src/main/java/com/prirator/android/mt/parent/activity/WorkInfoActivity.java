/*
 * Displays one homework record: a header with sender, date, receivers, the homework HTML in a
 * WebView and an optional voice clip, followed by a list of replies. createInit reads recId, read
 * and tag from the intent, and the first onStart shows a loading view and asks WorkInfoBiz for the
 * locally stored record. Results come back as events to onEventMainThread, which fills the views
 * and then asks for a newer copy. Writing a reply goes through WorkReplyActivity with request code
 * 101, and a successful result re-renders through workInfoInterface.refresh. MyWebViewClient
 * serves page images from assets or the ImageLoader caches, and MyHandler shows the offline view
 * after a delay.
 */
package com.prirator.android.mt.parent.activity;

import com.prirator.android.mt.parent.activity.main.work.WorkReplyActivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.adapter.WorkInfoAnswerAdapter;
import com.prirator.android.mt.parent.biz.NotificationBiz;
import com.prirator.android.mt.parent.biz.WorkInfoAudioService;
import com.prirator.android.mt.parent.biz.WorkInfoBiz;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.index.core.HomeworkDataManager;
import com.prirator.android.mt.parent.model.FocusTeachData;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMModel;
import com.prirator.android.mt.parent.bean.main.ResourceFile;
import com.prirator.android.mt.parent.bean.main.WorkAnswerEntity;
import com.prirator.android.mt.parent.model.WorkInfo;
import com.prirator.android.lib.ActivityManager;
import com.prirator.android.mt.parent.util.AlertUtil;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.bridge.cache.KeyValueDiskCache;
import com.prirator.android.mt.parent.util.ListViewUtil;
import com.prirator.android.mt.parent.view.CustomView;
import com.prirator.android.mt.parent.view.TextViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkInfoActivity extends AbstractBaseActivity implements View.OnClickListener {

	private static Logger logger = LoggerFactory.getLogger(WorkInfoActivity.class);
	private static final String TAG = WorkInfoActivity.class.getSimpleName();

	private RelativeLayout layout_root;
	private LinearLayout viewForeground;
	private LinearLayout opBack;
	private TextView viewTitle;
	private TextView opRight;

	private TextView viewSenderName;
	private TextView viewPublishDate;
	private LinearLayout containerReceiver;
	private TextView viewReceiver;
	private LinearLayout containerWeb;
	private ListView viewReplies;
	private LinearLayout containerReplies;
	/**
	 * Carries the delayed message 402 that redraws the offline view; onDestroy clears everything
	 * it has pending.
	 */
	private MyHandler myHandler;

	private LinearLayout opBottom;
	private LinearLayout containerSenderVoice;
	private TextView viewVoiceDuration;
	private ImageButton opPlayVoice;
	private ImageView viewVoiceFileState;

	private WorkInfoAudioService workInfoAudioService;
	private WorkInfoBiz mWorkInfoBiz;

	private WebView viewWeb;
	/**
	 * Key of the homework record, used for loading, refreshing, replying and matching events; its
	 * hashCode serves as the notification id and the disk cache key.
	 */
	private String recId = "";

	/**
	 * Stays -1 until extras arrive; only the value 1 makes back() return to MenuActivity before
	 * finishing.
	 */
	private int tag = -1;
	/**
	 * False until the read notice has gone out; each path that sends notifyReadThisHomework sets
	 * it true first, so the notice goes out once per opened record.
	 */
	private boolean read;
	/**
	 * Makes onStart load data only on the first start after creation or after onNewIntent, not on
	 * every return to the foreground.
	 */
	private boolean isFirst = true;

	private WorkInfoAnswerAdapter mAdapter;
	/**
	 * Guards setRepliedAnswer so adapter creation and data resets cannot interleave.
	 */
	private final Object answerLock = new Object();
	/**
	 * Set by refresh() after a reply is committed so the next adapter reset scrolls to the newest
	 * reply; onStop clears it.
	 */
	private boolean focusDown = false;
	// 记录离线状态
	private boolean mIsFirstShowOffline = true;

	/**
	 * Runs when an existing instance is reused for a new record; resetting isFirst makes the
	 * following onStart load the new recId. Unlike createInit it does not cancel the notification.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent");

		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			recId = bundle.getString("recId");
			read = bundle.getBoolean("read", false);
			// getInt returns 0 when the key is missing, so a bundle without "tag" leaves tag at 0,
			// not -1.
			tag = bundle.getInt("tag");

		}
		isFirst = true;
		super.onNewIntent(intent);
	}

	/**
	 * Builds the screen and reads the extras, but loads no data; loading starts in onStart.
	 */
	@Override
	public void createInit(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		setContentView(R.layout.activity_workinfo);

		opBack = (LinearLayout) findViewById(R.id.ll_back);
		viewTitle = (TextView) findViewById(R.id.tv_title);
		opRight = (TextView) findViewById(R.id.tv_right);
		initTitleView();

		layout_root = (RelativeLayout) findViewById(R.id.layout_root);
		viewForeground = (LinearLayout) findViewById(R.id.layout_message);
		viewReplies = (ListView) findViewById(R.id.lv_replied);
		// The header goes in before any adapter is set, since setRepliedAnswer only calls
		// setAdapter later.
		viewReplies.addHeaderView(getHeaderView());
		opBottom = (LinearLayout) findViewById(R.id.layout_reply);
		opBottom.setOnClickListener(this);

		// 获取传递的数据
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			recId = bundle.getString("recId");
			read = bundle.getBoolean("read", false);
			tag = bundle.getInt("tag");

			if (!read) {
				// Unread records still have a notification posted under recId.hashCode(), and it
				// is cancelled here.
				NotificationBiz.cancelNotificationById(this, recId.hashCode());
			}
		}

		// 实例化handler
		myHandler = new MyHandler(this);

		mWorkInfoBiz = new WorkInfoBiz(this);

	}

	/**
	 * Inflates the list header, creates the WebView in code and adds it to containerWeb, and hands
	 * the voice views to WorkInfoAudioService, which drives them from then on.
	 */
	private View getHeaderView() {
		View headerView = LayoutInflater.from(this).inflate(R.layout.view_workinfo_header, null);

		viewSenderName = (TextView) headerView.findViewById(R.id.tv_workinfo_head_sender);
		viewPublishDate = (TextView) headerView.findViewById(R.id.tv_workinfo_head_date);
		containerReceiver = (LinearLayout) headerView.findViewById(R.id.layout_receiver);
		viewReceiver = (TextView) headerView.findViewById(R.id.tv_workinfo_head_receiver);

		containerWeb = (LinearLayout) headerView.findViewById(R.id.ll_wv_workinfo_show);
		viewWeb = new WebView(this);
		containerWeb.addView(viewWeb);

		containerReplies = (LinearLayout) headerView.findViewById(R.id.layout_replied);

		containerSenderVoice = (LinearLayout) headerView.findViewById(R.id.ll_work_info_voice);
		viewVoiceDuration = (TextView) headerView.findViewById(R.id.tv_work_info_vioce);
		opPlayVoice = (ImageButton) headerView.findViewById(R.id.ib_work_info_vioce);
		viewVoiceFileState = (ImageView) headerView.findViewById(R.id.iv_replied_state);
		containerSenderVoice.setOnClickListener(this);

		workInfoAudioService = new WorkInfoAudioService(this, containerSenderVoice, viewVoiceDuration, opPlayVoice,
				viewVoiceFileState);

		viewWeb.requestDisallowInterceptTouchEvent(false);
		viewWeb.setHorizontalScrollBarEnabled(false);
		viewWeb.setVerticalScrollBarEnabled(false);
		viewWeb.setSaveEnabled(false);
		WebSettings ws = viewWeb.getSettings();
		ws.setLoadWithOverviewMode(true);
		ws.setLoadsImagesAutomatically(true);
		ws.setUseWideViewPort(true);
		// JavaScript must be on for the page to call the "Android" interface and for webViewResize
		// to work.
		ws.setJavaScriptEnabled(true);
		ws.setAppCacheEnabled(true);
		// LOAD_CACHE_ELSE_NETWORK uses any cached copy, even a stale one, before the network.
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// The WebView app cache shares the directory of the image disk cache.
		ws.setAppCachePath(KeyValueDiskCache.getCacheDir(KeyValueDiskCache.CacheType.IMAGES).getAbsolutePath());

		return headerView;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Swaps in the loading view first; it is replaced when an event reports cached data, no
		// data or a failure.
		if (isFirst) {
			viewForeground.removeAllViews();
			viewForeground.addView(CustomView.addLoaddingView(this, viewForeground));
			mWorkInfoBiz.requestLocalWorkInfo(recId);
			isFirst = false;
		}
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop");

		focusDown = false;
		try {
			// Stops both the reply audio and the header voice so nothing keeps playing once the
			// screen is hidden; an adapter error is only printed so the header voice still stops.
			if (mAdapter != null && !mAdapter.isEmpty()) {
				mAdapter.stopVoicePlay();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (workInfoAudioService != null) {
			workInfoAudioService.stopWorkInfoVoice();
		}

		super.onStop();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * The WebView is detached from containerWeb before destroy, because it was added there in
	 * code.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (viewWeb != null) {
			containerWeb.removeView(viewWeb);
			viewWeb.removeAllViews();
			viewWeb.destroy();
		}
		TextViewUtil.stopPlayTv();

		// 删除所有的handle回调任务
		if (myHandler != null) {
			// A null token removes every message and Runnable, including the delayed 402, so no
			// offline view is drawn after destroy.
			myHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * With tag 1 the activity stack is popped back to MenuActivity, which switches to fragment
	 * index 1; every tag ends in finish().
	 */
	private void back() {
		switch (tag) {
		case 1:
			ActivityManager.getInstance().popToActivity(MenuActivity.class.getName());
			Activity mLastActivity = ActivityManager.getInstance().getLastActivity();
			if (mLastActivity != null && mLastActivity instanceof MenuActivity) {
				((MenuActivity) mLastActivity).showFragment(1);
			}
			break;
		default:
			break;
		}
		finish();
	}

	private void initTitleView() {
		opBack.setOnClickListener(this);
		viewTitle.setText("作业");
		opRight.setText("");
	}

	/**
	 * Renders the record held by mWorkInfoBiz: header texts, HTML and replies. It runs after a
	 * cache read, after a refresh with the init flag, after a reply commit and after a reply
	 * deletion; each run registers a new "Android" interface and client and reloads the HTML.
	 */
	@SuppressLint("JavascriptInterface")
	private void initViewValue() {
		viewSenderName.setText(mWorkInfoBiz.getSenderName());
		viewPublishDate.setText(mWorkInfoBiz.getPublishTime());

		String receicers = mWorkInfoBiz.getReceiverName();
		// An empty receiver string hides the whole receiver row rather than showing an empty
		// label.
		if (receicers.length() > 0 && !receicers.equals("")) {
			containerReceiver.setVisibility(View.VISIBLE);
			viewReceiver.setText(receicers);
		} else {
			containerReceiver.setVisibility(View.GONE);
		}

		ArrayList<String> fileIds = new ArrayList<String>();
		// The cast needs getContentFileIds to return an ArrayList, otherwise a ClassCastException
		// is thrown here.
		fileIds = (ArrayList<String>) mWorkInfoBiz.getContentFileIds();
		viewWeb.addJavascriptInterface(new MyJavaScriptInterface(this, fileIds), "Android");
		viewWeb.setWebViewClient(new MyWebViewClient());
		// The server URL plus "/" is the base, so relative URLs in the HTML resolve to full URLs
		// that MyWebViewClient can match against the image caches.
		viewWeb.loadDataWithBaseURL(APPConfiguration.getFocusteachURL() + "/", mWorkInfoBiz.getHomeworkHtml(),
				"text/html", "utf-8", null);

		opBottom.setVisibility(View.VISIBLE);

		// 有内容的回复，要这样展示
		setRepliedAnswer(mWorkInfoBiz.getAnswer());
	}

	/**
	 * No media file id means a text-only homework and no voice row. With a cached file the
	 * duration is shown at once; otherwise a download starts and the result arrives as
	 * WORKINFO_DOWNLOAD_VOICE_SUCCESS or _FAIL.
	 */
	private void initWorkInfoVoice() {
		String mediaFileId = mWorkInfoBiz.getMediaFileId();
		// 如果该作业只有文本 那就不去展示 并且不再下面做任何逻辑操作
		if (mediaFileId == null || mediaFileId.equals(""))
			return;

		workInfoAudioService.addWorkInfoVoice();
		// 如果有缓存那么就获取缓存展示 并等待用户点击播放
		if (workInfoAudioService.hasVoiceCache(mediaFileId)) {
			Log.d(TAG, "" + mWorkInfoBiz.getMediaSecond());
			workInfoAudioService.setVoiceLoading();
			workInfoAudioService.setVoiceTimeOut(mWorkInfoBiz.getMediaSecond());
			workInfoAudioService.setVoiceLoadingFinish();
		} else {
			workInfoAudioService.setVoiceLoading();
			workInfoAudioService.downloadAudioFile(mediaFileId);
		}
	}

	/**
	 * A null list counts as empty. INVISIBLE keeps the reply header's space, unlike GONE. The
	 * first call builds the adapter and later calls reset its data. Every path ends by hiding the
	 * loading or error overlay and showing the content.
	 */
	private void setRepliedAnswer(List<WorkAnswerEntity> answerIds) {
		synchronized (answerLock) {
			if (answerIds == null) {
				answerIds = new ArrayList<WorkAnswerEntity>();
			}
			int answerSize = answerIds.size();
			if (answerSize <= 0) {
				containerReplies.setVisibility(View.INVISIBLE);
			} else {
				containerReplies.setVisibility(View.VISIBLE);
			}

			if (mAdapter == null) {
				mAdapter = new WorkInfoAnswerAdapter(this, viewReplies, mWorkInfoBiz, answerIds);
				ListViewUtil.setListViewHeightBasedOnChildren(viewReplies);

				viewReplies.setAdapter(mAdapter);
			} else {
				mAdapter.resetData(answerIds);
				if (focusDown) {
					// getCount includes the header row, so with 3 replies the count is 4 and
					// selection 3 is the last reply.
					viewReplies.setSelection(viewReplies.getCount() - 1);
				}
			}
			layout_root.setVisibility(View.VISIBLE);
			viewForeground.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			back();
			break;
		case R.id.ll_work_info_voice:
			Log.d(TAG, "onclick:containerSenderVoice");
			if (workInfoAudioService != null && mWorkInfoBiz != null) {
				// The reply audio is stopped before the header voice starts, so only one clip
				// plays at a time.
				mAdapter.stopVoiceAni();
				mAdapter.stopVoicePlay();
				workInfoAudioService.onAudio(mWorkInfoBiz);
			}
			break;
		case R.id.layout_reply:
			if (mAdapter != null) {
				mAdapter.stopVoiceAni();
			}
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			bundle.putString("recId", recId);
			intent.setClass(this, WorkReplyActivity.class);
			intent.putExtras(bundle);
			// 101 is the request code that onActivityResult checks to trigger refresh().
			startActivityForResult(intent, 101);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * Volume and other keys go to the reply adapter and the header voice service first; super
	 * still handles the key afterwards, so the return value is the default one.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (mAdapter != null) {
			mAdapter.addVolumeListener(keyCode, event);
		}

		if (workInfoAudioService != null) {
			workInfoAudioService.onVolumeChanged(keyCode, event, mWorkInfoBiz.getMediaFileId());
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Single dispatch point for data, voice and network events; each case updates only its own
	 * part of the screen.
	 */
	@Override
	public void onEventMainThread(Event event) {
		switch (event) {
		case WORKINFO_STOP_INFO_VOICE:
			Log.d(TAG, "WORKINFO_STOP_INFO_VOICE");
			workInfoAudioService.stopWorkInfoVoice(mWorkInfoBiz.getMediaFileId());
			workInfoAudioService.stopVoiceAnimation();
			break;
		case WORKINFO_EXIST_VOICE:
			workInfoAudioService.addWorkInfoVoice();
			break;
		case WORKINFO_DOWNLOAD_VOICE_SUCCESS:
			Log.d(TAG, "WORKINFO_DOWNLOAD_VOICE_SUCCESS");

			workInfoAudioService.setVoiceLoadingFinish();

			Log.d(TAG, "" + mWorkInfoBiz.getMediaSecond());
			viewVoiceDuration.setText(mWorkInfoBiz.getMediaSecond() + "”");

			break;
		case WORKINFO_DOWNLOAD_VOICE_FAIL:
			Log.d(TAG, "WORKINFO_DOWNLOAD_VOICE_FAIL");
			workInfoAudioService.setVoiceLoadingFail();
			break;
		case READ_CACHE_WORK_INFO_SUCCESS:
			// 如果收到的是读取缓存成功的数据 那么就根据它更新UI 并且还要去请求新数据库内的数据
			if (!read) {
				read = true;
				mWorkInfoBiz.notifyReadThisHomework(recId);
			}

			initViewValue();
			initWorkInfoVoice();

			// 缓存作业更新 执行刷新
			mWorkInfoBiz.refreshWorkInfo(recId, false, mWorkInfoBiz.getUpdateTime());
			break;
		case READ_CACHE_WORK_INFO_FAIL:
			// 读取缓存失败 请求最新的数据进行展示
			mWorkInfoBiz.refreshWorkInfo(recId, true, mWorkInfoBiz.getUpdateTime());
			break;
		case WORKINFO_REFRESH:
			// 判断当前数据是否是可使用的
			String refreshId = FocusTeachData.getInstance().get_Id();
			Boolean init = false;
			try{
				if(FocusTeachData.getInstance().get_Obj() != null){
					init = (Boolean) FocusTeachData.getInstance().get_Obj();
				}
			} catch (ClassCastException e){

			}

			// Refreshes for other records are ignored.
			if (recId.equals(refreshId)) {
				if (!read) {
					read = true;
					mWorkInfoBiz.notifyReadThisHomework(recId);
				}

				if (init) {
					initViewValue();
					initWorkInfoVoice();
				}

				// The join notice reports true only when the record has at least one reply.
				if (mWorkInfoBiz.getAnswer() == null || mWorkInfoBiz.getAnswer().size() == 0) {
					mWorkInfoBiz.notifyJoinThisHomework(recId, false);
				} else {
					// When init is true, initViewValue has already set the replies, so they are
					// set here only in the other case.
					if (!init) {
						setRepliedAnswer(mWorkInfoBiz.getAnswer());
					}
					mWorkInfoBiz.notifyJoinThisHomework(recId, true);
				}
			}
			break;
		case WORKINFO_ANSWER_NULL:
			containerReplies.setVisibility(View.INVISIBLE);
			break;
		case INTERNET_FAIL:
			System.out.println("INTERNET_FAIL");
			// After the first retry, failures are shown through MyHandler after 1000 ms instead of
			// right away.
			if (!mIsFirstShowOffline) {
				myHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// 402 is the code that MyHandler.handleMessage turns into the offline
						// view.
						myHandler.sendEmptyMessage(402);
					}
				}, 1000);

				break;
			}
			layout_root.setVisibility(View.INVISIBLE);
			viewForeground.setVisibility(View.VISIBLE);
			viewForeground.removeAllViews();
			viewForeground.addView(CustomView.addWifiOffView(this, viewForeground, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the flag sends every later failure down the delayed path.
					mIsFirstShowOffline = false;

					viewForeground.removeAllViews();
					viewForeground.addView(CustomView.addLoaddingView(WorkInfoActivity.this, viewForeground));
					mWorkInfoBiz.requestLocalWorkInfo(recId);
				}
			}));
			break;
		case WORKINFO_DATA_NULL:
			layout_root.setVisibility(View.INVISIBLE);
			viewForeground.setVisibility(View.VISIBLE);
			viewForeground.removeAllViews();
			viewForeground.addView(CustomView.addDataNullView(this, viewForeground));
			break;
		case WORK_DATA_DELETE:
			String deleRecId = FocusTeachData.getInstance().get_Id();
			// Only a deletion of this record opens the dialog, but the shared FocusTeachData is
			// cleared in either case.
			if (deleRecId.equals(recId)) {
				AlertUtil.alertOk(this, "该作业已被发出人删除。", false, new AlertUtil.AlertCallback() {
					@Override
					public void onOKClicked() {
						mWorkInfoBiz.notifyDeleteThisHomework(recId);
						back();
					}

					@Override
					public void onCancelClicked() {
					}
				});
			}
			FocusTeachData.getInstance().clearAllData();

			break;
		case WORKREPLY_ANSWER_DELETE_FAIL:
			DialogMessage.showToast(this, "删除作业回复失败！");
			break;
		default:
			break;
		}
	}

	private class MyJavaScriptInterface {
		private Context context;
		private ArrayList<String> fileIds;

		public MyJavaScriptInterface(Context context, ArrayList<String> list) {
			this.context = context;
			this.fileIds = list;
		}

		@JavascriptInterface
		public void openImage(String img) {
			Intent it = new Intent();
			Bundle bd = new Bundle();
			// The last path segment is taken as the first file id; for example "a/b/c" gives "c".
			String[] levels = img.split("/");
			String firstImgId = levels[levels.length - 1];
			bd.putString("firstFileId", firstImgId);
			bd.putStringArrayList("fileIds", fileIds);
			it.putExtras(bd);
			it.setClass(context, DownloadImgActivity.class);
			context.startActivity(it);
		}

		@JavascriptInterface
		public void openImageAlbum(String imgFileId) {
			// With no file ids there is no album to open, so the call does nothing.
			if (fileIds == null || fileIds.size() == 0)
				return;
			Intent it = new Intent();
			Bundle bd = new Bundle();
			bd.putString("firstFileId", imgFileId);
			bd.putStringArrayList("fileIds", fileIds);
			it.putExtras(bd);
			it.setClass(context, DownloadImgActivity.class);
			context.startActivity(it);
		}

		@JavascriptInterface
		public void resize() {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 设置WebView大小自适应
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					viewWeb.setLayoutParams(lp);
				}
			});

		}
	}

	/**
	 * Answers page resource requests locally where it can: the two placeholder image names come
	 * from assets, favicon.ico gets an empty response, and other URLs are served from the
	 * ImageLoader memory cache, then its disk cache. Everything else falls through to the default
	 * network load.
	 */
	private class MyWebViewClient extends WebViewClient {

		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			WebResourceResponse response = null;
			WebResourceResponse result = null;
			String url = request.getUrl().toString();
			String[] urlDir = url.split("/");
			String fileName = urlDir[urlDir.length - 1];
			Log.d("workInfo", "interceptRequest fileName=" + fileName);
			if (fileName.equals("loading.gif")) {
				try {
					InputStream is = getAssets().open("images/common_pic_loading.png");
					response = new WebResourceResponse("image/png", "utf-8", is);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (fileName.equals("loadingFail.png")) {
				try {
					InputStream is = getAssets().open("images/common_pic_loading_failure.png");
					response = new WebResourceResponse("image/png", "utf-8", is);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (fileName.equals("favicon.ico")) {
				// An empty response answers the favicon request without going to the network.
				result = new WebResourceResponse(null, null, null);
				return result;
			} else {
				// 去相应的图片缓存中获取图片
				String memoryKey = MemoryCacheUtils.generateKey(url, getMaxImageSize());
				Bitmap bm = ImageLoader.getInstance().getMemoryCache().get(memoryKey);
				File imgFile = ImageLoader.getInstance().getDiskCache().get(url);
				if (bm != null) {
					// A memory hit is re-encoded into an in-memory stream through BitmapToStream.
					InputStream is = BitmapToStream(bm);
					result = new WebResourceResponse("image/jpeg", "utf-8", is);
					return result;
				}
				if (imgFile != null && imgFile.exists()) {
					try {
						InputStream is = new FileInputStream(imgFile);
						result = new WebResourceResponse("image/jpeg", "utf-8", is);
						return result;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			// Only the asset placeholders set response; cache misses and asset errors go to the
			// default handling.
			return response != null ? response : super.shouldInterceptRequest(view, request);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			Log.d("workInfo", "interceptRequest url=" + url);
			WebResourceResponse response = null;
			WebResourceResponse result = null;
			String[] urlDir = url.split("/");
			String fileName = urlDir[urlDir.length - 1];
			Log.d("workInfo", "interceptRequest fileName=" + fileName);
			if (fileName.equals("loading.gif")) {
				// Here asset placeholders are served only from KitKat on; older systems load the
				// URL normally.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					try {
						InputStream is = getAssets().open("images/common_pic_loading.png");
						response = new WebResourceResponse("image/png", "utf-8", is);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (fileName.equals("loadingFail.png")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					try {
						InputStream is = getAssets().open("images/common_pic_loading_failure.png");
						response = new WebResourceResponse("image/png", "utf-8", is);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (fileName.equals("favicon.ico")) {
				result = new WebResourceResponse(null, null, null);
				return result;
			} else {
				// 去相应的图片缓存中获取图片
				String memoryKey = MemoryCacheUtils.generateKey(url, getMaxImageSize());
				Bitmap bm = ImageLoader.getInstance().getMemoryCache().get(memoryKey);
				File imgFile = ImageLoader.getInstance().getDiskCache().get(url);
				if (bm != null) {
					InputStream is = BitmapToStream(bm);
					result = new WebResourceResponse("image/jpeg", "utf-8", is);
					return result;
				}
				if (imgFile != null && imgFile.exists()) {
					try {
						InputStream is = new FileInputStream(imgFile);
						result = new WebResourceResponse("image/jpeg", "utf-8", is);
						return result;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			return response != null ? response : super.shouldInterceptRequest(view, url);
		}

		/**
		 * Screen width and height in pixels, e.g. 1080 by 1920, which make up the size part of the
		 * memory cache key.
		 */
		private ImageSize getMaxImageSize() {
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

			int width = displayMetrics.widthPixels;
			int height = displayMetrics.heightPixels;

			return new ImageSize(width, height);
		}

		/**
		 * Compresses the whole bitmap into a byte array and wraps it in a stream; PNG is lossless,
		 * so the quality value 100 has no effect.
		 */
		private InputStream BitmapToStream(Bitmap bm) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
			return isBm;
		}

		/**
		 * Each loaded resource URL is also handed to ImageLoader with memory and disk caching,
		 * which fills the caches the interceptors read on later loads.
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
			Log.d("workInfo", "onLoadResource url=" + url);
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.build();
			ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("workInfo", "shouldOverrideUrlLoading url=" + url);
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// After each page load the script call in webViewResize makes the page invoke
			// Android.resize.
			view.getSettings().setJavaScriptEnabled(true);
			webViewResize();
			super.onPageFinished(view, url);
			Log.d("workInfo", "onPageFinished url=" + url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * Runs script that calls back into MyJavaScriptInterface.resize, which resets the WebView to
	 * full width and wrap-content height for the loaded page.
	 */
	private void webViewResize() {
		viewWeb.loadUrl("javascript:Android.resize()");
	}

	/**
	 * Callbacks that update the shown record after a reply is committed or deleted.
	 */
	public WorkInfoBiz.WorkInfoInterface workInfoInterface = new WorkInfoBiz.WorkInfoInterface() {

		@Override
		public void refresh() {
			focusDown = true;
			IMModel model = MTApplication.getModel();
			if (model != null) {
				final WorkInfo newWorkInfo = model.getCommitWorkInfo();
				if (!newWorkInfo.getRecId().equals(recId)) {
					return;
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mWorkInfoBiz.setContentFileIds(newWorkInfo.getFileIds());
						WorkInfoBiz.setWorkInfo(newWorkInfo);
						initViewValue();
					}
				});

				HomeworkDataManager.getInstance().setJoinIfExist(recId, true);
				// The disk cache key is the string form of recId.hashCode(), the same key
				// deleteAnswer writes.
				KeyValueDiskCache.set(KeyValueDiskCache.CacheType.WORKINFO, String.valueOf(recId.hashCode()),
						String.valueOf(JSONObject.toJSON(newWorkInfo)));
			}
		}

		@Override
		public void deleteAnswer(String delAnswerId) {
			WorkInfo lastInfo = WorkInfoBiz.getWorkInfo();
			List<String> lastFileIds = mWorkInfoBiz.getContentFileIds();
			Log.i(TAG, "lastFileIds.size()=" + lastFileIds.size());
			List<WorkAnswerEntity> lastAnswers = mWorkInfoBiz.getAnswer();
			Log.i(TAG, "lastAnswers.size()=" + lastAnswers.size());
			for (WorkAnswerEntity answer : lastAnswers) {
				if (answer.getAnswerId().equals(delAnswerId)) {
					Log.i(TAG, "当前检测的回复是：" + answer.getAnswerContent());
					// 找到该回复
					List<ResourceFile> answerFiles = answer.getFileIds();
					for (int i = 0; i < answerFiles.size(); i++) {
						String fileId = answerFiles.get(i).getFileId();
						if (lastFileIds.contains(fileId)) {
							lastFileIds.remove(fileId);
						}
					}
					// Removing from the list being iterated is only allowed because the loop
					// breaks right after; another iteration would throw
					// ConcurrentModificationException.
					lastAnswers.remove(answer);
					Log.i(TAG, "newFileIds.size()=" + lastFileIds.size());
					mWorkInfoBiz.setContentFileIds(lastFileIds);
					Log.i(TAG, "newAnswers.size()=" + lastAnswers.size());
					lastInfo.setAnswer(lastAnswers);
					WorkInfoBiz.setWorkInfo(lastInfo);
					if (lastAnswers.size() == 0) {
						EventBus.getDefault().post(Event.WORKINFO_ANSWER_NULL);
					}
					KeyValueDiskCache.set(KeyValueDiskCache.CacheType.WORKINFO,
							String.valueOf(lastInfo.getRecId().hashCode()), JSONObject.toJSONString(lastInfo));
					initViewValue();
					break;
				}
			}
		}

	};

	@Override
	public String getName() {
		return "作业详情";
	}

	/**
	 * Only a successful result from the reply screen (request 101) refreshes; cancelled or unknown
	 * results do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 101:
			if (resultCode == Activity.RESULT_OK) {
				if (workInfoInterface != null) {
					workInfoInterface.refresh();
				}
			}
			break;
		default:
			break;

		}
	}

	/**
	 * Static with a weak reference, so pending messages do not hold the activity; a message for a
	 * collected activity is dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<Activity> mActRef;

		MyHandler(Activity act) {
			mActRef = new WeakReference<Activity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final WorkInfoActivity act = (WorkInfoActivity) mActRef.get();
			if (act != null) {
				switch (msg.what) {
				// Draws the offline view with a retry button that shows the loading view and
				// reloads the local record.
				case 402:
					act.layout_root.setVisibility(View.INVISIBLE);
					act.viewForeground.setVisibility(View.VISIBLE);
					act.viewForeground.removeAllViews();
					act.viewForeground.addView(CustomView.addWifiOffView(act, act.viewForeground,
							new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 用户主动刷新数据
							act.viewForeground.removeAllViews();
							act.viewForeground.addView(CustomView.addLoaddingView(act, act.viewForeground));
							// 刷新最新数据
							act.mWorkInfoBiz.requestLocalWorkInfo(act.recId);
						}
					}));
					break;
				default:
					break;
				}
			}
		}
	}

}
