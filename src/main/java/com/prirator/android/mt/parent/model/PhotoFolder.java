/*
 * Parcelable value object for a photo folder whose equality and hash rest only on the bucket name.
 * Folders with the same name therefore collapse into one in sets and maps, whatever their counts
 * or cover paths. The parcel constructor must read the three fields in the same order that
 * writeToParcel writes them.
 */
package com.prirator.android.mt.parent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册中的一个图片文件夹：名称、图片数、封面（第一张图片）的路径。同名的文件夹视为同一个。
 */
public class PhotoFolder implements Parcelable {

	private String bucketName;
	private int count;
	private String firstImagePath;

	public PhotoFolder() {
	}

	/**
	 * Reads name, count and path in exactly the order writeToParcel writes them; changing one side
	 * alone shifts every later field.
	 */
	protected PhotoFolder(Parcel in) {
		bucketName = in.readString();
		count = in.readInt();
		firstImagePath = in.readString();
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof PhotoFolder)) {
			return false;
		}
		String other = ((PhotoFolder) o).bucketName;
		// Compares names safely when they are null: two folders with null names are equal, which
		// matches hashCode returning 0 for null.
		return bucketName == null ? other == null : bucketName.equals(other);
	}

	@Override
	public int hashCode() {
		return bucketName == null ? 0 : bucketName.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bucketName);
		dest.writeInt(count);
		dest.writeString(firstImagePath);
	}

	public static final Creator<PhotoFolder> CREATOR = new Creator<PhotoFolder>() {
		@Override
		public PhotoFolder createFromParcel(Parcel in) {
			return new PhotoFolder(in);
		}

		@Override
		public PhotoFolder[] newArray(int size) {
			return new PhotoFolder[size];
		}
	};
}
