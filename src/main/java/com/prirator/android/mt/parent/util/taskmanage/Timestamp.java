package com.prirator.android.mt.parent.util.taskmanage;

/**
 * 分页位置：一条记录的 id 与发布时间。两者都为 null 表示从最新处开始。
 */
public class Timestamp {

    /**
     * 记录id（recId）
     */
    public String id;

    /**
     * 发布时间（毫秒），null 表示不限
     */
    public Long time;

    public Timestamp() {
    }

    public Timestamp(String id, Long time) {
        this.id = id;
        this.time = time;
    }

    @Override
    public String toString() {
        return "Timestamp{id=" + id + ", time=" + time + "}";
    }
}
