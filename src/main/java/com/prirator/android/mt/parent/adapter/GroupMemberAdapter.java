/*
 * Shows group members in a list, where the viewer's status decides whether rows other than the
 * first are wrapped in a sliding view that exposes left and right action areas. getView picks or
 * builds a plain or sliding row, stores its holder in the shared holder field, and then calls
 * initData and initListener, which both read that field. Because of that shared field, those two
 * calls must run right after the holder is set within the same getView call. In statuses 1 and 2
 * the context must implement SlideView.OnSlideListener and View.OnClickListener, and the callback
 * is told on every row whether that row slides.
 */
package com.prirator.android.mt.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.model.GroupMember;
import com.prirator.android.mt.parent.view.slidelistview.SlideView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class GroupMemberAdapter extends BaseAdapter {

    private ArrayList<GroupMember> list = new ArrayList<GroupMember>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Shared across rows: getView points it at the current row's holder, and initData, initView
     * and initListener write into whatever it points at.
     */
    private ViewHolder holder;
    /**
     * 1 and 2 give a fixed first row with sliding rows after it, 3 makes every row fixed; the
     * constructor always overwrites this value.
     */
    private int mUserStatus = 3;
    /**
     * getView calls this for every row, so it must not be null.
     */
    private GMCallBack mCallback = null;

    public interface GMCallBack {
        public void resetSlide(boolean reset);
    }

    public GroupMemberAdapter(Context context, int status, ArrayList<GroupMember> list,
            GMCallBack callback) {
        this.context = context;
        this.mUserStatus = status;
        // Keeps the caller's list object itself, so changes made to it show up after
        // notifyDataSetChanged.
        this.list = list;
        this.mCallback = callback;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;

        // 根据用户状态决定各行是否可滑动
        SlideView slideView = null;
        switch (mUserStatus) {
            case 1:
                // 第一行不可滑动，其余行可滑动
                if (position == 0) {
                    if (convertView == null || convertView instanceof SlideView) {
                        convertView = inflater.inflate(R.layout.item_groupmember, parent, false);
                        holder = new ViewHolder(convertView, false);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    mCallback.resetSlide(false);
                    v = convertView;
                } else {
                    // Only a recycled SlideView is reused for sliding rows; a recycled plain row
                    // is dropped and a new SlideView wraps a freshly inflated item.
                    slideView = convertView instanceof SlideView ? (SlideView) convertView : null;
                    if (slideView == null) {
                        View itemView = inflater.inflate(R.layout.item_groupmember, null);
                        slideView = new SlideView(context);
                        slideView.setContentView(itemView);
                        holder = new ViewHolder(slideView, true);
                        // The context is cast to the slide listener, which throws
                        // ClassCastException if the hosting context does not implement it.
                        slideView.setOnSlideListener((SlideView.OnSlideListener) context);
                        slideView.setTag(holder);
                    } else {
                        holder = (ViewHolder) slideView.getTag();
                    }
                    // Tells the callback this row slides; the first row reports false above.
                    mCallback.resetSlide(true);
                    v = slideView;
                }
                break;
            case 2:
                // 第一行不可滑动，其余行可滑动
                if (position == 0) {
                    if (convertView == null || convertView instanceof SlideView) {
                        convertView = inflater.inflate(R.layout.item_groupmember, parent, false);
                        holder = new ViewHolder(convertView, false);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    mCallback.resetSlide(false);
                    v = convertView;
                } else {
                    slideView = convertView instanceof SlideView ? (SlideView) convertView : null;
                    if (slideView == null) {
                        View itemView = inflater.inflate(R.layout.item_groupmember, null);
                        slideView = new SlideView(context);
                        slideView.setContentView(itemView);
                        holder = new ViewHolder(slideView, true);
                        slideView.setOnSlideListener((SlideView.OnSlideListener) context);
                        slideView.setTag(holder);
                    } else {
                        holder = (ViewHolder) slideView.getTag();
                    }
                    mCallback.resetSlide(true);
                    v = slideView;
                }
                break;
            case 3:
                // 所有行均不可滑动
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_groupmember, parent, false);
                    holder = new ViewHolder(convertView, false);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                mCallback.resetSlide(false);
                v = convertView;
                break;

            default:
                break;
        }

        // 初始化显示内容
        initData(position, slideView);

        // 添加监听
        initListener(position);

        return v;
    }

    private void initData(int position, SlideView slideView) {
        GroupMember member = list.get(position);

        // Records on the member the SlideView now showing it and calls reset so a recycled row
        // does not appear already slid open.
        if (slideView != null) {
            member.slideView = slideView;
            member.slideView.reset();
        }
        holder.iv_group_memb_icon.setImageResource(member.getMemberIcon());
        holder.tv_group_memb_name.setText(member.getMemberName());

        // Member types 1 and 2 get their own label; any other value, including 0 or negatives,
        // falls to case 3.
        int type = member.getMemberType();
        if (type == 1)
            initView(1);
        else if (type == 2)
            initView(2);
        else
            initView(3);
    }

    /**
     * Case 3 sets an empty label so a recycled row does not keep a previous member's role text.
     */
    private void initView(int groupStatus) {
        switch (groupStatus) {
            case 1:
                holder.tv_group_memb_type.setText("\u7fa4\u4e3b");
                break;
            case 2:
                holder.tv_group_memb_type.setText("\u7ba1\u7406\u5458");
                break;
            case 3:
                holder.tv_group_memb_type.setText("");
                break;
            default:
                break;
        }
    }

    private void initListener(int position) {
        // This condition matches exactly the rows built with slide set to true, which are the only
        // holders whose left and right areas were looked up.
        if (mUserStatus != 3 && position != 0) {
            holder.leftHolder.setOnClickListener((View.OnClickListener) context);
            holder.rightHolder.setOnClickListener((View.OnClickListener) context);
        }
    }

    private static class ViewHolder {

        public ViewGroup leftHolder;
        public ViewGroup rightHolder;
        public CircleImageView iv_group_memb_icon;
        public TextView tv_group_memb_name;
        public TextView tv_group_memb_type;

        /**
         * Plain rows leave leftHolder and rightHolder null, since only a sliding row is searched
         * for those ids.
         */
        ViewHolder(View view, boolean slide) {
            if (slide) {
                leftHolder = (ViewGroup) view.findViewById(R.id.left_holder);
                rightHolder = (ViewGroup) view.findViewById(R.id.right_holder);
            }
            iv_group_memb_icon = (CircleImageView) view.findViewById(R.id.iv_group_memb_icon);
            tv_group_memb_name = (TextView) view.findViewById(R.id.tv_group_memb_name);
            tv_group_memb_type = (TextView) view.findViewById(R.id.tv_group_memb_type);
        }
    }
}
