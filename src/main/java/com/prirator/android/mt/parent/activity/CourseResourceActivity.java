/*
 * Shows the header of one scanned lesson, with subject, course, teacher, time, date and weekday
 * taken from intent extras, and asks CourseResourceBiz for its resources. setupView must run
 * before any request because it sets currentId and childId. The first request is made in onStart,
 * and hasInit keeps later starts from repeating it. A REQUEST_ALL_COURSE_RES_AGAIN event triggers
 * a fresh request at any time.
 */
package com.prirator.android.mt.parent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.biz.CourseResourceBiz;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.util.CourseShowStyleUtil;
import com.prirator.android.mt.parent.util.CourseTimeUtil;

/***
 * 课程资源界面
 */
public class CourseResourceActivity extends AbstractBaseActivity {
	private String childId;
	private CourseResourceBiz mBiz;
	/**
	 * Set after the first request so that returning to the screen, which calls onStart again, does
	 * not refetch.
	 */
	private boolean hasInit = false;
	/**
	 * Id sent with each request, read from the "teachingSnapshotId" extra.
	 */
	private String currentId;

	@Override
	public void createInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_scan_course_resource);
		mBiz = new CourseResourceBiz(this);
		setupView();
		setupBack();
	}

	private void setupBack() {
		LinearLayout back = (LinearLayout) findViewById(R.id.ll_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Closes directly, bypassing any back handling in the base class.
		finish();
	}

	private void setupView() {
		TextView tvTitle = findTv(R.id.tv_title);
		tvTitle.setText(getResources().getText(R.string.scan_course));
		TextView tvSubject = findTv(R.id.tv_subject_name);
		TextView tvCourse = findTv(R.id.tv_course_name);
		TextView tvTeacher = findTv(R.id.tv_teacher_name);

		TextView tvTime = findTv(R.id.tv_subject_time);
		TextView tvDate = findTv(R.id.tv_date);
		TextView tvDay = findTv(R.id.tv_day);

		Bundle data = getIntent().getExtras();
		currentId = data.getString("teachingSnapshotId");
		childId = data.getString("childId");

		CourseShowStyleUtil.showStyle(this, data.getString("subjectName"),
				tvSubject);
		tvCourse.setText(data.getString("courseName"));
		tvTeacher.setText(data.getString("teacherName"));
		// getLong yields 0 for a missing key, so both times fall back to 0 when the extras lack
		// them.
		long startTime = data.getLong("startTime");
		long endTime = data.getLong("endTime");
		tvTime.setText(CourseTimeUtil.getDisplayTime(startTime, endTime));
		tvDate.setText(CourseTimeUtil.getDisplayDayOfMonth(startTime));
		tvDay.setText(CourseTimeUtil.getDisplayDayOfWeek(startTime));

	}

	/**
	 * Returns null until setupView has read the extras.
	 */
	public String getChildId() {
		return childId;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!hasInit) {
			requestData();
			hasInit = true;
		}
	}

	@Override
	public void onEventMainThread(Event event) {
		switch (event) {
		case REQUEST_ALL_COURSE_RES_AGAIN:
			requestData();
			break;

		default:
			break;
		}
	};

	private void requestData() {
		mBiz.requestGetRes(currentId, childId);
	}

	/**
	 * Casts without checking, so an id that names a non-TextView view throws ClassCastException.
	 */
	private TextView findTv(int RID) {
		return (TextView) findViewById(RID);
	}

	/**
	 * @描述: 页面name
	 */
	@Override
	public String getName() {
		return getResources().getString(R.string.course_resource);
	}

}
