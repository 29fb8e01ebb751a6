/*
 * Plain holder for one gallery image; the id is kept as a string and lastModified as a long, and
 * nothing here checks or converts either value.
 */
package com.prirator.android.mt.parent.model;

/**
 * 相册中的一张图片：路径、媒体库中的编号、最后修改时间（毫秒）。
 */
public class PhotoImage {

	private String imagePath;
	private String imageId;
	private long lastModified;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
}
