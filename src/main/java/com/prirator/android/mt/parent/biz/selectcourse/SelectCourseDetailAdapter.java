/*
 * Binds each SelectCourseDetail to an expandable list row with a select checkbox and a rebuilt
 * block of detail lines: places taken, teacher, date range, each time slot and room, and the
 * description. Selection state lives on the detail objects. The checkbox and header listeners flip
 * isSelected, adjust choiceStudentNum by one and call notifyDataSetChanged, so every row runs
 * calcIsCanChoose again. That check combines conflict groups from the rule lists, per-course
 * capacity, and an overall limit on how many courses may be chosen.
 */
package com.prirator.android.mt.parent.biz.selectcourse;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.selectcourse.SelectCourseDetail;
import com.prirator.android.mt.parent.bean.selectcourse.SelectCourseRule;
import com.prirator.android.mt.parent.util.TimeHelper;

import java.util.List;

/**
 * Purpose: 课程详情适配
 */

public class SelectCourseDetailAdapter extends BaseAdapter {

    /**
     * Each inner list is a group of courses where choosing one blocks the rest of the group (see
     * isInAndOtherChoose).
     */
    private List<List<SelectCourseRule>> mSelectCourseRuless;
    private Context mContext;
    private List<SelectCourseDetail> mSelectCourseDetails;
    /**
     * When false, every checkbox is disabled whatever the rules say.
     */
    private boolean isCanOperate = false;
    /**
     * The maximum number of rows that may be selected at once.
     */
    private int limit;

    public SelectCourseDetailAdapter(Context context, List<List<SelectCourseRule>> ruleList, List<SelectCourseDetail> details, boolean isCanOperate, int limit) {
        mSelectCourseRuless = ruleList;
        mSelectCourseDetails = details;
        mContext = context;
        this.isCanOperate = isCanOperate;
        this.limit = limit;
    }


    @Override
    public int getCount() {
        // The detail list must be non-null, because size() is called on it directly.
        return mSelectCourseDetails.size();
    }

    @Override
    public SelectCourseDetail getItem(int position) {
        return mSelectCourseDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled. The holder is created once per inflated view and read back from its
        // tag afterwards.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_course_detail, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initData(holder, getItem(position));
        return convertView;
    }

    /**
     * Returns the list the adapter was given, carrying the selection flags changed by the row
     * listeners.
     */
    public List<SelectCourseDetail> getSelectCourseDetails() {
        return mSelectCourseDetails;
    }

    private void initData(ViewHolder holder, final SelectCourseDetail item) {
        // Listeners are cleared before setChecked. Otherwise, on a recycled view, setChecked would
        // fire the previous row's listener and miscount that item.
        holder.mCourseHeaderRl.setOnClickListener(null);
        holder.mSelectCb.setOnCheckedChangeListener(null);

        // Expansion is stored on the item, so it survives recycling; the arrow toggles it and
        // forces a rebind.
        holder.mDetailLl.setVisibility(item.isExpand() ? View.VISIBLE : View.GONE);
        holder.mShowDetailArrowIv.setImageResource(item.isExpand() ? R.drawable.login_bt_moreaccount_close_normal : R.drawable.login_bt_moreaccount_open_normal);
        holder.mCourseNameTv.setText(item.getCourseName());
        holder.mSelectCb.setOnCheckedChangeListener(null);
        holder.mSelectCb.setChecked(item.isSelected());
        holder.mShowDetailArrowIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setExpand(!item.isExpand());
                notifyDataSetChanged();
            }
        });

        if (isCanOperate && calcIsCanChoose(item)) {
            holder.mSelectCb.setEnabled(calcIsCanChoose(item));
            // Each check or uncheck moves choiceStudentNum by one, so the "taken/total" line
            // updates locally before any commit.
            holder.mSelectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setSelected(isChecked);
                    if (isChecked) {
                        item.setChoiceStudentNum(item.getChoiceStudentNum() + 1);
                    } else {
                        item.setChoiceStudentNum(item.getChoiceStudentNum() - 1);
                    }
                    notifyDataSetChanged();
                }
            });

            // A header tap toggles selection like the checkbox. There is no double count, because
            // the rebind clears the checkbox listener before calling setChecked.
            holder.mCourseHeaderRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setSelected(!item.isSelected());
                    if (item.isSelected()) {
                        item.setChoiceStudentNum(item.getChoiceStudentNum() + 1);
                    } else {
                        item.setChoiceStudentNum(item.getChoiceStudentNum() - 1);
                    }
                    notifyDataSetChanged();
                }
            });
        } else {
            // The header listener stays null from the top of this method, so header taps do
            // nothing here; the arrow still expands.
            holder.mSelectCb.setEnabled(false);
        }

        // The detail block is rebuilt on every bind, so a recycled row would otherwise keep piling
        // up old lines.
        holder.mCourseDetailInfoLl.removeAllViews();

        // select per num
        TextView tv = new TextView(mContext);
        // Shows chosen over capacity, for example "12/30".
        tv.setText(mContext.getString(R.string.select_per_num, item.getChoiceStudentNum() + "/" + item.getUserNum()));
        setStyle(tv);
        holder.mCourseDetailInfoLl.addView(tv);

        // teacher
        tv = new TextView(mContext);
        tv.setText(mContext.getString(R.string.select_course_teacher, item.getTeacherName()));
        setStyle(tv);
        holder.mCourseDetailInfoLl.addView(tv);

        // date
        tv = new TextView(mContext);
        tv.setText(mContext.getString(R.string.select_course_date, TimeHelper.getFormatTime(item.getStartTime(), "yyyy-MM-dd") + "  ~  " + TimeHelper.getFormatTime(item.getEndTime(), "yyyy-MM-dd")));
        setStyle(tv);
        holder.mCourseDetailInfoLl.addView(tv);

        //course time and address
        if (GeneralUtils.isNotNullOrZeroSize(item.getCourseTimeAddressList())) {
            // Each time slot adds two lines numbered from 1: weekday text with HH:mm start and
            // end, then the room.
            for (int index = 0; index < item.getCourseTimeAddressList().size(); index++) {
                tv = new TextView(mContext);
                tv.setText(mContext.getString(R.string.select_course_time, index + 1, item.getCourseTimeAddressList().get(index).getReplayValue() + " " + TimeHelper.getFormatTime(item.getCourseTimeAddressList().get(index).getStartTime(), "HH:mm") + "-" + TimeHelper.getFormatTime(item.getCourseTimeAddressList().get(index).getEndTime(), "HH:mm")));
                setStyle(tv);
                holder.mCourseDetailInfoLl.addView(tv);

                tv = new TextView(mContext);
                tv.setText(mContext.getString(R.string.select_course_add, index + 1, item.getCourseTimeAddressList().get(index).getRoomName()));
                setStyle(tv);
                holder.mCourseDetailInfoLl.addView(tv);
            }
        }

        //course desc
        if (!TextUtils.isEmpty(item.getCourseDesc())) {
            tv = new TextView(mContext);
            tv.setText(mContext.getString(R.string.select_course_desc, item.getCourseDesc()));
            setStyle(tv);
            // Comes after setStyle so the description may wrap, while the other lines stay
            // single-line.
            tv.setSingleLine(false);
            holder.mCourseDetailInfoLl.addView(tv);
        }

    }

    /**
     * Example with limit 2 where two other courses are already selected: an unselected item
     * returns false, while a selected one returns true so it can still be unchecked.
     */
    private boolean calcIsCanChoose(SelectCourseDetail item) {
        if (GeneralUtils.isNotNullOrZeroSize(mSelectCourseRuless)) {
            for (List<SelectCourseRule> ruleList : mSelectCourseRuless) {
                if (isInAndOtherChoose(item.getCourseId(), ruleList)) {
                    return false;
                }
            }
        }

        //可选择的总人数比已选人数大，或者其已经被选中：未选择满
        if (item.getChoiceStudentNum() >= item.getUserNum() && !item.isSelected()) {
            return false;
        }

        //未能达到最大值 或者已选
        return limit > chooseNum() || item.isSelected();
    }

    /**
     * Counts selections across all rows, which is why each change calls notifyDataSetChanged on
     * the whole list.
     */
    private int chooseNum() {
        if (mSelectCourseDetails == null) {
            return 0;
        }
        int num = 0;
        for (SelectCourseDetail detail : mSelectCourseDetails) {
            if (detail.isSelected()) {
                num++;
            }
        }
        return num;
    }


    /**
     * Example group [A, B] with B selected: for A this returns true, so A is blocked. For B, A is
     * not selected, so it returns false. Courses outside the group never match.
     */
    private boolean isInAndOtherChoose(String courseId, List<SelectCourseRule> list) {
        if (list == null) {
            return false;
        }
        boolean isIn = false;
        boolean otherIsChoose = false;
        for (SelectCourseRule item : list) {
            if (courseId.equals(item.getCourseId())) {
                isIn = true;
            } else {
                if (isChoose(item.getCourseId())) {
                    otherIsChoose = true;
                }
            }
        }
        // Non-short-circuit &, which gives the same result as && for these two booleans.
        return isIn & otherIsChoose;
    }

    /**
     * Returns the flag of the first detail with a matching id; an unknown id counts as not chosen.
     */
    private boolean isChoose(String itemCouserId) {
        if (mSelectCourseDetails == null) {
            return false;
        }
        for (SelectCourseDetail detail : mSelectCourseDetails) {
            if (itemCouserId.equals(detail.getCourseId())) {
                return detail.isSelected();
            }
        }
        return false;
    }

    /**
     * 详情信息样式
     */
    private void setStyle(TextView tv) {
        // Uses Resources.getColor(int) and a 14dip size; single-line by default.
        tv.setTextColor(mContext.getResources().getColor(R.color.app_comment_color));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv.setSingleLine();
    }


    class ViewHolder {
        CheckBox mSelectCb;
        TextView mCourseNameTv;
        LinearLayout mDetailLl;
        LinearLayout mCourseDetailInfoLl;
        ImageView mShowDetailArrowIv;
        RelativeLayout mCourseHeaderRl;

        public ViewHolder(View itemView) {
            mSelectCb = (CheckBox) itemView.findViewById(R.id.select_cb);
            mCourseNameTv = (TextView) itemView.findViewById(R.id.course_name_tv);
            mDetailLl = (LinearLayout) itemView.findViewById(R.id.detail_ll);
            mCourseDetailInfoLl = (LinearLayout) itemView.findViewById(R.id.course_detail_info_ll);
            mShowDetailArrowIv = (ImageView) itemView.findViewById(R.id.show_detail_arrow_iv);
            mCourseHeaderRl = (RelativeLayout) itemView.findViewById(R.id.course_header_rl);
        }
    }

    /**
     * True as soon as any row is selected; false for a null or empty list.
     */
    public boolean isHasChoose() {
        if (mSelectCourseDetails == null) {
            return false;
        }
        for (SelectCourseDetail detail : mSelectCourseDetails) {
            if (detail.isSelected()) {
                return true;
            }
        }
        return false;
    }
}
