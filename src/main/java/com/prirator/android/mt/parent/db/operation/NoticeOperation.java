/*
 * Stores received notices behind the shared disk-cache interface by forwarding each call to the
 * notice database service. It keeps nothing itself.
 */
package com.prirator.android.mt.parent.db.operation;

import com.prirator.android.mt.parent.bridge.db.gen.ReceivedNotice;
import com.prirator.android.mt.parent.bridge.db.impl.DefaultNoticeService;
import com.prirator.android.mt.parent.bridge.db.interfaces.INoticeService;
import com.prirator.android.mt.parent.index.DiskCacheOperation;
import com.prirator.android.mt.parent.util.taskmanage.Timestamp;

import java.util.List;

/**
 * 通知的本地存储：DiskCacheOperation 的各项操作交给通知数据库服务
 */
public class NoticeOperation implements DiskCacheOperation<ReceivedNotice> {

    private static final NoticeOperation INSTANCE = new NoticeOperation();

    private NoticeOperation() {
    }

    public static NoticeOperation getInstance() {
        return INSTANCE;
    }

    /**
     * Fetched fresh on each call, so a different instance from DefaultNoticeService.getInstance is
     * picked up without a restart.
     */
    private INoticeService service() {
        return DefaultNoticeService.getInstance();
    }

    /**
     * 按发布时间从新到旧，取 header（不含）与 end（含）之间的至多 row 条；为 null 的边界不限
     */
    @Override
    public List<ReceivedNotice> load(String userId, Timestamp header, Timestamp end, int row) {
        // A null header or end becomes a pair of nulls for its time and id; the remaining
        // arguments are row and the constant flags true and false.
        return service().search(userId, header == null ? null : header.time, header == null ? null : header.id,
                end == null ? null : end.time, end == null ? null : end.id, row, true, false);
    }

    @Override
    public void add(String userId, List<ReceivedNotice> data) {
        service().add(userId, data);
    }

    @Override
    public void clear(String userId) {
        service().clear(userId);
    }

    @Override
    public boolean delete(String userId, String recId) {
        // The record is found by recId alone; userId goes unused here, in the single-item load and
        // in every update method below, while add and clear pass it on.
        return service().remove(recId);
    }

    @Override
    public ReceivedNotice load(String userId, String recId) {
        return service().search(recId);
    }

    @Override
    public boolean setJoin(String userId, String recId, boolean join) {
        return service().update(recId, null, null, join);
    }

    @Override
    public boolean setRead(String userId, String recId, boolean read) {
        return service().read(recId, read);
    }

    @Override
    public boolean overDue(String userId, String recId) {
        return service().update(recId, null, true, null);
    }

    @Override
    public boolean withdraw(String userId, String recId, boolean read) {
        // The withdraw flag goes first in the five-argument update, and the read value is the last
        // argument.
        return service().update(recId, true, null, null, read);
    }
}
