package com.prirator.android.mt.parent.db;

import com.prirator.android.mt.parent.bridge.db.gen.ReceivedNotice;

import java.util.List;

/**
 * 消息访问接口
 */
public interface INoticeService {
    /**
     * 新增消息
     */
    void add(ReceivedNotice receivedNotice);

    /**
     * 删除用户所有消息
     */
    void clear(String userId);

    /**
     * 删除消息
     */
    Boolean remove(String recId);
    /**
     * 已读消息
     */
    boolean read(String recId, Boolean read);

    /**
     * 更新消息状态
     */
    boolean update(String recId, Boolean read, Boolean join, Boolean withdrawn, Boolean hasPic);

    /**
     * 更新消息状态
     */
    boolean update(String recId, Boolean read, Boolean join, Boolean withdrawn);

    /**
     *  查找消息
     */
    ReceivedNotice search(String recId);

    /**
     * 查找消息
     * @param userId 用户ID
     * @param fromTime 开始时间
     * @param subjectName 科目名称
     * @param endTime 终止时间
     * @param keyword 关键字查询
     * @param status 1：未完成，2：已完成，3:全部
     * @param completed 完成状态。
     *                  对于正常notice,根据homework的completed,undo为true作业转发状态不是未读
     *                  对于登场notice，（选作业）为false的项目未完成，true项目已完成；
     * @param withdrawn 是否撤回
     */
    List<ReceivedNotice> search(String userId, Long fromTime, String subjectName, Long endTime, String keyword, int status, Boolean completed, Boolean withdrawn) ;
}
