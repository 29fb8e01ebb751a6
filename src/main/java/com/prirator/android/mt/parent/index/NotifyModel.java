package com.prirator.android.mt.parent.index;

import java.io.Serializable;

/**
 * 信息数据模型
 * 
 * <p>
 * 1. 当数据模型有更新的时候，操作类会实例该对象，提供更好的更新细节~
 * 2. 某些操作需要提供数据操作的开始位置，或者数据操作的结束位置。
 * </p>
 * 
 */
public class NotifyModel implements Serializable{

	/**
	 * 数据操作的类型
	 */
	private DataOperation operation;
	
	/**
	 * 数据操作的开始位置
	 */
	private int mStartPosition;
	
	/**
	 * 更新的数量
	 */
	private int mItemCount;
	
	/**
	 * 数据来源
	 */
	private DataSource mLoadFrom;
	
	/**
	 * 构造
	 * @param operation
	 * @param startPosition
	 * @param itemCount
	 * @param loadFrom
	 */
	public NotifyModel(DataOperation operation, int startPosition, int itemCount, DataSource loadFrom) {
		// No range check: negative positions or counts are stored as given.
		this.operation       = operation;
		this.mStartPosition  = startPosition;
		this.mItemCount      = itemCount;
		this.mLoadFrom       = loadFrom;
	}
	
	/**
	 * 构造
	 * [不需要提供用户坐标，插入数量，等相关更新，即可更新界面]
	 * @param operation
	 * @param loadFrom
	 */
	public NotifyModel(DataOperation operation, DataSource loadFrom) {
		// Position and count stay 0 here, so observers get start=0, count=0.
		this.operation       = operation;
		this.mLoadFrom       = loadFrom;
	}
	
	/**
	 * 构造
	 * [适用于只有单一item更新 或者 更新的item不需要考虑item被插入情况 的状况]
	 * @param operation
	 * @param startPosition
	 * @param loadFrom
	 */
	public NotifyModel(DataOperation operation, int startPosition, DataSource loadFrom) {
		// Count is fixed at 1, so UPDATE at position 3 refers to item 3 only.
		this(operation, startPosition, 1, loadFrom);
	}
	
	/**
	 * @return the operation
	 */
	public DataOperation getOperation() {
		return operation;
	}

	/**
	 * @return the mStartPosition
	 */
	public int getStartPosition() {
		return mStartPosition;
	}

	/**
	 * @return the mItemCount
	 */
	public int getItemCount() {
		return mItemCount;
	}

	/**
	 * @return the mLoadFrom
	 */
	public DataSource getLoadFrom() {
		return mLoadFrom;
	}

	@Override
	public String toString() {
		// operation.name() and mLoadFrom.name() throw NullPointerException if either field is
		// null.
		StringBuilder builder = new StringBuilder();
			builder
			.append("DataOperation=")
				.append(operation.name())
				.append(", ")
					.append("mStartPosition=")
					.append(mStartPosition)
					.append(", ")
						.append("mItemCount=")
						.append(mItemCount)
						.append(", ")
							.append("DataSource=")
							.append(mLoadFrom.name());
		return builder.toString();
	}
	
}
