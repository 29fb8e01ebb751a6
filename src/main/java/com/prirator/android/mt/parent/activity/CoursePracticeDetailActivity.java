/*
 * Shows the practice results for one course file. It reads the child and record ids, file name,
 * rates and times from the intent, then asks CoursePracticeDetailBiz to fetch the items while a
 * loading view covers the detail layout. A success or failure event on the main thread then
 * switches the screen to the results or to a retry view. On success the biz's allList is copied
 * into all_items, and wrong_items is derived from it, holding the items answered wrong only when
 * the child took part. The summary texts are filled from these lists and the rate extras. Two tab
 * buttons swap the adapter between the full and wrong-only lists, and isShowAll records which one
 * is active.
 */
package com.prirator.android.mt.parent.activity;

import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.activity.mycourse.detail.CoursePracticeDetailAdapter;
import com.prirator.android.mt.parent.biz.CoursePracticeDetailBiz;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.mycourse.CourseResDetail;
import com.prirator.android.mt.parent.view.CustomView;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 课程内容对应的练习详情
 */
public class CoursePracticeDetailActivity extends AbstractBaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Logger logger;
	private RelativeLayout layout_course_detail;// 课程详情课件界面
	private LinearLayout layout_message;// 加载提示界面
	private LinearLayout ll_choose_test_show;// 筛选按钮布局
	private LinearLayout leftMenuBtn;// 返回按钮
	private TextView headerTitle;// 头部名称
	private TextView courseNameTv;// 课件名称
	private TextView ResultTimeTv;// 做题结果时间信息
	private TextView rightRateTv;// 做题正确率
	private TextView summary_diver;// 总结结果左边的线
	private TextView tv_all_diver;// 全部按钮下标记盒
	private TextView tv_wrong_diver;// 仅查看错题下标记盒

	private Button allBtn;// 查看全部按钮
	private Button onlyWrongBtn;// 查看仅看错题按钮
	private ListView courseTestLv;
	private View split_view;
	/*用于数据加载适配的adapter*/
	private CoursePracticeDetailAdapter adapter;
	/*所有测试题的数据*/
	private ArrayList<CourseResDetail> all_items;
	/*所有测试题中做错的选项*/
	private ArrayList<CourseResDetail> wrong_items;
	/**
	 * Whether the child took part, from the "isJoin" extra with a default of true. When false, no
	 * item counts as wrong, and the summary shows only the item count and a not-joined label.
	 */
	private boolean isJoin = true;
	/**
	 * Tracks which list the adapter holds; each successful load resets it to true, showing all
	 * items.
	 */
	private boolean isShowAll = true;
	private CoursePracticeDetailBiz courseBiz;
	private String childId;// 孩子的id
	private String teachingSnapshotRecordId;// teachingSnapshotRecordId
	private String fileName;// 课件名称
	private String avgRate;// 平均数
	private String selfRate;// 个人平均数
	private String startTime;
	private String endTime;

	@Override
	public void createInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_course_test);
		// Views come first because initDatas sets the adapter and title on them, and the intent
		// data comes next because the biz is built with childId and teachingSnapshotRecordId.
		initView();
		getIntentData();
		initDatas();
		initListener();
	}

	/**
	 * @描述: 初始化控件
	 */
	private void initView() {
		leftMenuBtn = (LinearLayout) findViewById(R.id.left_back);
		headerTitle = (TextView) findViewById(R.id.header_title);
		courseNameTv = (TextView) findViewById(R.id.course_test_name);
		ResultTimeTv = (TextView) findViewById(R.id.course_test_result_time);
		rightRateTv = (TextView) findViewById(R.id.course_test_right_rate);
		summary_diver = (TextView) findViewById(R.id.summary_diver);
		ll_choose_test_show = (LinearLayout) findViewById(R.id.ll_choose_test_show);
		split_view = findViewById(R.id.split_view);
		allBtn = (Button) findViewById(R.id.bt_choice_all);
		onlyWrongBtn = (Button) findViewById(R.id.bt_choice_wrong);
		tv_all_diver = (TextView) findViewById(R.id.diver_choice_all);
		tv_wrong_diver = (TextView) findViewById(R.id.diver_choice_wrong);
		courseTestLv = (ListView) findViewById(R.id.lv_course);
		layout_course_detail = (RelativeLayout) findViewById(R.id.rl_course_test_detail);
		layout_message = (LinearLayout) findViewById(R.id.layout_message);
	}

	/**
	 * @描述: 获取intent传递过来的数值
	 */
	private void getIntentData() {
		childId = getIntent().getStringExtra("childId");
		teachingSnapshotRecordId = getIntent().getStringExtra(
				"teachingSnapshotRecordId");
		fileName = getIntent().getStringExtra("fileName");
		avgRate = getIntent().getStringExtra("avgRate");
		selfRate = getIntent().getStringExtra("selfRate");
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		isJoin = getIntent().getBooleanExtra("isJoin", true);
	}

	/**
	 * @描述:初始化数据 创建数据结构
	 */
	private void initDatas() {
		all_items = new ArrayList<CourseResDetail>();
		wrong_items = new ArrayList<CourseResDetail>();
		logger = LoggerFactory
				.getLogger(CoursePracticeDetailActivity.class);
		courseBiz = new CoursePracticeDetailBiz(this, childId,
				teachingSnapshotRecordId);
		adapter = new CoursePracticeDetailAdapter(this);
		courseTestLv.setAdapter(adapter);
		headerTitle.setText(fileName);
		requestData();
	}

	/**
	 * @描述: 请求网络数据
	 */
	private void requestData() {
		// The loading view is shown before the request so the detail layout stays hidden until a
		// success or failure event arrives.
		showLoadingDataView();
		courseBiz.request();
	}

	/**
	 * 显示加载中界面
	 */
	private void showLoadingDataView() {
		layout_course_detail.setVisibility(View.GONE);
		layout_message.setVisibility(View.VISIBLE);
		// Clearing first keeps exactly one state view inside layout_message, the one added last.
		layout_message.removeAllViews();
		layout_message.addView(CustomView.addLoaddingView(this, layout_message));
	}

	/**
	 * 显示加载失败界面
	 */
	private void showLoadFailErrorView() {
		layout_course_detail.setVisibility(View.GONE);
		layout_message.setVisibility(View.VISIBLE);
		layout_message.removeAllViews();
		// Retry calls requestData again, which swaps the failure view back to the loading view
		// before the new request.
		layout_message.addView(CustomView.addWifiOffView(this, layout_message,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestData();
					}
				}));
	}

	/**
	 * 显示加载成功界面
	 */
	private void showLoadDataSuccessView() {
		layout_message.removeAllViews();
		layout_course_detail.setVisibility(View.VISIBLE);
		layout_message.setVisibility(View.GONE);
	}

	/**
	 * @描述: 设置监听事件
	 */
	private void initListener() {
		leftMenuBtn.setOnClickListener(this);
		allBtn.setOnClickListener(this);
		onlyWrongBtn.setOnClickListener(this);
		courseTestLv.setOnItemClickListener(this);
	}

	/* EventBus事件分发 */
	@Override
	public void onEventMainThread(Event event) {
		super.onEventMainThread(event);
		switch (event) {
		// Events are matched by enum constant; any other event is ignored here.
		case COURSE_TEST_DETAIL_SUCCESS:
			dealOnLineSuccessData();
			break;
		case COURSE_TEST_DETAIL_FALL:
			dealOnLineFailData();
			break;
		}
	}

	/**
	 * @描述: 网络请求成功后 加载相应数据
	 */
	private void dealOnLineSuccessData() {
		showLoadDataSuccessView();
		// With a null or empty result the success layout is shown, but lists, labels and adapter
		// keep whatever they already held.
		if (courseBiz.allList == null || courseBiz.allList.isEmpty()) {
			return;
		}
		// Clearing before refilling stops a retried load from duplicating items; both lists are
		// created in initDatas, so the null checks always pass.
		if (all_items != null && all_items.size() > 0) {
			all_items.clear();
		}
		if (wrong_items != null && wrong_items.size() > 0) {
			wrong_items.clear();
		}
		all_items.addAll(courseBiz.allList);
		for (CourseResDetail item : all_items) { // 添加错误的项目
			// An item is wrong only when its result is the string "0". The comparison is written
			// as a constant-first equals call, so a null result is never counted.
			if ("0".equals(item.getResult())) {
				if (isJoin) {
					wrong_items.add(item);
				}
			}
		}
		// all_items is non-empty at this point, so the filter bar appears only when at least one
		// item is wrong.
		if (all_items.size() == 0) {
			ll_choose_test_show.setVisibility(View.GONE);
		} else if (wrong_items.isEmpty()) {
			ll_choose_test_show.setVisibility(View.GONE);
		} else {
			ll_choose_test_show.setVisibility(View.VISIBLE);
		}
		courseNameTv.setText(fileName);
		isShowAll = true;// 设置为显示全部
		adapter.setDataList(all_items, isJoin);
		showDefaultBtn();
		if (isJoin) {
			if (all_items != null && all_items.size() > 0) {
				// Arguments are the correct count, the total and the duration from the biz; for
				// example, 10 items with 3 wrong give 7 and 10.
				String average_rage = String.format(
						getString(R.string.course_test_result),
						all_items.size() - wrong_items.size(),
						all_items.size(),
						courseBiz.testTimeLength(startTime, endTime));
				ResultTimeTv.setText(average_rage);
			} else {
				String average_rage = String.format(
						getString(R.string.course_test_result), 0, 0, 0);
				ResultTimeTv.setText(average_rage);
			}
			int av_rate = 0;
			// avgRate is treated as a fraction: "0.856" becomes 85.6, which the cast truncates to
			// 85 and shows as "85%". A null or empty value shows "0%", and a non-numeric one
			// throws NumberFormatException.
			if (!StringUtils.isEmpty(avgRate))
				av_rate = (int) (Double.parseDouble(avgRate) * 100);
			rightRateTv.setText(String.valueOf(av_rate) + "%");
			// The divider shows only at exactly 100%, or always when the child did not take part.
			if (String.valueOf(av_rate).equals("100")) {
				summary_diver.setVisibility(View.VISIBLE);
			} else {
				summary_diver.setVisibility(View.GONE);
			}
		} else {
			String text = String.format(
					getString(R.string.course_test_total_number),
					all_items.size());
			ResultTimeTv.setText(text);
			rightRateTv.setText(R.string.course_not_join);
			summary_diver.setVisibility(View.VISIBLE);
		}
		// The wrong-only button and its separator are hidden whenever there is no wrong item,
		// which is always so when isJoin is false.
		if (wrong_items.size() < 1) {
			split_view.setVisibility(View.GONE);
			onlyWrongBtn.setVisibility(View.GONE);
		} else {
			split_view.setVisibility(View.VISIBLE);
			onlyWrongBtn.setVisibility(View.VISIBLE);
		}
		courseTestLv.setVisibility(View.VISIBLE);

	}

	/**
	 * 设置默认选中按钮
	 */
	private void showDefaultBtn() {
		// Resets the tab styling to "all" without touching the adapter; dealOnLineSuccessData has
		// already given it all_items.
		isShowAll = true;
		allBtn.setTextColor(getResources().getColor(R.color.app_green_txt));
		final TextPaint tp_all = allBtn.getPaint();
		tp_all.setFakeBoldText(true);
		tv_all_diver.setBackgroundColor(getResources().getColor(
				R.color.app_green_txt));
		onlyWrongBtn
				.setTextColor(getResources().getColor(R.color.app_black_txt));
		onlyWrongBtn.getPaint().setFakeBoldText(false);
		tv_wrong_diver.setBackgroundColor(getResources().getColor(
				R.color.more_item_divider));
	}

	/**
	 * 显示全部选项情况
	 */
	private void showAlltest() {
		// Acts only when switching from the wrong-only tab, so tapping the active tab does
		// nothing.
		if (!isShowAll) {
			isShowAll = true;
			allBtn.setTextColor(getResources().getColor(R.color.app_green_txt));
			final TextPaint tp_all = allBtn.getPaint();
			tp_all.setFakeBoldText(true);
			tv_all_diver.setBackgroundColor(getResources().getColor(
					R.color.app_green_txt));
			onlyWrongBtn.setTextColor(getResources().getColor(
					R.color.app_black_txt));
			final TextPaint tp_wrong = onlyWrongBtn.getPaint();
			tp_wrong.setFakeBoldText(false);
			tv_wrong_diver.setBackgroundColor(getResources().getColor(
					R.color.more_item_divider));
			adapter.setDataList(all_items, isJoin);
			// Unlike a fresh load, this shows the filter bar whenever there are items, whether or
			// not any are wrong.
			if (all_items.size() == 0) {
				ll_choose_test_show.setVisibility(View.GONE);
			} else {
				ll_choose_test_show.setVisibility(View.VISIBLE);
			}
			if (all_items.size() != 0) {
				// Scrolls back to the top after the data swap, but only when the list has rows.
				courseTestLv.setSelection(0);
			}
		}
	}

	/**
	 * 显示只看错题情况
	 */
	private void showOnlyWrongText() {
		// Acts only when switching from the "all" tab; a repeated tap leaves the list and its
		// scroll position alone.
		if (isShowAll) {
			isShowAll = false;
			allBtn.setTextColor(getResources().getColor(R.color.app_black_txt));
			final TextPaint tp_all = allBtn.getPaint();
			tp_all.setFakeBoldText(false);
			tv_all_diver.setBackgroundColor(getResources().getColor(
					R.color.more_item_divider));
			onlyWrongBtn.setTextColor(getResources().getColor(
					R.color.app_green_txt));
			onlyWrongBtn.getPaint().setFakeBoldText(true);
			tv_wrong_diver.setBackgroundColor(getResources().getColor(
					R.color.app_green_txt));
			adapter.setDataList(wrong_items, isJoin);
			if (wrong_items.size() != 0) {
				courseTestLv.setSelection(0);
			}
		}
	}

	/*
	 * 列表项点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only rows that the adapter reports as failed react to clicks. getView is called again
		// with the clicked row view, and its return value is dropped, so any refresh has to land
		// on that passed view.
		if (adapter.isLoadingFailed(position)) { // 点击重新加载 
			adapter.getView(position, view, courseTestLv);
		}

	}

	/* 触发网络数据读取失败后处理的事件 */
	private void dealOnLineFailData() {
		showLoadFailErrorView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_choice_all:
			showAlltest();
			break;
		case R.id.bt_choice_wrong:
			showOnlyWrongText();
			break;
		case R.id.left_back:
			// The back button takes the same path as the hardware back key.
			onBackPressed();
			break;
		}
	}

	/**
	 * @描述: 关闭当前窗口
	 */
	@Override
	public void onBackPressed() {
		// The base class's back handling runs first, then finish() closes the screen.
		super.onBackPressed();
		finish();
	}

	/**
	 * @描述: 页面name
	 */
	@Override
	public String getName() {
		return getString(R.string.course_practice_detail);
	}

}
