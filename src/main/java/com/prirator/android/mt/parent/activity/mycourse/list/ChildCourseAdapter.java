/*
 * Shows a list of course rows for one child, grouping consecutive courses under a date header.
 * getView binds a recycled row through CourseViewHolder and then fills it in fixed steps: the time
 * range and date header, then the subject tag and course name, the six resource icons, the teacher
 * name and the divider. The header and the divider both depend on neighbouring items. So each
 * row's look comes from comparing its start time with the previous and next entries of
 * mCourseInfos, the list every method shares.
 */
package com.prirator.android.mt.parent.activity.mycourse.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.mycourse.CourseInfo;
import com.prirator.android.mt.parent.biz.mycourse.list.CourseHelper;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.prirator.android.mt.parent.view.ListTagTextView;

import java.util.ArrayList;
import java.util.List;

public class ChildCourseAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts as an empty list, so the one-argument constructor can be followed by addCourses
     * without a null check.
     */
    private List<CourseInfo> mCourseInfos = new ArrayList<>();

    public ChildCourseAdapter(Context mContext){
        this.mContext = mContext;
    }

    public ChildCourseAdapter(Context mContext, List<CourseInfo> courseInfos) {
        this.mContext = mContext;
        // The caller's list is kept as is, not copied. Later addCourses and clearAndAddCourse
        // calls change that same list, so it must accept additions and clears.
        this.mCourseInfos = courseInfos;
    }

    public void addCourses(List<CourseInfo> courseInfos) {
        mCourseInfos.addAll(courseInfos);
        // Makes the list view call getView again. Rows depend on their neighbours, so any insert
        // can move headers and dividers.
        notifyDataSetChanged();
    }

    public void clearAndAddCourse(List<CourseInfo> courseInfos) {
        mCourseInfos.clear();
        // Reuses addCourses, so one notifyDataSetChanged covers both the clear and the refill.
        addCourses(courseInfos);
    }
    public List<CourseInfo> getCourseDatas() {
        // Returns the live backing list, not a copy. Changing it without notifyDataSetChanged
        // leaves the list view out of step.
        return mCourseInfos;
    }

    /**
     * 初始化课程资源(精细话动等)
     *
     * @param holder
     */
    private void initCourseSource(CourseViewHolder holder, int position) {


        // Every icon is set to either VISIBLE or GONE, so a recycled row never keeps the
        // visibility left by the course it showed before.
        if (mCourseInfos.get(position).isJxhd()) {
            holder.mJxhdIv.setVisibility(View.VISIBLE);
        } else {
            holder.mJxhdIv.setVisibility(View.GONE);
        }
        if (mCourseInfos.get(position).isWlzy()) {
            holder.mWlzyIv.setVisibility(View.VISIBLE);
        } else {
            holder.mWlzyIv.setVisibility(View.GONE);
        }
        if (mCourseInfos.get(position).isPlcy()) {
            holder.mPlcyIv.setVisibility(View.VISIBLE);
        } else {
            holder.mPlcyIv.setVisibility(View.GONE);
        }
        if (mCourseInfos.get(position).isVote()) {
            holder.mVoteIv.setVisibility(View.VISIBLE);
        } else {
            holder.mVoteIv.setVisibility(View.GONE);
        }
        if (mCourseInfos.get(position).isFeud()) {
            holder.mFeudIv.setVisibility(View.VISIBLE);
        } else {
            holder.mFeudIv.setVisibility(View.GONE);
        }
        if (mCourseInfos.get(position).isSwty()) {
            holder.mSwtyTv.setVisibility(View.VISIBLE);
        } else {
            holder.mSwtyTv.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化课名
     *
     * @param holder
     * @param position
     */
    private void initCourseName(CourseViewHolder holder, int position) {
        CourseHelper.showStyle(mContext, mCourseInfos.get(position).getSubjectName(),
                holder.mSubNameTv);
        StringBuilder builder = new StringBuilder();
        // Only an exactly empty unit name is skipped. For unit "Unit 3" and course "Addition" the
        // text becomes "Unit 3 Addition".
        if (!"".equals(mCourseInfos.get(position).getUnitName())) {
            builder.append(mCourseInfos.get(position).getUnitName() + " ");
        }
        builder.append(mCourseInfos.get(position).getCourseName());
        holder.mCourseNameTV.setText(builder.toString());

    }

    private void initDateData(CourseViewHolder holder, int position) {
        // The row shows the start and end times joined by a hyphen, each formatted by
        // TimeHelper.getSpecificToMinute.
        holder.mTimeZoneTv.setText(TimeHelper.getSpecificToMinute(mCourseInfos.get(position)
                .getStartTime())
                                           + "-"
                                           + TimeHelper.getSpecificToMinute(mCourseInfos.get
                        (position).getEndTime
                                (
                                        )));
        // A header is shown for the first row and for each row whose start day differs from the
        // row before it. Only adjacent rows are compared, so a day gets a single header only when
        // its courses sit next to each other in the list.
        if (position == 0) {
            showCourseDate(holder, mCourseInfos.get(position).getStartTime(), position);
        } else if (TimeHelper.isDiffDay(mCourseInfos.get(position - 1).getStartTime(),
                mCourseInfos.get(position).getStartTime())) {
            //不是同一天课程
            showCourseDate(holder, mCourseInfos.get(position).getStartTime(), position);
        } else {
            // GONE rather than INVISIBLE, so same-day rows take no space for the header.
            holder.mDateRl.setVisibility(View.GONE);
        }

    }

    private void showCourseDate(CourseViewHolder holder, long startTime, int position) {
        holder.mDateRl.setVisibility(View.VISIBLE);
        holder.mDateTv.setText(TimeHelper.getListItemHeaderTimeShow(startTime));
    }


    @Override
    public int getCount() {
        return mCourseInfos.size();
    }

    @Override
    public CourseInfo getItem(int position) {
        return mCourseInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay attached to a course across inserts or
        // clears.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View mView = convertView;

        CourseViewHolder holder;
        // Views are looked up once per inflated row and cached in the tag; recycled rows reuse
        // that holder.
        if (convertView == null) {
            holder = new CourseViewHolder();

            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params without adding it to the parent.
            mView = LayoutInflater.from(mContext).inflate(R.layout.item_course, parent, false);
            holder.mDateTv = (TextView) mView.findViewById(R.id.date_tv);
            holder.mDateRl = (RelativeLayout) mView.findViewById(R.id.date_rl);
            holder.mSubNameTv = (ListTagTextView) mView.findViewById(R.id.subject_name_tv);
            holder.mCourseNameTV = (TextView) mView.findViewById(R.id.course_name_tv);
            holder.mTimeZoneTv = (TextView) mView.findViewById(R.id.time_zone_tv);
            holder.mTeacherNameTv = (TextView) mView.findViewById(R.id.teacher_name_tv);
            holder.mJxhdIv = (ImageView) mView.findViewById(R.id.jxhd_iv);
            holder.mWlzyIv = (ImageView) mView.findViewById(R.id.wlzy_iv);
            holder.mPlcyIv = (ImageView) mView.findViewById(R.id.plcy_iv);
            holder.mVoteIv = (ImageView) mView.findViewById(R.id.vote_iv);
            holder.mFeudIv = (ImageView) mView.findViewById(R.id.feud_iv);
            holder.mSwtyTv = (ImageView) mView.findViewById(R.id.swty_iv);
            holder.mDividerLineIv = (ImageView) mView.findViewById(R.id.divider_line_iv);
            holder.mCourseDetailLl = (LinearLayout) mView.findViewById(R.id.course_detail_ll);
            mView.setTag(holder);
        } else {
            holder = (CourseViewHolder) mView.getTag();
        }
        initDateData(holder, position);
        initCourseName(holder, position);
        initCourseSource(holder, position);
        holder.mTeacherNameTv.setText(mCourseInfos.get(position).getTeacherName());
        int next = position + 1;

        // The divider is hidden before a day change, where the next row starts with its own
        // header, and after the last row. For start days D1, D1, D2: position 0 shows it, position
        // 1 hides it because D2 follows, and position 2 hides it as the last row.
        if (next  < getCount() && TimeHelper.isDiffDay(getItem(position).getStartTime(), getItem(next).getStartTime())) {
            holder.mDividerLineIv.setVisibility(View.GONE);
        } else if (position == getCount() - 1) {
            holder.mDividerLineIv.setVisibility(View.GONE);
        } else {
            holder.mDividerLineIv.setVisibility(View.VISIBLE);
        }
        return mView;
    }

    class CourseViewHolder {
        public ListTagTextView mSubNameTv;
        public TextView mCourseNameTV;
        public TextView mTimeZoneTv;
        public TextView mTeacherNameTv;
        public TextView mDateTv;
        public RelativeLayout mDateRl;
        public ImageView mJxhdIv;
        public ImageView mWlzyIv;
        public ImageView mPlcyIv;
        public ImageView mVoteIv;
        public ImageView mFeudIv;
        public ImageView mSwtyTv;
        public ImageView mDividerLineIv;
        public LinearLayout mCourseDetailLl;
    }
}
