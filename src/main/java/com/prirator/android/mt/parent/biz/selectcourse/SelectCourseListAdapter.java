/*
 * Binds a list of course-choice records to RecyclerView rows, inflating one item layout per row.
 * Each bind first resets the status tag, check icon and row background. It then picks a tag style
 * and text, or the icon alone, from the record's numeric choice type, and fills a detail line from
 * the student name and the formatted end time. Row clicks go to a replaceable listener.
 * updateState rewrites the type on matching records in the shared list and redraws all rows, so
 * the change appears on the next bind.
 */
package com.prirator.android.mt.parent.biz.selectcourse;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.selectcourse.SelectCourse;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.prirator.android.mt.parent.view.ListTagTextView;

import java.util.Date;
import java.util.List;

/**
 * @description 选课列表适配器
 */
public class SelectCourseListAdapter extends
        RecyclerView.Adapter<SelectCourseListAdapter.ViewHolder> {
    /**
     * The constructor stores the caller's list reference, so records added to that list elsewhere
     * appear here after a notify call.
     */
    private List<SelectCourse>  mSelectCourses;
    private Context             mContext;
    /**
     * The listener starts as an empty implementation, so clicks before setOnItemClickListener is
     * called do nothing.
     */
    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
                                                         @Override
                                                         public void onItemClick(
                                                                 View view,
                                                                 int position,
                                                                 SelectCourse selectCourse) {
                                                         }
                                                     };

    /**
     * Looks up the row's child views once per inflated row, so later binds reuse them instead of
     * searching the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView           mCourseNameTv;
        public ListTagTextView    mCourseStateLttv;
        public TextView           mCourseDetailTv;
        public LinearLayout       mItemLl;
        public ImageView          mSelectStateIv;
        public RelativeLayout     mRootRl;

        public ViewHolder(View view) {
            super(view);
            mCourseNameTv = (TextView) view.findViewById(R.id.course_name_tv);
            mCourseStateLttv = (ListTagTextView) view
                    .findViewById(R.id.course_state_lttv);
            mCourseDetailTv = (TextView) view
                    .findViewById(R.id.course_detail_info_tv);
            mItemLl = (LinearLayout) view.findViewById(R.id.item_ll);
            mSelectStateIv = (ImageView) view
                    .findViewById(R.id.course_select_state_iv);
            mRootRl = (RelativeLayout) view.findViewById(R.id.root_rl);
        }
    }

    public SelectCourseListAdapter(List<SelectCourse> selectCourses,
            Context context) {
        mSelectCourses = selectCourses;
        mContext = context;
    }

    @Override
    public SelectCourseListAdapter.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // The parent is passed but attachToRoot is false, so the item's layout params resolve
        // against the parent while RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_select_course, parent, false);
        SelectCourseListAdapter.ViewHolder holder = new SelectCourseListAdapter.ViewHolder(
                view);
        return holder;
    }

    @Override
    public void onBindViewHolder(SelectCourseListAdapter.ViewHolder holder,
            final int position) {
        SelectCourse selectCourse = mSelectCourses.get(position);
        holder.mCourseNameTv.setText(selectCourse.getCourseChoiceName());

        // Resets to the defaults first, because rows are recycled: a row last bound as type 3 or 4
        // would otherwise keep its hidden tag, visible icon or task background.
        holder.mSelectStateIv.setVisibility(View.GONE);
        holder.mCourseStateLttv.setVisibility(View.VISIBLE);
        holder.mRootRl.setBackgroundDrawable(mContext.getResources()
                .getDrawable(R.drawable.selector_focus_item_background));
        // Types 1 and 2 only restyle and relabel the tag. Type 3 hides the tag, shows the check
        // icon and switches to the task background. Type 4 shows a gray tag on the task
        // background. Any other value keeps the reset defaults and does not set the tag's type or
        // text.
        switch (selectCourse.getCourseChoiceType()) {
        case 1:
            holder.mCourseStateLttv.setType(ListTagTextView.Type.ORANGE_FF9600);
            holder.mCourseStateLttv.setText(R.string.un_start);
            break;
        case 2:
            holder.mCourseStateLttv.setType(ListTagTextView.Type.GREEN_4CBD71);
            holder.mCourseStateLttv.setText(R.string.selecting_course);
            break;
        case 3:
            holder.mSelectStateIv.setVisibility(View.VISIBLE);
            holder.mCourseStateLttv.setVisibility(View.GONE);
            holder.mRootRl.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.selector_task_item_background));
            break;
        case 4:
            holder.mCourseStateLttv.setType(ListTagTextView.Type.GRAY_BCBBBB);
            holder.mCourseStateLttv.setText(R.string.selected_course);
            holder.mRootRl.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.selector_task_item_background));
            break;
        default:
            break;
        }

        // Fills the course_detail_info format resource with the student name and the end time,
        // which Date reads as milliseconds since the epoch.
        holder.mCourseDetailTv.setText(mContext.getString(
                R.string.course_detail_info, selectCourse.getStudentName(),
                TimeHelper.formatDate(
                        new Date(selectCourse.getEndTime()),
                        "yyyy年MM月dd日 HH:mm")));

        // A new listener is attached on every bind. It captures this bind's position and reads the
        // record from the list when the click happens.
        holder.mRootRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Reads the listener field at click time, so a listener set after binding still
                // receives clicks from rows that are already bound.
                mOnItemClickListener.onItemClick(view, position,
                        mSelectCourses.get(position));
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, SelectCourse selectCourse);
    }

    @Override
    public int getItemCount() {
        return mSelectCourses.size();
    }

    /**
     * 更新列表项状态
     */
    public void updateState(int state, String courseChoiceId, String studentId) {
        // A record matches only when both its student id and its choice id match, so one student's
        // change leaves other students' rows for the same choice alone. Every matching record is
        // updated, not just the first.
        if (GeneralUtils.isNotNullOrZeroSize(mSelectCourses)) {
            for (SelectCourse course : mSelectCourses) {
                if (course.getStudentId().equals(studentId)
                        && course.getCourseChoiceId().equals(courseChoiceId)) {
                    course.setCourseChoiceType(state);
                }
            }
        }
        // Runs even when the list is empty or nothing matched, and redraws every row.
        notifyDataSetChanged();
    }
}
