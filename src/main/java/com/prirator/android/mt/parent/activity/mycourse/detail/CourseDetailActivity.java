/*
 * Shows one course's detail screen: refreshData reads the course fields from the launching
 * intent's extras, fills the header views, clears notifications and asks CourseDetailPresenter to
 * fetch the course's resources. The presenter answers through the ICourseDetailView methods.
 * beginLoading, showFailedView, showEmptyView and loadingComplete drive the shared mLoadView,
 * notifyShow fills the answer-race and vote summary row, and drawProjectionView and
 * drawExpandableView each append one expandable section to resContainer. Taps on resource rows
 * come back to onClick, which reads the row's section type from its tag and opens a detail page, a
 * file preview or the web URL. refreshData and doRefresh both use presenter, which initData
 * creates.
 */
package com.prirator.android.mt.parent.activity.mycourse.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.annex.PreviewFileActivity;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.myalbum.NetPhotoBrowserActivity;
import com.prirator.android.mt.parent.bean.mycourse.TeachingSnapshotRecord;
import com.prirator.android.mt.parent.biz.mycourse.detail.CourseDetailPresenter;
import com.prirator.android.mt.parent.biz.mycourse.detail.ICourseDetailView;
import com.prirator.android.mt.parent.biz.mycourse.list.CourseHelper;
import com.prirator.android.mt.parent.bridge.notification.NotificationManager;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.constant.CourseResourceType;
import com.prirator.android.mt.parent.constant.FileType;
import com.prirator.android.mt.parent.util.DensityUtil;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.prirator.android.mt.parent.view.ListTagTextView;
import com.prirator.android.mt.parent.view.MyGridView;
import com.prirator.android.mt.parent.view.course.CourseResItem;
import com.prirator.android.mt.parent.view.expandable.ExpandableVerticalView;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情。注：目前处理方式是先把资源获取下来全部显示出来。
 */
public class CourseDetailActivity extends BaseActivity<CourseDetailPresenter> implements View.OnClickListener, ICourseDetailView, SFLoadingView.LoadingRefreshListener {

    private ListTagTextView tvSubject;
    private TextView tvCourse;
    private TextView tvTeacher;
    private TextView tvTime;
    private TextView tvDayOfMonth;
    private TextView tvDayOfWeek;
    private LinearLayout raceAndVote;
    private RelativeLayout rlAnswerRace;
    private TextView tvAnswerRace;
    private RelativeLayout rlVotes;
    private TextView tvVotes;
    private LinearLayout resContainer;
    private View vDivider;

    /**
     * Binds the header and summary views once; the casts rely on the layout declaring these ids
     * with these view types.
     */
    @Override
    public void initViews(Context mContext, View rootView, Bundle savedInstanceState) {
        tvSubject = (ListTagTextView) findViewById(R.id.tv_subject_name);
        tvCourse = findTv(R.id.tv_course_name);
        tvTeacher = findTv(R.id.tv_teacher_name);
        tvTime = findTv(R.id.tv_subject_time);
        tvDayOfMonth = findTv(R.id.tv_date);
        tvDayOfWeek = findTv(R.id.tv_day);

        raceAndVote = (LinearLayout) findViewById(R.id.race_and_vote);
        rlAnswerRace = (RelativeLayout) findViewById(R.id.rl_answer_race);
        tvAnswerRace = (TextView) findViewById(R.id.tv_answer_race);
        rlVotes = (RelativeLayout) findViewById(R.id.rl_votes);
        tvVotes = (TextView) findViewById(R.id.tv_votes);
        vDivider = findViewById(R.id.answer_votes_divider);
        resContainer = (LinearLayout) findViewById(R.id.res_container);
    }

    private TextView findTv(int textViewId) {
        return (TextView) findViewById(textViewId);
    }

    /**
     * A retry on the loading view calls doRefresh, which refetches only the resources and leaves
     * the header as it is.
     */
    @Override
    public void initListeners() {
        mLoadView.setRefreshListener(this);
    }

    /**
     * The presenter is created and attached before refreshData, because refreshData calls
     * presenter.init and getCourseResources, and their results come back through this view.
     */
    @Override
    public void initData() {
        mHeader.setActionTitle(getName());

        presenter = new CourseDetailPresenter();
        presenter.attachView(this);
        refreshData(getIntent().getExtras());
    }

    /**
     * Runs when a new intent reaches the activity while it is already running; setIntent makes
     * later getIntent calls see the new extras, and refreshData redraws the screen for the new
     * course.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        refreshData(intent.getExtras());
    }

    /**
     * A null bundle leaves the screen unchanged and starts no request.
     */
    private void refreshData(Bundle bundle) {
        if (bundle == null)
            return;

        String teachingSnapshotId = bundle.getString("teachingSnapshotId");
        String childId = bundle.getString("childId");
        // Opened from a notification, every notification is cancelled; otherwise only the one
        // whose id equals teachingSnapshotId.hashCode() is removed.
        if (bundle.getBoolean("isFromNotification", false)) {
            NotificationManager.getInstance(this).cancelAllNotifications();// 若是通知过来,消息栏的所有消息就都清除，当然可以只把当前课程的消息清除
        } else {
            NotificationManager.getInstance(this).cancelNotificaitonById(teachingSnapshotId.hashCode());// 若是自己点进来，消息栏则清除当前课程的消息
        }

        // The draw methods only append sections, so the old sections are removed and the summary
        // row hidden first; otherwise a second intent would stack the previous course's resources
        // under the new ones.
        resContainer.removeAllViews();
        raceAndVote.setVisibility(View.GONE);
        rlAnswerRace.setVisibility(View.GONE);
        rlVotes.setVisibility(View.GONE);
        // init must come first so that the resource request uses the new snapshot and child ids.
        presenter.init(teachingSnapshotId, childId);
        presenter.getCourseResources();

        // 课程信息
        String subjectName = bundle.getString("subjectName");
        CourseHelper.showStyle(this, subjectName, tvSubject);

        tvCourse.setText(bundle.getString("courseName"));
        tvTeacher.setText(bundle.getString("teacherName"));

        // getLong returns 0 for a missing key, so both times then fall back to zero.
        long startTime = bundle.getLong("startTime");
        long endTime = bundle.getLong("endTime");

        String timeRange = TimeHelper.getSpecificToMinute(startTime) + "-" + TimeHelper.getSpecificToMinute(endTime);
        tvTime.setText(timeRange);
        tvDayOfMonth.setText(TimeHelper.getDayOfMonth(startTime));
        String day;
        // When the start time falls on the current day, the "today" string replaces the weekday
        // name.
        if (TimeHelper.isToday(startTime)) {
            day = getString(R.string.today);
        } else {
            day = TimeHelper.getDisplayDayOfWeek(startTime, TimeHelper.ArrayType.WEEK_DAY_IDS);
        }
        tvDayOfWeek.setText(day);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_detail;
    }

    @Override
    public String getName() {
        return getString(R.string.scan_course);
    }

    /**
     * Refetches with the ids set by the last presenter.init call.
     */
    @Override
    public void doRefresh() {
        presenter.getCourseResources();
    }

    @Override
    public void beginLoading() {
        mLoadView.showLoading();
    }

    @Override
    public void showFailedView(String msg) {
        mLoadView.showErr(msg);
    }

    @Override
    public void loadingComplete() {
        mLoadView.setGone();
    }

    @Override
    public void showEmptyView() {
        mLoadView.showEmpty(R.string.course_res_data_null);
    }

    /**
     * Fills the race or vote summary with its total and again counts and reveals the shared row;
     * the divider is shown or hidden on every call, so the isShow of the latest call decides it.
     * Types other than ANSWER_RACE and VOTES change only the divider.
     */
    @Override
    public void notifyShow(CourseResourceType type, int total, int again, boolean isShow) {
        if (type == CourseResourceType.ANSWER_RACE) {
            String t = String.format(getString(R.string.answer_race_overview), String.valueOf(total), String.valueOf(again));
            raceAndVote.setVisibility(View.VISIBLE);
            rlAnswerRace.setVisibility(View.VISIBLE);
            tvAnswerRace.setText(t);
        } else if (type == CourseResourceType.VOTES) {
            String t = String.format(getString(R.string.votes_overview), String.valueOf(total), String.valueOf(again));
            raceAndVote.setVisibility(View.VISIBLE);
            rlVotes.setVisibility(View.VISIBLE);
            tvVotes.setText(t);
        }

        if (isShow) {
            vDivider.setVisibility(View.VISIBLE);
        } else {
            vDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a section holding a five-column thumbnail grid of the records; for PHYSICAL_PROJECTION
     * the right side of the section header is hidden.
     */
    @Override
    public void drawProjectionView(CourseResourceType type, String name, final List<TeachingSnapshotRecord> data) {
        ExpandableVerticalView expandableView = new ExpandableVerticalView(this);
        expandableView.setTitle(name);
        if (type == CourseResourceType.PHYSICAL_PROJECTION) {
            expandableView.setRightGone();
        }

        // fileIds和sourceData匹配，以方便加载网络大图。
        final ArrayList<String> fileIds = new ArrayList<>();
        final ArrayList<String> originalFileIds = new ArrayList<>();
        for (TeachingSnapshotRecord t : data) {
            fileIds.add(t.getImages().getType6());
            originalFileIds.add(t.getImages().getType0());
        }

        MyGridView innerGridView = new MyGridView(this);
        // 调整位置
        LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        itemLp.gravity = Gravity.CENTER_HORIZONTAL;
        // Margins and spacing are given in dp and converted to pixels for the current screen
        // density.
        itemLp.leftMargin = DensityUtil.dip2px(15);
        itemLp.rightMargin = DensityUtil.dip2px(15);
        itemLp.topMargin = DensityUtil.dip2px(8);
        itemLp.bottomMargin = DensityUtil.dip2px(8);
        innerGridView.setLayoutParams(itemLp);
        innerGridView.setAdapter(new ProjectionGridAdapter(this, data, mGlideManager));
        innerGridView.setNumColumns(5);
        innerGridView.setVerticalSpacing(DensityUtil.dip2px(8));
        // A fully transparent selector drawable removes the pressed highlight on grid cells.
        innerGridView.setSelector(new ColorDrawable(0));
        innerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The tapped record's getType6 id marks which image to open, and both full id
                // lists go along so the browser can move between all images of this section.
                String current = data.get(position).getImages().getType6();
                bundle.putString(Constants.NET_PHOTO_CURRENT_FILE_KEY, current);
                bundle.putStringArrayList(Constants.NET_PHOTO_FILES_KEY, fileIds);
                bundle.putStringArrayList(Constants.NET_ORIGINAL_PHOTO_FILES_KEY, originalFileIds);
                bundle.putInt(Constants.NET_PHOTO_SOURCE, 2);
                bundle.putInt(Constants.NET_PHOTO_SHOW_TYPE, 1);
                intent.putExtras(bundle);
                intent.setClass(CourseDetailActivity.this, NetPhotoBrowserActivity.class);
                startActivity(intent);
            }
        });

        expandableView.addItem(innerGridView);
        resContainer.addView(expandableView);
    }

    /**
     * Adds a section, expanded by default, with one CourseResItem row per record whose content
     * type FileType.parse reports as supported; other records are skipped.
     */
    @Override
    public void drawExpandableView(CourseResourceType type, String name, List<TeachingSnapshotRecord> data) {
        ExpandableVerticalView expandableView = new ExpandableVerticalView(this);
        expandableView.setTitle(name);
        expandableView.setDefaultExpand(true);

        // The first pass only counts supported records so the second pass can tell which row is
        // last. Example: four records with one unsupported gives supportedCount 3, so rows 1 and 2
        // get a divider and row 3 does not.
        int supportedCount = 0;
        for (TeachingSnapshotRecord t : data) {
            if (FileType.parse(t.getContentType()).isSupport()) {
                supportedCount++;
            }
        }

        int len = 0;
        for (TeachingSnapshotRecord t : data) {
            FileType fileType = FileType.parse(t.getContentType());
            if (!fileType.isSupport()) {
                continue;
            }

            CourseResItem item = new CourseResItem(this);
            int iconResId = fileType.getIcon();
            // An icon id of -1 means FileType has no icon for the type; only exercise and web
            // sections get a fallback here, so other sections keep whatever CourseResItem shows by
            // default.
            if (iconResId == -1) {
                // 如果不认识此类型文件，给个默认icon
                if (type == CourseResourceType.CLASS_EXERCISE) {
                    item.setIcon(R.drawable.course_detail_icon_exercise);
                } else if (type == CourseResourceType.WEB_RESOURCES) {
                    item.setIcon(R.drawable.course_detail_icon_web_default);
                }
            } else {
                item.setIcon(iconResId);
            }

            // The content type is appended as an extension, so name "Lesson1" with type "pdf"
            // shows "Lesson1.pdf"; a null or empty type shows the bare name.
            if (t.getContentType() != null && !t.getContentType().equals(""))
                item.setResName(t.getResourceName() + "." + t.getContentType());
            else
                item.setResName(t.getResourceName());

            // Exercise rows also show the child's rate, the average rate, whether the child joined
            // ("1") and the question type.
            if (type == CourseResourceType.CLASS_EXERCISE) {
            	item.setExercisePerformanceWithJoinStatus(t.getSelfRate(), t.getAvgRate(), t.getIsJoin().equals("1"), t.getIsQuestion());
            }

            len++;
            // len counts displayed items only, and it is compared with the number of supported
            // records, which excludes skipped records.
            if (len < supportedCount) {
                item.showChildDivider();
            }

            // set item data
            item.setData(t);
            // The section type stored as the tag is what onClick switches on, and the record set
            // by setData is what it reads back.
            item.setTag(type);
            item.setOnClickListener(this);
            expandableView.addItem(item);
        }

        // Exercise sections label the header's right side with the self and average rate caption;
        // every other section shows the number of rows actually added.
        if (type == CourseResourceType.CLASS_EXERCISE) {
            expandableView.setRightText(getString(R.string.rate_self_and_aver));
        } else {
            expandableView.setRightText(String.valueOf(len));
        }

        resContainer.addView(expandableView);
    }

    /**
     * Views without a type tag are ignored; a tagged view is cast to CourseResItem, which holds
     * for the rows added in drawExpandableView.
     */
    @Override
    public void onClick(View v) {
        CourseResourceType type = (CourseResourceType) v.getTag();
        if (type == null)
            return;

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        TeachingSnapshotRecord data = ((CourseResItem)v).getData();
        switch (type) {
            case CLASS_EXERCISE:
                // Exercise rows pass the record's fields one by one, including the start and end
                // times, as strings.
                intent.setClass(this, CourseResDetailActivity.class);

                // 子女id，查询课程评分用
                bundle.putString("childId", presenter.getChildId());
                // 资源id
                bundle.putString("teachingSnapshotRecordId", data.getTeachingSnapshotRecordId());
                bundle.putString("fileName", data.getResourceName());
                bundle.putString("selfRate", data.getSelfRate());
                bundle.putString("avgRate", data.getAvgRate());

                // 课程的开始时间和结束时间，查询课程评分用
                bundle.putString("startTime", data.getStartTime());
                bundle.putString("endTime", data.getEndTime());

                //是否参与练习
                bundle.putBoolean("isJoin", data.getIsJoin().equals("1"));
                //题目类型
                bundle.putInt("isQuestion", data.getIsQuestion());

                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // Courseware without a preview URL opens the detail page with the whole record
            // serialized in the bundle; with one it opens the file preview. Both get the file
            // name.
            case TEACHING_COURSE_WARE:
                if (GeneralUtils.isNullOrEmpty(data.getPreviewUrl())) {
                    // 点击[课件]项，若预览地址为空，则跳详情页

                    intent.setClass(this, CourseResDetailActivity.class);
                    // 子女id，查询课程评分用
                    bundle.putString("childId", presenter.getChildId());
                    bundle.putSerializable("course_res_data", data);
                } else {
                    intent.setClass(this, PreviewFileActivity.class);
                    bundle.putString("previewUrl", data.getPreviewUrl());
                }
                bundle.putString("fileName", data.getResourceName());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case WEB_RESOURCES:
                // An item without a non-empty URL opens nothing.
                if (data.getResourceUrl() == null || data.getResourceUrl().isEmpty()) {
                    break;
                }
                // The URL goes out as an ACTION_VIEW intent, so whichever installed app handles
                // that URI opens it.
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(data.getResourceUrl()));
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
