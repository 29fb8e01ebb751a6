/*
 * Task states, each tied to the drawable resource id passed to its constructor and returned by
 * icon(). NORMAL carries -1 instead.
 */
package com.prirator.android.mt.parent.model;

import com.prirator.android.mt.parent.R;

/**
 * 功    能：作业状态
 */
public enum TaskItemStatus {
	NORMAL(-1), UNFINISHED(R.drawable.message_icon_unfinished),COMPLETED(R.drawable.message_icon_completed),EXPIRED(R.drawable.message_icon_expired),WITHDRAWN(R.drawable.message_icon_withdrawn);
	
	int icon;
	TaskItemStatus(int icon){
		this.icon = icon;
	}
	
	public int icon(){
		return icon;
	}
}
