package com.prirator.android.mt.parent.db;

import com.prirator.android.mt.parent.bridge.db.gen.ReceivedHomework;

import java.util.List;

/**
 * 作业访问接口
 */
public interface IHomeworkService {
    /**
     * 新增作业
     */
    void add(ReceivedHomework receivedHomework);


    /**
     * 删除用户所有作业
     */
    void clear(String userId);


    /**
     * 已读作业
     */
    boolean read(String recId, Boolean read);

    /**
     * 删除作业
     */
    boolean remove(String recId);

    /**
     * 更新作业状态
     */
    boolean update(String recId, Boolean join, Boolean withdrawn);

    /**
     * 更新作业状态
     */
    boolean update(String recId, Boolean read, Boolean join, Boolean withdrawn);

    /**
     * 查找作业
     */
    ReceivedHomework search(String recId);

    /**
     * @param userId      用户ID
     * @param fromTime    开始时间
     * @param subjectName 科目名称
     * @param endTime     终止时间
     * @param keyword     关键字查询
     * @param status      1：未完成，2：已完成，3:全部， 指未登场作业Notice的status；
     *                    对homework而言，只有“全部”分类(即“3”)有效。
     * @param completed   完成状态。
     *                    对于正常notice，根据homework的completed,undo为true未完成，false已完成；
     *                    对于登场notice，（选作业）为false的项目未完成，true项目已完成；
     * @param withdrawn   是否撤回
     */
    List<ReceivedHomework> search(String userId, Long fromTime, String subjectName, Long endTime, String keyword, int status, Boolean completed, Boolean withdrawn);
}
