/*
 * Backs a list of a child's courses. Courses are kept in display order, and getView builds or
 * reuses a row through CourseViewHolder, then fills it with initDateData, initCourseName and
 * initCourseSource. The date labels depend on the row before: day, weekday and month appear only
 * on the first row, or when a row's start time falls on a different day or month than the previous
 * row's, so the list is expected in start-time order. Data comes in through addCourses or
 * clearAndAddCourse, and both refresh the list. Binding each row also passes that course's end
 * time to CourseNewUpdateBiz.
 */
package com.prirator.android.mt.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.biz.CourseNewUpdateBiz;
import com.prirator.android.mt.parent.model.CourseInfo;
import com.prirator.android.mt.parent.util.CourseShowStyleUtil;
import com.prirator.android.mt.parent.util.CourseTimeUtil;
import com.prirator.android.mt.parent.util.TimeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 孩子课程列表适配器
 */
public class ChildCourseAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty and is the same instance that getCourseDatas returns, so changes made through
     * that reference change what the adapter reports.
     */
    private List<CourseInfo> mCourseInfos = new ArrayList<>();

    public ChildCourseAdapter(Context _context) {
        this.mContext = _context;
    }

    public void addCourses(List<CourseInfo> _datas) {
        // Appends after any existing courses, then refreshes the list once.
        mCourseInfos.addAll(_datas);
        this.notifyDataSetChanged();
    }

    /**
     * 清除已有课程数据并重新添加
     */
    public void clearAndAddCourse(List<CourseInfo> _datas) {
        // Clearing first turns the append into a replace, and the single notify inside addCourses
        // covers both steps.
        this.mCourseInfos.clear();
        this.addCourses(_datas);
    }

    public List<CourseInfo> getCourseDatas() {
        // Returns the live backing list, not a copy.
        return this.mCourseInfos;
    }

    /**
     * 初始化课程信息
     */
    private void initCourseSource(CourseViewHolder _viewHolder, int _position) {
        // Each of the six flags toggles its own icon, and both branches set visibility because a
        // reused row may still carry the previous course's state.
        if (mCourseInfos.get(_position).isJxhd()) {
            _viewHolder.mJxhdIv.setVisibility(View.VISIBLE);
        } else {
            _viewHolder.mJxhdIv.setVisibility(View.GONE);
        }
        if (mCourseInfos.get(_position).isWlzy()) {
            _viewHolder.mWlzyIv.setVisibility(View.VISIBLE);
        } else {
            _viewHolder.mWlzyIv.setVisibility(View.GONE);
        }
        if (mCourseInfos.get(_position).isPlcy()) {
            _viewHolder.mPlcyIv.setVisibility(View.VISIBLE);
        } else {
            _viewHolder.mPlcyIv.setVisibility(View.GONE);
        }
        if (mCourseInfos.get(_position).isVote()) {
            _viewHolder.mVoteIv.setVisibility(View.VISIBLE);
        } else {
            _viewHolder.mVoteIv.setVisibility(View.GONE);
        }
        if (mCourseInfos.get(_position).isFeud()) {
            _viewHolder.mFeudIv.setVisibility(View.VISIBLE);
        } else {
            _viewHolder.mFeudIv.setVisibility(View.GONE);
        }
        if (mCourseInfos.get(_position).isSwty()) {
            _viewHolder.mSwtyTv.setVisibility(View.VISIBLE);
        } else {
            _viewHolder.mSwtyTv.setVisibility(View.GONE);
        }
    }

    private void initCourseName(CourseViewHolder _viewHolder, int _position) {

        // Styling and text for the subject label are delegated to CourseShowStyleUtil.
        CourseShowStyleUtil.showStyle(this.mContext, mCourseInfos.get(_position).getSubjectName(), _viewHolder.mSubNameTv);
        StringBuilder builder = new StringBuilder();
        // An empty unit name is skipped so the text does not start with a space; for example, unit
        // "Unit 3" with course "Reading" gives "Unit 3 Reading", and an empty unit gives
        // "Reading".
        if (!"".equals(mCourseInfos.get(_position).getUnitName())) {
            builder.append(mCourseInfos.get(_position).getUnitName() + " ");
        }
        builder.append(mCourseInfos.get(_position).getCourseName());
        _viewHolder.mCourseNameTV.setText(builder.toString());
    }

    /**
     * 初始化课程时间
     */
    private void initDateData(CourseViewHolder _viewHolder, int _position) {
        // Shows the start and end time to the minute, joined with a hyphen.
        _viewHolder.mTimeZoneTv.setText(TimeHelper.getSpecificToMinute(this.mCourseInfos.get(_position).getStartTime()) + "-"
                + TimeHelper.getSpecificToMinute(this.mCourseInfos.get(_position).getEndTime()));
        // 时间分割显示
        if (_position == 0) {
            // The first row always opens a date group, because it has no previous row to compare
            // with.
            showCourseDate(_viewHolder, this.mCourseInfos.get(_position).getStartTime(), _position);
        } else { // 这个时间和上一个时间不一样时候 分割显示日期
            // Compares with the previous row's start time, so a new date label appears exactly
            // where the day changes in the sorted list.
            if (TimeHelper.isDiffDay(this.mCourseInfos.get(_position - 1).getStartTime(), this.mCourseInfos.get(_position).getStartTime())) {
                showCourseDate(_viewHolder, this.mCourseInfos.get(_position).getStartTime(), _position);
            } else {
                // All three labels are hidden explicitly because a reused row may still show a
                // header from an earlier position.
                _viewHolder.mMonthTv.setVisibility(View.GONE);
                _viewHolder.mWeekTv.setVisibility(View.GONE);
                _viewHolder.mDayTv.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 显示课程的时间
     * 
     * @param _time
     */
    private void showCourseDate(CourseViewHolder _viewHolder, long _time, int _position) {
        // The month label checks its own condition, while day and weekday are shown whenever this
        // method runs.
        showMonth(_viewHolder, _time, _position);
        showDay(_viewHolder, _time);
        showWeek(_viewHolder, _time);
    }

    /**
     * 显示课程的星期几
     * 
     * @param _time
     */
    private void showWeek(CourseViewHolder _viewHolder, long _time) {
        _viewHolder.mWeekTv.setVisibility(View.VISIBLE);
        _viewHolder.mWeekTv.setText(CourseTimeUtil.getDisplayDayOfWeek(_time));
    }

    /**
     * 显示课程的几号
     * 
     * @param _time
     */
    private void showDay(CourseViewHolder _viewHolder, long _time) {
        _viewHolder.mDayTv.setVisibility(View.VISIBLE);
        // Appending "" makes a String, so setText takes it as text and not as a resource id.
        _viewHolder.mDayTv.setText(TimeHelper.getDate(_time) + "");
    }

    /**
     * 显示课程的几月份
     * 
     * @param _time
     */
    private void showMonth(CourseViewHolder _viewHolder, long _time, int _position) {
        // The month is shown on the first row, or when the month differs from the previous row's.
        // For example, previous 31 March and this 1 April shows the month, while 5 March then 6
        // March shows the day and weekday but hides the month.
        if (_position == 0) {
            _viewHolder.mMonthTv.setVisibility(View.VISIBLE);
            _viewHolder.mMonthTv.setText(TimeHelper.getMonth(_time) + this.mContext.getString(R.string.month));
        } else {
            if (_position > 0) {
                if (TimeHelper.isDiffMonth(this.mCourseInfos.get(_position - 1).getStartTime(), _time)) {
                    _viewHolder.mMonthTv.setVisibility(View.VISIBLE);
                    _viewHolder.mMonthTv.setText(TimeHelper.getMonth(_time) + this.mContext.getString(R.string.month));
                } else {
                    _viewHolder.mMonthTv.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Counts every stored course, with no cap.
        return mCourseInfos.size();
    }

    @Override
    public CourseInfo getItem(int _position) {
        return mCourseInfos.get(_position);
    }

    @Override
    public long getItemId(int _position) {
        // Uses the position as the id.
        return _position;
    }

    @Override
    public View getView(int _position, View _convertView, ViewGroup _parent) {
        CourseViewHolder viewHolder = null;
        // Views are looked up only when a new row is inflated, then cached in the view's tag for
        // reuse.
        if (_convertView == null) {
            viewHolder = new CourseViewHolder();
            _convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_course, _parent, false);
            viewHolder.mDayTv = (TextView) _convertView.findViewById(R.id.day_tv);
            viewHolder.mMonthTv = (TextView) _convertView.findViewById(R.id.month_tv);
            viewHolder.mWeekTv = (TextView) _convertView.findViewById(R.id.week_tv);
            viewHolder.mSubNameTv = (TextView) _convertView.findViewById(R.id.subject_name_tv);
            viewHolder.mCourseNameTV = (TextView) _convertView.findViewById(R.id.course_name_tv);
            viewHolder.mTimeZoneTv = (TextView) _convertView.findViewById(R.id.time_zone_tv);
            viewHolder.mTeacherNameTv = (TextView) _convertView.findViewById(R.id.teacher_name_tv);

            viewHolder.mJxhdIv = (ImageView) _convertView.findViewById(R.id.jxhd_iv);
            viewHolder.mWlzyIv = (ImageView) _convertView.findViewById(R.id.wlzy_iv);
            viewHolder.mPlcyIv = (ImageView) _convertView.findViewById(R.id.plcy_iv);
            viewHolder.mVoteIv = (ImageView) _convertView.findViewById(R.id.vote_iv);
            viewHolder.mFeudIv = (ImageView) _convertView.findViewById(R.id.feud_iv);

            viewHolder.mSwtyTv = (ImageView) _convertView.findViewById(R.id.swty_iv);
            viewHolder.mLastLineIv = (ImageView) _convertView.findViewById(R.id.last_line_iv);
            viewHolder.mCourseDetailLl = (LinearLayout) _convertView.findViewById(R.id.course_detail_ll);

            _convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (CourseViewHolder) _convertView.getTag();
        }

        // Every row is refilled in full, so reused rows never keep the previous item's dates,
        // names or icons.
        initDateData(viewHolder, _position);
        initCourseName(viewHolder, _position);
        initCourseSource(viewHolder, _position);

        viewHolder.mTeacherNameTv.setText(this.mCourseInfos.get(_position).getTeacherName());

        // Runs on every bind with this row's end time, so scrolling calls it again for rows
        // already seen.
        CourseNewUpdateBiz.dealUpdateSignByTimeOnCourseDetailUrl(this.mContext, getItem(_position).getEndTime());
        // Only the final position shows the bottom line, and other rows hide it because rows are
        // reused.
        if (_position == getCount() - 1) {
            viewHolder.mLastLineIv.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.mLastLineIv.setVisibility(View.GONE);
        }
        return _convertView;
    }

    /**
     * Holds the row's child views so a reused row needs no further findViewById calls.
     */
    class CourseViewHolder {
        public TextView mDayTv, mMonthTv, mWeekTv;
        public TextView mSubNameTv, mCourseNameTV;

        public TextView mTimeZoneTv, mTeacherNameTv;

        public ImageView mJxhdIv, mWlzyIv, mPlcyIv, mVoteIv, mFeudIv;

        /**
         * Declared as an ImageView and bound to swty_iv.
         */
        public ImageView mSwtyTv;

        public ImageView mLastLineIv;

        public LinearLayout mCourseDetailLl;
    }

}
