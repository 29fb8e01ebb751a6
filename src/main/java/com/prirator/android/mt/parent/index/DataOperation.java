package com.prirator.android.mt.parent.index;

/**
 * 枚举：数据操作类型
 */
public enum DataOperation {
	
	/**
	 * 添加
	 */
	ADD,
	
	/**
	 * 替换
	 */
	REPLACE,
	
	/**
	 * 删除某一条~
	 */
	DELETE,
	
	/**
	 * 清空窗口数据
	 */
	CLEAR,
	
	/**
	 * 更新某条数据
	 */
	UPDATE;
	
}
