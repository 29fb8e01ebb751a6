/*
 * Loads the resource records of one teaching snapshot from the server, groups them by resource
 * type, and draws one section per type into the hosting Activity's layout. requestGetRes sends the
 * GET request; its OkHttp callback either passes the "value" array to process or posts a message
 * to MyHandler, which swaps the message area to an empty, retry, network-error or error-code view.
 * process orders the distinct types by priority, starts one task per type to filter records into
 * the shared map and status, waits on a CountDownLatch, and then dispatchUITasks posts drawing
 * runnables to the UI thread in type order. The Context must be an Activity whose layout is
 * already set, because the constructor looks up its views at once.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.mt.parent.util.LoginManager;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.CoursePracticeDetailActivity;
import com.prirator.android.mt.parent.activity.CourseResourceActivity;
import com.prirator.android.mt.parent.activity.DownloadImgActivity;
import com.prirator.android.mt.parent.activity.FileExploreActivity;
import com.prirator.android.mt.parent.adapter.ProjectionsAdapter;
import com.prirator.android.mt.parent.adapter.ProjectionsAdapter.EqualSpacingItemDecoration;
import com.prirator.android.mt.parent.adapter.interfaces.OnItemClickListener;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.course.res.CategoryType;
import com.prirator.android.mt.parent.constant.CourseResourceType;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.mycourse.TeachingSnapshotRecord;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.prirator.android.mt.parent.view.CustomView;
import com.prirator.android.mt.parent.view.course.CourseResItem;
import com.prirator.android.mt.parent.view.expandableview.ExpandableRecyclerView;
import com.prirator.android.mt.parent.view.expandableview.ExpandableVerticalView;
import com.prirator.android.mt.parent.view.expandableview.ProjectionsGridLayoutManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;

/**
 * 课程资源列表
 */

public class CourseResourceBiz {
	/**
	 * Cast to Activity for view lookups and runOnUiThread, and to CourseResourceActivity when an
	 * item is clicked, so it must be that activity.
	 */
	private Context                            context;
	private List<TeachingSnapshotRecord> data;
	private List<CourseResourceType>           types;
	/**
	 * Records grouped by type, keyed by CourseResourceType.getValue(); written by the worker tasks
	 * and read by the UI drawing runnables.
	 */
	private Map<String, List<TeachingSnapshotRecord>> map;
	/**
	 * One DataStatus per type whose filter found records; cleared on each request so that
	 * dispatchUITasks compares only against the current load.
	 */
	private Map<String, DataStatus> status;
	private MyHandler mHandler;
	private LinearLayout resContainer;
	private LinearLayout raceAndVote;
	private LinearLayout llMessage;
	private RelativeLayout rlAnswerRace;
	private TextView tvAnswerRace;
	private RelativeLayout rlVotes;
	private TextView tvVotes;
	private View divider;
	
	/**
	 * Sized to the number of distinct types and counted down only in notifyDataPrepared, so a type
	 * whose filter finds no records leaves process waiting until its 15-second timeout.
	 */
	private CountDownLatch mLatch;

	/**
	 * findViews runs first, so the Activity's layout must already be inflated. The Handler binds
	 * to the constructing thread's Looper, so this should run on the main thread for the show*
	 * methods to touch views safely.
	 */
	public CourseResourceBiz(Context context) {
		this.context = context;
		findViews();
		mHandler = new MyHandler(this);
		status = new ConcurrentHashMap<String,DataStatus>();
	}
	
	private void findViews() {
		resContainer = (LinearLayout) ((Activity)context).findViewById(R.id.res_container);
		raceAndVote = (LinearLayout) ((Activity)context).findViewById(R.id.race_and_vote);
		llMessage = (LinearLayout) ((Activity)context).findViewById(R.id.layout_message);
		rlAnswerRace = (RelativeLayout) ((Activity)context).findViewById(R.id.rl_answer_race);
		tvAnswerRace = (TextView) ((Activity)context).findViewById(R.id.tv_answer_race);
		rlVotes = (RelativeLayout) ((Activity)context).findViewById(R.id.rl_votes);
		tvVotes = (TextView) ((Activity)context).findViewById(R.id.tv_votes);
		divider = (View) ((Activity)context).findViewById(R.id.answer_votes_divider);
	}
	
	/**
	 * Each show* method follows the same pattern: make the message area visible, clear it, and add
	 * a single placeholder child.
	 */
	private void showDataNull() {
		llMessage.setVisibility(View.VISIBLE);
		llMessage.removeAllViews();
		llMessage.addView(CustomView.addDataNullView(context, llMessage, getString(R.string.course_res_data_null)));
	}
	
	private void showLoading() {
		llMessage.setVisibility(View.VISIBLE);
		llMessage.removeAllViews();
		llMessage.addView(CustomView.addLoaddingView(context, llMessage));
	}
	
	private void showFailure() {
		llMessage.setVisibility(View.VISIBLE);
		llMessage.removeAllViews();
		llMessage.addView(CustomView.addWifiOffView(context, llMessage, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A retry is requested by posting REQUEST_ALL_COURSE_RES_AGAIN on the default
				// EventBus instead of calling requestGetRes directly.
				EventBus.getDefault().post(Event.REQUEST_ALL_COURSE_RES_AGAIN);
			}
		}));
	}
	
	private void showLoadFail() {
		llMessage.setVisibility(View.VISIBLE);
		llMessage.removeAllViews();
		llMessage.addView(CustomView.addLoadDataFailView(context, llMessage, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(Event.REQUEST_ALL_COURSE_RES_AGAIN);
			}
		}));
	}
	
	/**
	 * Puts the server's error code into the course_res_load_file format string.
	 */
	private void showError(String code) {
		llMessage.setVisibility(View.VISIBLE);
		llMessage.removeAllViews();
		llMessage.addView(CustomView.addDataNullView(context, llMessage, 
				String.format(context.getResources().getString(R.string.course_res_load_file), code)));
	}
	
	/**
	 * Called at the start of every section's UI runnable. Only the first call clears the spinner;
	 * the guard makes the later calls do nothing.
	 */
	private void hideLoading() {
		if (llMessage.getChildCount() > 0 || llMessage.getVisibility() != View.GONE) {
			llMessage.removeAllViews();
			llMessage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Must be called on the main thread, because showLoading touches views before the asynchronous
	 * request starts.
	 */
	public void requestGetRes(String teachingSnapshotId, String childId) {
		showLoading();//显示加载中...
		status.clear();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
		params.add(new BasicNameValuePair("teachingSnapshotId", teachingSnapshotId));
		params.add(new BasicNameValuePair("token", MTApplication.getModel().getEduToken()));
		params.add(new BasicNameValuePair("childId", childId));
		OkHttpClientRequest.requestGet(APPConfiguration.getCourseResourceUrl(), params, new Callback() {
			
			@Override
			public void onResponse(Response response) throws IOException {
				try {
					if (response.isSuccessful()) {
						String result = response.body().string();
						JSONObject obj = JSONObject.parseObject(result);
						String code = obj.getString("code");
						// A missing "code" makes code null, and the equals call then throws; the
						// catch below turns that into the retry view.
						if (code.equals("0")) {//成功
							String value = obj.getString("value");
							Log.d("value", value);
							process(value);
						}
						else if (code.equals("10005") || code.equals("10011")) {//相当于登陆失效
							//后台进行自动登陆
							LoginManager.getInstance().doBgLogin();
							// The original request is not repeated after the background login; the
							// user gets the retry view.
							mHandler.sendEmptyMessage(R.string.load_fail_try_again);
						}
						else {
							// Any other code travels in msg.obj with what = -1, and MyHandler
							// shows it through showError.
							Message msg = new Message();
							msg.what = -1;
							msg.obj = code;
							mHandler.sendMessage(msg);
						}
					}
					else {
						// Closes the body on a non-2xx status, because it is never read in that
						// case.
						response.body().close();
						mHandler.sendEmptyMessage(R.string.load_fail_try_again);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(R.string.load_fail_try_again);
				}
			}
			
			@Override
			public void onFailure(Request request, IOException e) {
				mHandler.sendEmptyMessage(R.string.common_net_error);
			}
		});
	}
	
	/**
	 * Runs on the OkHttp callback thread and blocks it until the type groups are ready or the
	 * latch times out.
	 */
	private void process(String value) {
		data = JSONObject.parseArray(value, TeachingSnapshotRecord.class);
		if (data.size() == 0) {
			mHandler.sendEmptyMessage(R.string.course_res_data_null);
		}
		else {
			Log.d("data.size", data.size()+"");
			final long start = System.nanoTime();
			//首先确定有哪些类型
			types = new ArrayList<CourseResourceType>();
			for (TeachingSnapshotRecord record : data) {
				CourseResourceType crt = CourseResourceType.parse(record.getRecordType());
				if (crt != null) {
					if (!types.contains(crt)) {
						if (types.size() == 0) {
							types.add(crt);
						}
						else if (types.size() == 1) {
							if (crt.getPriority() > types.get(0).getPriority()) {
								types.add(0, crt);
							}
							else {
								types.add(crt);
							}
						}
						
						else if (types.size() > 1) {
							for (int i=0; i<types.size(); i++) {
								if (crt.getPriority() > types.get(i).getPriority()) {
									types.add(i, crt);
									break;
								}
								if (i == types.size() - 1) {
									types.add(crt);
									break;
								}
							}
						}
					}
				}
			}
			Log.d("types", types.toString());
			
			//使用最简单的锁，开辟几段线程来加载资源
			mLatch = new CountDownLatch(types.size());
			map = new ConcurrentHashMap<String, List<TeachingSnapshotRecord>>();
			//为各个不同类型的资源开辟线程执行加载资源并且分组
			for (final CourseResourceType type : types) {
				TaskUtil.schedule(new Runnable() {

					@Override
					public void run() {
						List<TeachingSnapshotRecord> temp = new ArrayList<TeachingSnapshotRecord>();
						for (TeachingSnapshotRecord record : data) {
							// A record joins a group when its raw recordType equals the type's
							// numeric code.
							if (record.getRecordType() == type.getType()) {
								temp.add(record);
							}
						}
						// Only non-empty groups are stored and counted down.
						if (temp.size() > 0) {
							map.put(type.getValue(), temp);
							long end = System.nanoTime();
							notifyDataPrepared(type.getNameString(), type.getValue(), type.getType());
							Log.d(type.getValue(), "finished in " + (end - start) / 1000000.0f + "milliseconds");
						}
					}
				}, 0, TimeUnit.MILLISECONDS);
			}
			try {
				// Waits up to 15 seconds and ignores whether the wait timed out; dispatchUITasks
				// then decides whether anything is drawn.
				mLatch.await(15, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			dispatchUITasks();
		}
	}
	
	private void notifyDataPrepared(String title, String value, int type) {
		//加入结果列表
		status.put(value, new DataStatus(title, value, type));
		//倒计数器减少
		mLatch.countDown();
	}
	
	/**
	 * Draws only when every type has reported, so a partial result after a timeout draws nothing.
	 * It iterates types, not status, so sections are added in priority order.
	 */
	private void dispatchUITasks() {
		if (status.size() == types.size()) {
			//开始执行UI绘制工作
			for (CourseResourceType type : types) {
				DataStatus ds = status.get(type.getValue());
				if (ds != null) {
					dispatchUITask(ds.getTitle(), ds.getValue(), ds.getType());
				}
			}
		}
	}
	
	/**
	 * Each section is posted as its own runnable, and runnables run in posting order, so the order
	 * of sections in resContainer follows types.
	 */
	private void dispatchUITask(final String title, final String value, final int type) {
		//分组完毕，需要在主线程里如实绘制展示
		((Activity)context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				hideLoading();
				
				long start = System.nanoTime();
				// 黑板手写暂不展示
				if (type == CourseResourceType.BLACKBOARD_HANDWRITING.getType()) {
					return;
				}
				// Votes and answer races are shown as summary rows in raceAndVote, not as list
				// sections.
				if (type == CourseResourceType.VOTES.getType() || type == CourseResourceType.ANSWER_RACE.getType()) {
					visible(type, value);
				}
				else if (type == CourseResourceType.PHYSICAL_PROJECTION.getType()) {
					drawExpandableGridView(title, value);
				}
				else {
					drawExpandableView(title, type, value);
				}
				long end = System.nanoTime();
				Log.d(value, "Drawing UI finished in " + (end - start) / 1000000.0f + "milliseconds");
			}
		});
	}
	
	/**
	 * Shows "joined / total" for the group. For example, isJoin values "1","0","1" format as "2"
	 * and "3".
	 */
	private void visible(int type, String value) {
		List<TeachingSnapshotRecord> sourceData = map.get(value);
		if (sourceData != null) {
			int total = sourceData.size();
			if (type == CourseResourceType.ANSWER_RACE.getType()) {
				int count = getJoinCount(sourceData);
				String content = String.format(getString(R.string.answer_race_overview), String.valueOf(count), String.valueOf(total));
				raceAndVote.setVisibility(View.VISIBLE);
				rlAnswerRace.setVisibility(View.VISIBLE);
				tvAnswerRace.setText(content);
			}
			else if (type == CourseResourceType.VOTES.getType()) {
				int count = getJoinCount(sourceData);
				String content = String.format(getString(R.string.votes_overview), String.valueOf(count), String.valueOf(total));
				raceAndVote.setVisibility(View.VISIBLE);
				rlVotes.setVisibility(View.VISIBLE);
				tvVotes.setText(content);
			}
			// The divider appears only when both summary types are present in this load, whichever
			// of them is drawn last.
			if (types.contains(CourseResourceType.ANSWER_RACE) && types.contains(CourseResourceType.VOTES)) {
				divider.setVisibility(View.VISIBLE);
			}
			else {
				divider.setVisibility(View.GONE);
			}
		}
	}
	
	private void drawExpandableGridView(String title, String value) {
		List<TeachingSnapshotRecord> sourceData = map.get(value);
		if (sourceData != null) {
			ExpandableRecyclerView view = new ExpandableRecyclerView(context);
			
			view.setTitle(title);
			view.setRightText(String.valueOf(sourceData.size()));
			view.setDefaultExpand(true);
			
			// The two lists are index-aligned: thumbnails (type6) are shown in the grid, and
			// originals (type0) are passed to the viewer.
			final ArrayList<String> fileIds = new ArrayList<String>(sourceData.size());
			final ArrayList<String> rawFileIds = new ArrayList<String>(sourceData.size());
			for (TeachingSnapshotRecord record : sourceData) {
				fileIds.add(record.getImages().getType6());//缩略图
				rawFileIds.add(record.getImages().getType0());//原图
			}
			
			int verticalSpacing = (int) ActivityUtil.dip2px(context, 8);
			view.getRecyclerView().setHasFixedSize(true);
			// A five-column grid with 8dp spacing, used both by the layout manager and by the item
			// decoration.
			view.getRecyclerView().setLayoutManager(new ProjectionsGridLayoutManager(context, 5, verticalSpacing));
			view.getRecyclerView().setItemAnimator(new DefaultItemAnimator());
			view.getRecyclerView().addItemDecoration(new EqualSpacingItemDecoration(verticalSpacing));
			
			final ProjectionsAdapter adapter = new ProjectionsAdapter(context, fileIds);
			adapter.setItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(View v, int position) {
					// The full-size viewer opens at the clicked file only after that thumbnail has
					// loaded or is cached in memory.
					if (adapter.loadComplete(position) || adapter.existsImageOnMemory(position)) {
						if (fileIds == null || fileIds.size() == 0) return;
						
						//大图显示
						Intent it = new Intent();
						Bundle bd = new Bundle();
						bd.putString("firstFileId", adapter.getItem(position));
						bd.putStringArrayList("fileIds", fileIds);
						bd.putStringArrayList("rawFileIds", rawFileIds);
						bd.putBoolean("fromCourseImage", true);
						it.putExtras(bd);
						it.setClass(context, DownloadImgActivity.class);
						context.startActivity(it);
					}
					else if (adapter.loadFail(position)) {
						//遍历Map找到需要加载的项，重新加载
						for (Map.Entry<Integer, String> entry : adapter.getLoadingStatus().entrySet()) {
							if (entry.getValue().equals("fail") && entry.getKey() != null) {
								adapter.notifyItemChanged(entry.getKey());
							}
						}
					}
				}
			});
			view.setAdapter(adapter);
			
			resContainer.addView(view);
		}
	}
	
	/**
	 * Builds a vertical list section. Only records whose content type is supported get an item.
	 * Exercises show a rate header instead of a count.
	 */
	private void drawExpandableView(String title, final int type, String value) {
		List<TeachingSnapshotRecord> sourceData = map.get(value);
		if (sourceData != null) {
			ExpandableVerticalView view = new ExpandableVerticalView(context);
			
			view.setTitle(title);
			view.setDefaultExpand(true);
			if (type == CourseResourceType.CLASS_EXERCISE.getType()) {
				view.setRightText(getString(R.string.rate_self_and_aver));
			}
			else {
				view.setRightText(String.valueOf(sourceData.size()));
			}
			
			// The first pass counts supported items so that the last one gets no divider. For
			// example, with 3 supported items, items 1 and 2 get dividers and item 3 does not.
			int supportedCount = 0;
			for (TeachingSnapshotRecord t : sourceData) {
				if (CategoryType.parse(t.getContentType()).isSupport()) {
					supportedCount++;
				}
			}

			int count = 0;
			for (final TeachingSnapshotRecord record : sourceData) {
				CategoryType categoryType = CategoryType.parse(record.getContentType());

				if (categoryType.isSupport()) {
					final CourseResItem item = new CourseResItem(context);
					
					// An icon value of -1 falls back to a per-type icon; types other than
					// exercises and web resources then get no icon set.
					if (categoryType.getIcon() == -1) {
						if (type == CourseResourceType.CLASS_EXERCISE.getType()) {
							item.setIcon(R.drawable.course_detail_icon_exercise);
						}
						else if (type == CourseResourceType.WEB_RESOURCES.getType()) {
							item.setIcon(R.drawable.course_detail_icon_web_default);
						}
					}
					else {
						item.setIcon(categoryType.getIcon());
					}
					
					// A non-empty content type is appended as a file extension to the displayed
					// name.
					if (record.getContentType() == null || record.getContentType().equals("")) {
						String resName = record.getResourceName();
						item.setResName(resName);
					}
					else {
						String resName = record.getResourceName() + "." + record.getContentType();
						item.setResName(resName);
					}
					if (type == CourseResourceType.CLASS_EXERCISE.getType()) {
						item.setExercisePerformanceWithJoinStatus(record.getSelfRate(), 
								record.getAvgRate(), record.getIsJoin().equals("1"));
					}
					
					count ++;
					if (count < supportedCount) {
						item.showChildDivider();
					}
						
					item.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							final Intent it = new Intent();
							// Web resources open their URL with ACTION_VIEW only when it is
							// non-empty; other types not listed below do nothing when clicked.
							if (type == CourseResourceType.WEB_RESOURCES.getType()) {
								if (record.getResourceUrl() != null && !record.getResourceUrl().isEmpty()) {
									it.setAction(Intent.ACTION_VIEW);
									it.setData(Uri.parse(record.getResourceUrl()));
									context.startActivity(it);
								}
							}
							else if (type == CourseResourceType.CLASS_EXERCISE.getType()) {
								it.setClass(context, CoursePracticeDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("childId", ((CourseResourceActivity)context).getChildId());
								bundle.putString("teachingSnapshotRecordId",record.getTeachingSnapshotRecordId());
								bundle.putString("fileName", record.getResourceName());
								bundle.putString("selfRate", record.getSelfRate());
								bundle.putString("avgRate", record.getAvgRate());
								bundle.putString("startTime", record.getStartTime());
								bundle.putString("endTime", record.getEndTime());
								bundle.putBoolean("isJoin", record.getIsJoin().equals("1"));
								it.putExtras(bundle);
								context.startActivity(it);
							}
							else if (type == CourseResourceType.TEACHING_COURSE_WARE.getType()) {
								it.setClass(context, FileExploreActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("childId", ((CourseResourceActivity)context).getChildId());
								bundle.putString("teachingSnapshotRecordId",record.getTeachingSnapshotRecordId());
								bundle.putString("fileName", record.getResourceName());
								it.putExtras(bundle);
								context.startActivity(it);
							}
						}
					});
					view.addItem(item);
				}
			}

			resContainer.addView(view);
		}
	}
	
	/**
	 * Counts the records whose isJoin is exactly "1".
	 */
	private int getJoinCount(List<TeachingSnapshotRecord> sourceData) {
		int count = 0;
		for (TeachingSnapshotRecord record : sourceData) {
			if (record.getIsJoin().equals("1")) {
				count ++;
			}
		}
		return count;
	}
	
	private String getString(int Rid) {
		return context.getResources().getString(Rid);
	}
	
	
	/**
	 * Immutable carrier that passes a group's title, key and type from a worker task to
	 * dispatchUITasks.
	 */
	static class DataStatus { 
		private String title;
		private String value;
		private int type;
		
		public DataStatus(String title, String value, int type) {
			this.title = title;
			this.value = value;
			this.type = type;
		}
		
		public String getTitle() {
			return title;
		}
		
		public String getValue() {
			return value;
		}
		
		public int getType() {
			return type;
		}
	}
	
	/**
	 * Holds the biz weakly, so queued messages do not keep it alive. Message what values are
	 * string resource ids, plus -1 for a server code carried in obj.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<CourseResourceBiz> mBiz;
		
		public MyHandler(CourseResourceBiz biz) {
			mBiz = new WeakReference<CourseResourceBiz>(biz);
		}


		@Override
		public void handleMessage(Message msg) {
			CourseResourceBiz biz = mBiz.get();
			if (biz == null) {
				return;
			}
			switch (msg.what) {
			case R.string.common_net_error:
				biz.showFailure();
				break;
				
			case R.string.course_res_data_null:
				biz.showDataNull();
				break;
				
			case R.string.load_fail_try_again:
				biz.showLoadFail();
				break;
				
			case -1:
				if (msg.obj != null) {
					String code = (String) msg.obj;
					biz.showError(code);
				}
				break;
				

			default:
				break;
			}
		}
		
	}
}
