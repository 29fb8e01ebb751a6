/*
 * Shows task items in a list, each row with an optional date header, title, content, sender, read
 * dot, status tag and optional snapshot image. onBindViewHolder compares an item's header text
 * with its neighbours: the header appears only when it differs from the previous item's, and the
 * divider only when the next item shares it. Snapshots load through the injected Glide
 * RequestManager, and items with a due time are registered with an OverdueManager.
 */
package com.prirator.android.mt.parent.biz.main;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bridge.db.gen.TaskItemBase;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.prirator.android.mt.parent.util.taskmanage.OverdueManager;
import com.prirator.android.mt.parent.view.ListTagTextView;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class IndexAdapter extends RecyclerView.Adapter<IndexAdapter.ViewHolder> {
    private List<? extends TaskItemBase> mList;
    private Context context;
    private RequestManager mManager;
    private OverdueManager mOverdueManager;

    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Only holders created after this call get the listener, because onCreateViewHolder copies the
     * current value into each new holder.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }


    public IndexAdapter(List<? extends TaskItemBase> list, Fragment fragment, RequestManager manager) {
        mList = list;
        // Takes the context from the fragment once, so the fragment should be attached;
        // Fragment.getContext returns null otherwise.
        context = fragment.getContext();
        this.mManager = manager;
        this.mOverdueManager = new OverdueManager();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_task, parent, false);
        ViewHolder vh = new ViewHolder(view, mListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TaskItemBase item = mList.get(position);
        String headCurrentTime = TimeHelper.getListItemHeaderTimeShow(item.getPublishTime());
        boolean hideDate = false;
        boolean isLast = false;
        // Example: items A and B share a header and C differs. A shows its date and its divider
        // since B matches; B hides its date and its divider since C differs; C shows its date and,
        // being last, has no divider.
        if (position == mList.size() - 1) {
            isLast = true;
        }
        if (!isLast) {
            String headNextTime = TimeHelper.getListItemHeaderTimeShow(mList.get(position + 1).getPublishTime());
            if (StringUtils.isNotEmpty(headCurrentTime) && headCurrentTime.equals(headNextTime)) {
                hideDate = true;
            }
        }
        holder.setDivider(hideDate, isLast);
        String currentText = null;
        String prevTimeText = null;
        // The first item has no previous text, so its header is shown.
        if (mList.size() > 1 && position > 0) {
            prevTimeText = TimeHelper.getListItemHeaderTimeShow(mList.get(position - 1).getPublishTime());
        }
        
        // 之前的时间和当前的时间一样就不显示了
        currentText = (StringUtils.isNotEmpty(headCurrentTime) && headCurrentTime.equals(prevTimeText)) ? null
                : headCurrentTime;
        holder.initText(currentText, item.getTitle(), item.getContent(), item.getSenderName());
        holder.setStatus(item.getReadStatus(), item.getCompleteStatus());

        if(StringUtils.isNotEmpty(item.getSnapshot())){
        	holder.viewSnapshot.setVisibility(View.VISIBLE);
        	//拼接url
			String snapshotUrl = APPConfiguration.getDownloadImgURL() + "/" + item.getSnapshot();
			mManager.load(snapshotUrl)
				.error(R.drawable.common_pic_loading_failure)
				.centerCrop()
				.into(holder.viewSnapshot);
        }else{
        	// Hiding the view matters because holders are reused and may still hold an earlier
        	// row's image.
        	holder.viewSnapshot.setVisibility(View.GONE);
        }
        
        if(item.getOverDueTime() > 0){
            String targetKey = item.getRecId();
            String actionKey= item.getMainId();
            // Non-publish builds use the device clock; publish builds use TimeHelper's clock.
            long currentTime = !MTRuntime.isPublish() ?  System.currentTimeMillis() : TimeHelper.currentTimeMillis();
            long timeRemaining = item.getOverDueTime() - currentTime;
            // An already overdue item is still handed to the OverdueManager, with 1000 ms.
            if(timeRemaining <= 0){
                timeRemaining = 1000;
            }
            if(timeRemaining > 0
                    && GeneralUtils.isNotNull(mOverdueManager)){
                // Runs on every bind of the row, keyed by the item's rec id and main id.
                mOverdueManager.register(targetKey, actionKey, timeRemaining);
            }
            
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        LinearLayout viewDateContainer;
        TextView viewDate;
        View viewUnread;
        TextView viewTitle;
        TextView viewContent;
        TextView viewSender;
        ImageView viewSnapshot;
        ListTagTextView mStatusTv;
        View viewDivider;

        OnItemClickListener listener;

        public ViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            viewDateContainer = (LinearLayout) itemView.findViewById(R.id.view_task_date_container);
            viewDate = (TextView) itemView.findViewById(R.id.view_task_date);
            viewUnread = itemView.findViewById(R.id.view_task_unread);
            viewTitle = (TextView) itemView.findViewById(R.id.view_task_title);
            viewContent = (TextView) itemView.findViewById(R.id.view_task_content);
            viewSender = (TextView) itemView.findViewById(R.id.view_task_sender);
            viewSnapshot = (ImageView) itemView.findViewById(R.id.view_task_snapshot);
            mStatusTv = (ListTagTextView) itemView.findViewById(R.id.status_tv);
            viewDivider = itemView.findViewById(R.id.view_child_divider);
            itemView.setOnClickListener(this);
        }
        public void initText(@Nullable String date, String title, String content
                ,String sender) {
            setDate(date);
            setContent(content);
            setSender(sender);
            setTitle(title);
        }
        private void setDate(@Nullable String date) {
            if (date == null) {
                viewDateContainer.setVisibility(View.GONE);
            } else {
                viewDateContainer.setVisibility(View.VISIBLE);
                viewDate.setText(date);
            }
        }

        private void setContent(String content) {
            viewContent.setText(content);
        }

        private void setSender(String sender) {
            viewSender.setText(sender);
        }

        private void setTitle(String title) {
            viewTitle.setText(title);
        }

        /**
         * isRead is a Boolean and is unboxed here, so a null value throws NullPointerException.
         */
        public void setStatus(Boolean isRead, Constants.TaskItemStatus status) {
            if (isRead) {
                viewUnread.setVisibility(View.GONE);
            } else {
                viewUnread.setVisibility(View.VISIBLE);
            }
            
            setIcon(status);
        }
        private void setIcon(Constants.TaskItemStatus status) {
        	// Made visible first so that a tag hidden for a NORMAL item in an earlier bind
        	// reappears when the holder is reused.
        	mStatusTv.setVisibility(View.VISIBLE);
        	if (status == Constants.TaskItemStatus.NORMAL) {
        	    mStatusTv.setVisibility(View.GONE);
            }else if (status == Constants.TaskItemStatus.COMPLETED) {
                mStatusTv.setType(ListTagTextView.Type.GREEN_4CBD71);
                mStatusTv.setText("已完成");
            }else if (status == Constants.TaskItemStatus.UNFINISHED) {
                mStatusTv.setType(ListTagTextView.Type.ORANGE_FC6829);
                mStatusTv.setText("未完成");
            }else if (status == Constants.TaskItemStatus.EXPIRED) {
                mStatusTv.setType(ListTagTextView.Type.GRAY_BCBBBB);
                mStatusTv.setText("已过期");
            }else if (status == Constants.TaskItemStatus.WITHDRAWN) {
            	mStatusTv.setType(ListTagTextView.Type.GRAY_SOLID_E4E4E4);
            	mStatusTv.setText("已撤回");
            }
        }
        /**
         * Only hideDate shows the divider; the isLast branch and the default branch both hide it.
         */
        private void setDivider(boolean hideDate, boolean isLast) {
            if (hideDate) {
                viewDivider.setVisibility(View.VISIBLE);
            } else if (isLast) {
                viewDivider.setVisibility(View.GONE);
            } else {
                viewDivider.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION while the item is being removed or the
            // adapter has pending updates, and such clicks are dropped.
            if(listener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                listener.onItemClick(v, getAdapterPosition());
            }

        }
    }
    
    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

}
