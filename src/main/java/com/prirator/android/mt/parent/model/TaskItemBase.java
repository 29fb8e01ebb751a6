package com.prirator.android.mt.parent.model;

/**
 * 该接口定义任务列表中Cell的数据模型
 */
public interface TaskItemBase {
  /**
   * feed id
   */
  String getRecId();

  /**
   * 关联任务单ID
   */
  String getMainId();

  /**
   * 获取标题
   */
  String getTitle();

  /**
   * 可选，消息快照
   */
  String getSnapshot();

  /**
   * 内容
   */
  String getContent();

  /**
   * 发送方名字
   */
  String getSenderName();

  /**
   * 发布时间
   */
  long getPublishTime();

  /**
   * 已读状态
   */
  Boolean getReadStatus();

  /**
   * 过期时间
   */
  long getOverDueTime();

  /**
   * 完成状态
   */
  TaskItemStatus getCompleteStatus();
}
