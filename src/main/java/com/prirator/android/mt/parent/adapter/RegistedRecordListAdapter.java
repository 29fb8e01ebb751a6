/*
 * Feeds an expandable list in which each group is one enrollment record, headed by its user name,
 * and each child is one of that record's schools. Counts, items and views all index straight into
 * the records list given to the constructor, so group g and child c always mean school c of record
 * g. Rows are recycled through holder objects kept in the view tag. Child rows show either a
 * divider line or an end line, depending on whether they close their group.
 */
package com.prirator.android.mt.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.children.signup.SchoolEnrollments;
import com.prirator.android.mt.parent.bean.children.signup.School;

import java.util.ArrayList;
import java.util.List;

public class RegistedRecordListAdapter extends BaseExpandableListAdapter{

    private Context context;
    /**
     * The constructor replaces this with the caller's list reference, so later changes to that
     * list show once the list view is notified.
     */
    private List<SchoolEnrollments> records = new ArrayList<SchoolEnrollments>();
    /**
     * Scratch reference, reset to the current group's schools every time a child view is bound.
     */
    private List<School> schools = new ArrayList<School>();

    public RegistedRecordListAdapter(Context context, ArrayList<SchoolEnrollments> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they cannot stay stable when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getGroupCount() {
        return records.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group's rows are exactly its record's schools, so a record with an empty school list
        // gives a header with no children.
        return records.get(groupPosition).getSchools().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return records.get(groupPosition).getUserName();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return records.get(groupPosition).getSchools().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, because the group position is not mixed in.
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupHolder;
        // Only a fresh view is inflated and given a holder; a recycled view already carries its
        // holder, so findViewById runs once per view.
        if(null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_registed_record_header, null);
            groupHolder = new GroupViewHolder();
            groupHolder.tvChildName = (TextView)convertView.findViewById(R.id.tv_child_name);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder)convertView.getTag();
        }
        groupHolder.tvChildName.setText(records.get(groupPosition).getUserName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        ChildViewHolder childHolder;
        if(null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_registed_school, null);
            childHolder = new ChildViewHolder();
            childHolder.tvSchoolName = (TextView)convertView.findViewById(R.id.tv_school_name);
            childHolder.tvSchoolCode = (TextView)convertView.findViewById(R.id.tv_school_code);
            childHolder.dividerLine = convertView.findViewById(R.id.view_record_divider_line);
            childHolder.endLine = convertView.findViewById(R.id.view_record_end_line);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder)convertView.getTag();
        }
        schools = records.get(groupPosition).getSchools();
        childHolder.tvSchoolName.setText(schools.get(childPosition).getSchoolName());
        // String.valueOf turns a numeric code such as 1024 into "1024" before getShowInfo places
        // it into the format string.
        childHolder.tvSchoolCode.setText(getShowInfo(String.valueOf(schools.get(childPosition).getCode())));
        // Both lines are set on every bind because a recycled row may still carry the other state;
        // this leaves exactly one of them visible, the end line only under a group's last child.
        if (false == isLastChild) {
            childHolder.dividerLine.setVisibility(View.VISIBLE);
            childHolder.endLine.setVisibility(View.GONE);
        } else {
            childHolder.dividerLine.setVisibility(View.GONE);
            childHolder.endLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private String getShowInfo(String schoolCode) {
        // Builds the shown text by inserting the code into the school_code_format resource with
        // String.format.
        return String.format(context.getString(R.string.school_code_format), schoolCode);
    }

    class GroupViewHolder {
        TextView tvChildName;
    }

    class ChildViewHolder {
        TextView tvSchoolName;
        TextView tvSchoolCode;
        View dividerLine;
        View endLine;
    }

}
