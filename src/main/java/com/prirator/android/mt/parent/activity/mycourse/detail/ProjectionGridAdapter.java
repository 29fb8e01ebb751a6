/*
 * Adapts a list of TeachingSnapshotRecord to image cells. getView inflates or reuses a cell,
 * formats the record's type6 image id into a URL with CourseResUrlFormatter, and hands it to the
 * supplied Glide RequestManager with loading and failure placeholders. The list is held by
 * reference, so changes the caller makes to it appear after notifyDataSetChanged.
 */
package com.prirator.android.mt.parent.activity.mycourse.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.mycourse.TeachingSnapshotRecord;
import com.prirator.android.mt.parent.util.course.CourseResUrlFormatter;

import java.util.List;

public class ProjectionGridAdapter extends BaseAdapter {

	private Context context;

	private List<TeachingSnapshotRecord> sourceData;

	/**
	 * Supplied by the caller, so image requests follow the lifecycle that this manager was created
	 * for.
	 */
	private RequestManager mGlideManager;

	public ProjectionGridAdapter(final Context context, final List<TeachingSnapshotRecord> sourceData,
			final RequestManager mGlideManager) {
		this.context = context;
		this.sourceData = sourceData;
		this.mGlideManager = mGlideManager;
	}

	@Override
	public int getCount() {
		return this.sourceData.size();
	}

	@Override
	public TeachingSnapshotRecord getItem(final int position) {
		return this.sourceData.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The row position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new cell is inflated only when there is none to recycle; the holder saved in the tag
		// avoids repeated findViewById calls.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_projection_image, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_projection);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final String _url = CourseResUrlFormatter.format(getItem(position).getImages().getType6());
		// Loading into the ImageView lets Glide cancel whatever request a recycled cell was
		// showing before.
		this.mGlideManager.load(_url).placeholder(R.drawable.common_pic_loading_big)
				.error(R.drawable.common_pic_loading_failure_big).into(viewHolder.imageView);
		return convertView;
	}

	class ViewHolder {

		ImageView imageView;

	}
}
