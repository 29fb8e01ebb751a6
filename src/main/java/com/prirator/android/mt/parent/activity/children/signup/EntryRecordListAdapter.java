/*
 * Backs an expandable list where each group is one enrollment record and its children are that
 * record's schools. Group rows show the record's user name, and child rows show the school name
 * plus its formatted code. Every count, lookup and view indexes into the records list given to the
 * constructor: a group position is an index into records, and a child position is an index into
 * that record's school list. Rows are recycled through holder objects kept in each view's tag.
 * getGroup returns the record's id number, not the shown name, for use by click handlers.
 */
package com.prirator.android.mt.parent.activity.children.signup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.children.signup.School;
import com.prirator.android.mt.parent.bean.children.signup.SchoolEnrollments;

import java.util.ArrayList;
import java.util.List;

/**
 * 入学记录列表adapter
 */

public class EntryRecordListAdapter extends BaseExpandableListAdapter {
    //整个数据源
    private List<SchoolEnrollments> records = new ArrayList<>();
    /**
     * Overwritten on every getChildView call with the current group's school list, and read only
     * within that same call.
     */
    private List<School> schools = new ArrayList<>();
    private Context context;

    /**
     * The caller's list is stored by reference, so later changes to it show up the next time the
     * list view asks for counts or rows.
     */
    public EntryRecordListAdapter(Context context, ArrayList<SchoolEnrollments> records){
        this.context = context;
        this.records = records;
    }

    @Override
    public int getGroupCount() {
        return records.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Expects a non-null school list for each record; an empty list gives a group row with no
        // children.
        List<School> schools = records.get(groupPosition).getSchools();
        return schools.size();
    }

    /**
     * 注意：groupPosition是根据ExpandableListView中的列表组的顺序（一、二...）决定
     */
    @Override
    public String getGroup(int groupPosition) {
        // Returns the id number rather than the name shown in the group row; the fragment passes
        // it on together with the clicked school.
        return records.get(groupPosition).getIdNumber();
    }

    /**
     * 注意：groupPosition是根据ExpandableListView中的列表组的顺序（一、二...）决定
     */
    @Override
    public School getChild(int groupPosition, int childPosition) {
        return records.get(groupPosition).getSchools().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only positions within a group, so they repeat across groups; for example,
        // the first school of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the layout's root layout_* attributes are not applied
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_school_enrollment_group_view, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.tvChildName = (TextView) convertView.findViewById(R.id.tv_child_name);
            // The holder is saved as the tag so a recycled row can skip findViewById.
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Set on every call, because a recycled view still shows the previous group's name.
        groupViewHolder.tvChildName.setText(records.get(groupPosition).getUserName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_school_enrollment_child_view, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.tvSchoolName = (TextView) convertView.findViewById(R.id.tv_school_name);
            childViewHolder.tvSchoolCode = (TextView) convertView.findViewById(R.id.tv_school_code);
            childViewHolder.dividerLine = convertView.findViewById(R.id.view_record_divider_line);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        schools = records.get(groupPosition).getSchools();
        childViewHolder.tvSchoolName.setText(schools.get(childPosition).getSchoolName());
        // The result of formatCode fills the placeholder of the school_code_format string
        // resource.
        childViewHolder.tvSchoolCode.setText(getShowInfo(schools.get(childPosition).formatCode()));
        // With three schools, children 0 and 1 show the divider and child 2 hides it; both
        // branches are needed because a recycled row keeps its old visibility.
        if (!isLastChild) {
            childViewHolder.dividerLine.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.dividerLine.setVisibility(View.GONE);
        }
        return convertView;
    }

    private String getShowInfo(String Code) {
        return String.format(context.getString(R.string.school_code_format), Code);
    }

    class ChildViewHolder {
        TextView tvSchoolName;
        TextView tvSchoolCode;
        View dividerLine;
    }

    class GroupViewHolder {
        TextView tvChildName;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child taps reach the fragment's OnChildClickListener.
        return true;
    }

}
