/*
 * Adapter for one grid of workbench entries, each drawn as an icon, a title and an unread badge.
 * Holder-based row reuse keeps inflation to the first bind of each row view, and taps on the icon
 * go through AdapterCallBack to the owner.
 */
package com.prirator.android.mt.parent.activity.main.workbench;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bridge.db.gen.Workbench;
import com.prirator.android.mt.parent.util.course.CourseResUrlFormatter;
import com.prirator.android.mt.parent.view.imageview.ThumbnailImageView;

import java.util.ArrayList;
import java.util.List;

public class WorkBenchAdapter extends BaseAdapter {

    /**
     * Starts as an empty list, so a null list passed to the constructor gives a count of zero
     * rather than a null.
     */
    private List<Workbench> mWorkbenches = new ArrayList<>();

    private LayoutInflater mInflater;

    private Context mContext;

    private AdapterCallBack mCallBack;

    public WorkBenchAdapter(Context context, List<Workbench> workbenches, AdapterCallBack callBack) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        if (workbenches != null) {
            // The caller's list is kept by reference, so getDataList returns that same list.
            this.mWorkbenches = workbenches;
        }
        this.mCallBack = callBack;
    }

    @Override
    public int getCount() {
        return mWorkbenches.size();
    }

    @Override
    public Workbench getItem(int position) {
        return mWorkbenches.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id.
        return position;
    }

    class ViewHolder {
        ThumbnailImageView opeIv;
        TextView opeNameTv;
        TextView noReadCountTv;
        ImageView opeUnreadIv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //声明ViewHolder
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // A new row is inflated only when no recycled view is offered; its looked-up children
            // are kept in the tag for reuse.
            convertView = mInflater.inflate(R.layout.operate_item, null);
            holder.opeIv = (ThumbnailImageView) convertView.findViewById(R.id.operate_iv);
            holder.opeNameTv = (TextView) convertView.findViewById(R.id.operate_tv);
            holder.noReadCountTv = (TextView) convertView.findViewById(R.id.no_read_count_tv);
            holder.opeUnreadIv = (ImageView) convertView.findViewById(R.id.operate_unread_iv);
            convertView.setTag(holder);
        } else {
            //通过TAG寻找到我们需要的对象
            holder = (ViewHolder) convertView.getTag();
        }
        final Workbench workbench = getItem(position);
        // The listener is set again on each bind because a recycled view may belong to another
        // entry; without this a tap would open the previous entry.
        holder.opeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onItemClick(workbench);
                }
            }
        });
        // A failed load shows the fallback drawable; the icon URL first goes through
        // CourseResUrlFormatter.
        Glide.with(MTApplication.getContext()).load(formatUrl(workbench.getIcon()))
                .asBitmap().error(R.drawable.classroom_bt_curriculum_normal).into(holder.opeIv);
        holder.opeNameTv.setText(workbench.getTitle());

        long unreadCount = workbench.getUnreadNum();
        // Show type 0 shows the count, capped as text: 42 reads "42", 150 reads "99+"; any other
        // show type shows only a dot. A count of zero or less hides both, which matters since a
        // reused row may still show the last entry's badge.
        if (unreadCount > 0) {
            if (workbench.getShowType() == 0) {
                // 显示数字
                holder.opeUnreadIv.setVisibility(View.GONE);
                holder.noReadCountTv.setVisibility(View.VISIBLE);
                if (unreadCount > 99) {
                    holder.noReadCountTv.setText("99" + "+");
                } else {
                    holder.noReadCountTv.setText(String.valueOf(unreadCount));
                }
            } else {
                // 显示小红点
                holder.noReadCountTv.setVisibility(View.GONE);
                holder.opeUnreadIv.setVisibility(View.VISIBLE);
            }
        } else {
            holder.opeUnreadIv.setVisibility(View.GONE);
            holder.noReadCountTv.setVisibility(View.GONE);
        }

        return convertView;
    }

    private String formatUrl(String url) {
        return CourseResUrlFormatter.format(url);
    }

    public List<Workbench> getDataList() {
        return mWorkbenches;
    }

    /**
     * Receives the entry whose icon was tapped.
     */
    public interface AdapterCallBack {
        void onItemClick(Workbench workbench);
    }

}
