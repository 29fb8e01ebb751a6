/*
 * Parcelable reply attachment carrying a task id, local file path and file type. writeToParcel and
 * CREATOR move exactly these three values across the parcel, in the same order.
 */
package com.prirator.android.mt.parent.model;

import com.prirator.android.mt.parent.bean.main.ResourceFile;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * 回复文件
 */
public class ReplyFile implements Parcelable{
	public static int TYPE_IMG = 1;
	public static int TYPE_VOICE = 2;
	long taskId = 0;
	String filePath = "";
	/**
	 * Defaults to the image type; setFileType accepts any int.
	 */
	int fileType = TYPE_IMG;
	/**
	 * Not written to the parcel, so copies rebuilt by CREATOR always have this as null.
	 */
	public ResourceFile file = null;
	public ReplyFile(){
		
	}
	
	public int getFileType(){
		return fileType;
	}
	
	public void setFileType(int type){
		this.fileType = type;
	}
	
	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}


	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order long, string, int must match the reads in createFromParcel. Reordering
		// either side misreads the fields.
		dest.writeLong(taskId);
		dest.writeString(filePath);
		dest.writeInt(fileType);
	}
	public static final Creator<ReplyFile> CREATOR = new Creator<ReplyFile>(){

		@Override
		public ReplyFile createFromParcel(Parcel source) {
			ReplyFile r = new ReplyFile();
			r.setTaskId(source.readLong());
			r.setFilePath(source.readString());
			r.setFileType(source.readInt());
			return r;
		}

		@Override
		public ReplyFile[] newArray(int size) {
			// Returns an array of nulls of the requested size for the platform to fill.
			return new ReplyFile[size];
		}
	};
}
