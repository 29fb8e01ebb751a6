/*
 * Binds task records into a list of rows grouped under day headers. Each row's publish time is
 * turned into a day label, which is shown only on the first row of a run with the same label;
 * comparing it with the next row's label chooses between an inner divider and a full bottom line.
 * The row holder fills the text, the unread dot, the status icon and an optional snapshot loaded
 * from the download image base URL. Binding also passes each task with a positive overdue time to
 * the overdue listener, with the remaining delay. The click listener is captured when each holder
 * is created, so it must be set before rows are built; the overdue listener is read on every bind.
 */
package com.prirator.android.mt.parent.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.adapter.interfaces.OnItemClickListener;
import com.prirator.android.mt.parent.adapter.interfaces.OnItemOverDueListener;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bridge.db.gen.TaskItemBase;
import com.prirator.android.mt.parent.model.TaskItemStatus;
import com.prirator.android.mt.parent.util.ImgLoaderUtil;
import com.prirator.android.mt.parent.util.TimeHelper;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 首页Adapter
 * 
 */
public class NewIndexAdapter extends RecyclerView.Adapter<NewIndexAdapter.ViewHolder> {

    /**
     * Held by reference without copying, so any change to it needs a notify call from its owner
     * before the list redraws.
     */
    private List<? extends TaskItemBase> mList;

    private Context context;

    /**
     * Pixel size of the space_8 dimension, used as the gap between the title text and its status
     * icon.
     */
    private int _8dp;

    private OnItemOverDueListener overdueListener;

    public void setOnItemOverDueListener(OnItemOverDueListener l) {
        overdueListener = l;
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener l) {
        mListener = l;
    }

    public NewIndexAdapter(List<? extends TaskItemBase> list, Context context) {
        this.mList = list;
        this.context = context;
        this._8dp = (int) context.getResources().getDimension(R.dimen.space_8);
    }

    /**
     * Looks up the row's child views once and forwards row clicks with the row's current adapter
     * position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout viewDateContainer;
        TextView viewDate;
        View viewUnread;
        TextView viewTitle;
        TextView viewContent;
        TextView viewSender;
        View viewDivider;
        View viewBottomLine;
        ImageView viewSnapshot;
        OnItemClickListener listener;

        public ViewHolder(View itemView, OnItemClickListener l) {
            super(itemView);
            listener = l;
            viewDateContainer = (LinearLayout) itemView.findViewById(R.id.view_task_date_container);
            viewDate = (TextView) itemView.findViewById(R.id.view_task_date);
            viewUnread = itemView.findViewById(R.id.view_task_unread);
            viewTitle = (TextView) itemView.findViewById(R.id.view_task_title);
            viewContent = (TextView) itemView.findViewById(R.id.view_task_content);
            viewSender = (TextView) itemView.findViewById(R.id.view_task_sender);
            viewSnapshot = (ImageView) itemView.findViewById(R.id.view_task_snapshot);
            viewDivider = itemView.findViewById(R.id.view_child_divider);
            viewBottomLine = itemView.findViewById(R.id.view_bottom_line);
            itemView.setOnClickListener(this);
        }

        public void initText(String key, String value, String content, String sender) {
            setDate(key);
            setContent(content);
            setSender(sender);
            setTitle(value);
        }

        /**
         * A null label hides the whole header container; bind passes null when the previous row
         * has the same day label.
         */
        private void setDate(String formatTime) {
            if (formatTime == null) {
                viewDateContainer.setVisibility(View.GONE);
            } else {
                viewDateContainer.setVisibility(View.VISIBLE);
                viewDate.setText(formatTime);
            }
        }

        private void setContent(String content) {
            viewContent.setText(content);
        }

        private void setSender(String sender) {
            viewSender.setText(sender);
        }

        private void setTitle(String content) {
            viewTitle.setText(content);
        }

        /**
         * readStatus is unboxed, so a null value throws NullPointerException; true hides the
         * unread dot.
         */
        public void setStatus(Boolean readStatus, TaskItemStatus unread, int _8dp) {
            if (readStatus) {
                viewUnread.setVisibility(View.GONE);
            } else {
                viewUnread.setVisibility(View.VISIBLE);
            }
            setIcon(unread, _8dp);
        }

        /**
         * An icon id of -1 means no icon, and the null drawable then clears any icon left by a row
         * previously bound to this holder.
         */
        private void setIcon(TaskItemStatus unread, int _8dp) {
            Drawable icon = null;
            int icon_id = unread.icon();
            if (icon_id != -1) {
                icon = MTApplication.getContext().getResources().getDrawable(icon_id);
            }
            viewTitle.setCompoundDrawablePadding(_8dp);
            viewTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        }

        /**
         * The divider shows only when the next row shares the day label; both other cases show the
         * full bottom line instead.
         */
        private void setDivider(boolean hasNext, boolean isLastOne) {
            if (hasNext) {
                viewBottomLine.setVisibility(View.GONE);
                viewDivider.setVisibility(View.VISIBLE);
            } else if (isLastOne) {
                viewBottomLine.setVisibility(View.VISIBLE);
                viewDivider.setVisibility(View.GONE);
            } else {
                viewBottomLine.setVisibility(View.VISIBLE);
                viewDivider.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            // NO_POSITION occurs while the row is being removed or the data is waiting for a
            // layout, so such clicks are dropped.
            if (null != listener && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_new_task, parent, false);
        return new ViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TaskItemBase task = mList.get(position);
        String thisItemTime = formatTime(task.getPublishTime());
        // For items labelled today, today, yesterday: row 0's next label is equal, so hasNext is
        // true and it gets the divider; row 1's next label differs, so it gets the bottom line;
        // row 2 is last and also gets the bottom line.
        boolean isLastOne = (position == mList.size() - 1) ? true : false;
        boolean hasNext = isLastOne ? false : StringUtils.isNotEmpty(thisItemTime)
                && thisItemTime.equals(formatTime(mList.get(position + 1).getPublishTime()));
        holder.setDivider(hasNext, isLastOne);
        // The previous label is looked up only from the second row on, so row 0 always keeps its
        // header. In the example above, row 1's label equals row 0's, so it is set to null and row
        // 1's header is hidden.
        String lastItemTime = (mList.size() > 1 && position > 0) ? formatTime(mList.get(position - 1).getPublishTime()) : null;
        if (StringUtils.isNotEmpty(thisItemTime) && thisItemTime.equals(lastItemTime)) {
            thisItemTime = null;
        }
        holder.initText(thisItemTime, task.getTitle(), task.getContent(), task.getSenderName());
        // The completion status is mapped by constant name, so every name it can take must also
        // exist in TaskItemStatus, or valueOf throws IllegalArgumentException.
        holder.setStatus(task.getReadStatus(), TaskItemStatus.valueOf(task.getCompleteStatus().name()), _8dp);
        if (StringUtils.isNotEmpty(task.getSnapshot())) {
            holder.viewSnapshot.setVisibility(View.VISIBLE);
            // The tag keeps the full snapshot URL on the view, next to the load call.
            String url = APPConfiguration.getDownloadImgURL() + "/" + task.getSnapshot();
            holder.viewSnapshot.setTag(url);
            ImgLoaderUtil.displayTaskPostProcess(url, holder.viewSnapshot, true, false);
        } else {
            holder.viewSnapshot.setVisibility(View.GONE);
        }

        if (task.getOverDueTime() > 0) {
            String recId = task.getRecId();
            String mainId = task.getMainId();
            long now;
            // The clock depends on the runtime mode: non-publish builds use the device clock,
            // publish builds the TimeHelper clock.
            if (!MTRuntime.isPublish()) {
                now = System.currentTimeMillis();
            } else {
                now = TimeHelper.currentTimeMillis();
            }
            long delay = task.getOverDueTime() - now;
            // A time that has already passed becomes a 1000 ms delay. With an overdue time 5000 ms
            // before now, delay is -5000 and is replaced by 1000, so the listener still fires soon
            // after. Because this runs on every bind, the listener can receive the same task again
            // when its row is rebound.
            delay = (delay <= 0) ? 1000l : delay;
            if (delay > 0 && overdueListener != null) {
                overdueListener.overdue(recId, mainId, delay);
            }
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Returns the today or yesterday string; otherwise the month and day as MM-dd, a space, then
     * the weekday name. Bind groups rows by plain string equality of this result.
     */
    private String formatTime(long time) {
        return TimeHelper.isToday(time) ? context.getString(R.string.msg_time_today) : TimeHelper
                .isYesterday(time) ? context.getString(R.string.msg_time_yesterday) : TimeHelper.getFormatTime(time, "MM-dd") + " " + TimeHelper.getDisplayDayOfWeek(time, TimeHelper.ArrayType.DAY_IDS);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

}
