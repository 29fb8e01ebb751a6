package com.prirator.android.mt.parent.index;

/**
 * key-value操作
 * 
 * <p>
 * 实现了本接口的实例，将成为key-value实体管理者。
 * </p>
 * 
 */
public interface IKeyValueOperation {
	
	/**
	 * 根据key，value，保存
	 */
	public void put(String userId, String key, String value);
	
	/**
	 * 根据key，获得value
	 */
	public String get(String userId, String key);
}
