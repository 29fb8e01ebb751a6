package com.prirator.android.mt.parent.db;

/**
 * 键值对访问接口
 */
public interface IKeyValueInfoService {
    /**
     * 获取值
     */
    String get(String namespace,String key);

    /**
     * 放置键值对
     */
    void put(String namespace,String key,String value);

    /**
     * 只清除某一namespace
     */
    void clear(String namespace);
}
