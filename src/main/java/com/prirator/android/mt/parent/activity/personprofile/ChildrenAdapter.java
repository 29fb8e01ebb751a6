/*
 * Fills one row per bound child from a list of Clazz items. Each row holds a label, name, school,
 * class and class code, an optional face-photo section and an unbind button. getView recycles rows
 * through ViewHolder and rebinds the row's content on each call. Tapping the photo section starts
 * UploadHeadPhotoActivity for that child. The unbind button hands the row's Clazz, stored as the
 * view tag, to a listener supplied by the caller.
 */
package com.prirator.android.mt.parent.activity.personprofile;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.invite.Clazz;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Description: [  展示孩子数据的Adapter] </p>
 */
public class ChildrenAdapter extends BaseAdapter {
    private Context        context;
    private List<Clazz>    children;
    /**
     * Null when the two-argument constructor is used; in that case unbind clicks are not wired.
     */
    private View.OnClickListener mListener;

    public ChildrenAdapter(Context context, List<Clazz> children) {
        this.context = context;
        // The caller's list is used directly, so changes made to it need notifyDataSetChanged
        // before they show.
        this.children = children;
    }
    public ChildrenAdapter(Context context, View.OnClickListener listener, List<Clazz> children) {
        this.context = context;
        this.mListener = listener;
        this.children = children;
    }

    @Override
    public int getCount() {
        return children.size();
    }

    @Override
    public Clazz getItem(int position) {
        return children.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Field references cached per inflated row, so findViewById runs once per row rather than on
     * every bind.
     */
    public class ViewHolder {
        /*第几个孩子*/
        TextView tvChildNumber;
        /*孩子名字*/
        TextView tvChildName;
        /*学校*/
        TextView tvChildSchool;
        /*班级信息布局*/
        LinearLayout llClazzInfo;
        /*所在班级*/
        TextView tvChildClass;
        /*上传头像布局*/
        RelativeLayout rlStuPic;
        /*上传头像状态*/
        TextView tvChildPicStatus;
        /*宝贝的头像上传*/
        TextView tvChildNumberPic;
        /*班级学号*/
        TextView tvChildClassCode;
        /*分割线*/
        View stuPicDivider;
        /*取消绑定*/
        TextView tvUnbindChild;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_children, null);
            holder = new ViewHolder();
            holder.tvChildNumber = (TextView) convertView.findViewById(R.id.tv_child_number);
            holder.tvChildName = (TextView) convertView.findViewById(R.id.tv_child_name);
            holder.tvChildSchool = (TextView) convertView.findViewById(R.id.tv_child_school);
            holder.llClazzInfo = (LinearLayout) convertView.findViewById(R.id.class_info_ll);     //班级信息布局
            holder.tvChildClass = (TextView) convertView.findViewById(R.id.tv_child_class);
            holder.rlStuPic = (RelativeLayout) convertView.findViewById(R.id.stu_pic_rl);
            holder.tvChildPicStatus = (TextView) convertView.findViewById(R.id.tv_child_pic_status);
            holder.tvChildNumberPic = (TextView) convertView.findViewById(R.id.tv_child_number_pic);
            holder.stuPicDivider = convertView.findViewById(R.id.stu_pic_divider);
            holder.tvChildClassCode = (TextView) convertView.findViewById(R.id.tv_child_class_code);
            holder.tvUnbindChild = (TextView) convertView.findViewById(R.id.tv_unbind_child);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Clazz any = getItem(position);
        int itemCount = getCount();
        /*1.第几个孩子*/
        if (itemCount == 1) {
            holder.tvChildNumber.setText(context.getString(R.string.baby));
        } else {
            holder.tvChildNumber.setText(getStudentItem(position));
        }

        holder.tvChildClassCode.setText(any.getClazzCode());

        /*学校*/
        holder.tvChildSchool.setText(any.getSchoolName());
        /*宝贝的头像上传*/
        String s1 = context.getString(R.string.children_photo,any.getStudentName());
        holder.tvChildNumberPic.setText(s1);

        /*2.上传头像状态-待审核/已上传/待提交*/
        if (getItem(position).getFace()) {
            holder.rlStuPic.setVisibility(View.VISIBLE);
            holder.stuPicDivider.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(getItem(position).getFaceStatus())) {
                // Each code from "1" to "5" picks its own status text and colour, as the comment
                // beside each case notes.
                switch (getItem(position).getFaceStatus()) {
                    case "1":   //待提交
                        holder.tvChildPicStatus.setText("请上传");
                        holder.tvChildPicStatus.setTextColor(context.getResources().getColor(R.color.app_support_txt_color));
                        break;
                    case "2":    //待审核
                        holder.tvChildPicStatus.setText("待审核");
                        holder.tvChildPicStatus.setTextColor(context.getResources().getColor(R.color.noticeinfo_endtime_tip));
                        break;
                    case "3":      //通过审核
                        holder.tvChildPicStatus.setText("通过审核");
                        holder.tvChildPicStatus.setTextColor(context.getResources().getColor(R.color.app_main_color));
                        break;
                    case "4":  //未通过审核
                        holder.tvChildPicStatus.setText("未通过审核，请重新上传");
                        holder.tvChildPicStatus.setTextColor(context.getResources().getColor(R.color.app_caution_color));
                        break;
                    case "5":  //审核中
                        holder.tvChildPicStatus.setText("审核中");
                        holder.tvChildPicStatus.setTextColor(context.getResources().getColor(R.color.noticeinfo_endtime_tip));
                        break;
                }
                //跳转到对应宝贝的上传头像页面
                holder.rlStuPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("FACE_STATUS", getItem(position).getFaceStatus());
                        intent.putExtra("FACE_FFSID", getItem(position).getFaceFfsId());
                        intent.putExtra("childId", getItem(position).getStudentId());
                        intent.setClass(context, UploadHeadPhotoActivity.class);
                        context.startActivity(intent);
                    }
                });
            }else{
                // An empty status removes any listener left from a recycled row, so tapping the
                // section does nothing.
                holder.rlStuPic.setOnClickListener(null);
            }
        } else {
            holder.rlStuPic.setVisibility(View.GONE);
            holder.stuPicDivider.setVisibility(View.GONE);
        }
        /*3.孩子名字*/
        holder.tvChildName.setText(children.get(position).getStudentName());
        /*4.所在班级*/
        holder.tvChildClass.setText(children.get(position).getClassName());
        /*解绑设定*/
        if (null != mListener) {
            // The shared listener finds which child to unbind by reading the Clazz from the
            // clicked view's tag.
            holder.tvUnbindChild.setTag(children.get(position));
            holder.tvUnbindChild.setOnClickListener(mListener);
        }

        return convertView;
    }

    public String getStudentItem(int position) {
        // Builds a label for every position on each call and returns the one asked for.
        // Character.toChars(i + 65) turns index 0 into 'A' and 1 into 'B', so the third of three
        // children gets the label formatted with 'C'. A position outside the list gives null.
        Map<Integer, String> monthMap = new HashMap<Integer, String>();
        for (int i = 0; i < getCount(); i++) {
            monthMap.put(i, context.getString(R.string.baby_more, Character.toChars(i+65)[0]));
        }
        return monthMap.get(position);
    }
}
