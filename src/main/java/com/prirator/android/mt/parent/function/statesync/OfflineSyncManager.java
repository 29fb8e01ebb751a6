/*
 * Fetches, for one student, the offline state-change log of notices or homework from the server
 * and applies it to the local data managers. syncStateByType first clears the per-student success
 * flag, reads the local head and tail ids and the last sync time, then issues an asynchronous GET.
 * Only a non-null response sets the flag back to true, stores a new sync time and passes the log
 * entries to NoticeDataManager or WorkDataManager. A missing id range ends the call early with the
 * flag left false. The flag and timestamp live in shared preferences and carry state between
 * calls.
 */
package com.prirator.android.mt.parent.function.statesync;

import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefManager;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefOfflineSync;
import com.prirator.android.mt.parent.bridge.http.OkHttpManager;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.taskmanage.NoticeDataManager;
import com.prirator.android.mt.parent.util.taskmanage.WorkDataManager;

/**
 * 离线日志同步管理类
 */
public class OfflineSyncManager {
    private static L log = new L(OfflineSyncManager.class.getSimpleName());

    /**
     * Returns a new instance on every call; the class holds no instance state, so each one behaves
     * the same.
     */
    public static OfflineSyncManager getInstance() {
        return new OfflineSyncManager();
    }

    /**
     * The typeCode is sent as the offlineType request parameter: 1 for notices, 2 for homework.
     */
    public enum OfflineType {
        /**
         * 公告离线同步
         */
        NOTICE(1),
        /**
         * 作业离线同步
         */
        WORK(2);

        int typeCode;

        private OfflineType(int typeCode) {
            this.typeCode = typeCode;
        }

        public int getTypeCode() {
            return this.typeCode;
        }
    }

    /**
     * 离线同步状态
     * 
     * @param type
     * @param token
     * @param studentId
     */
    public void syncStateByType(final OfflineType type, final String token,
            final String studentId) {
        // The bridge is expected to be non-null, since it is dereferenced without a check below
        // and inside the callback.
        FTSharedPrefManager ftSharedPrefManager =
                (FTSharedPrefManager) BridgeFactory.getBridge(
                        "com.prirator.android.mt.parent.SHARED_PREFERENCE", MTApplication.getContext());
        String[] headAndTailId = null;
        String key_timestamp = "";
        String key_sync_success = "";
        String fromId = "";
        String toId = "";

        // Each type picks its own preference keys and data manager; the success key is suffixed
        // with the student id so flags are kept per student.
        if (type == OfflineType.NOTICE) {
            // 公告
            key_timestamp = FTSharedPrefOfflineSync.NOTICE_TIMESTAMP;
            key_sync_success =
                    FTSharedPrefOfflineSync.NOTICE_OFFLINE_SYNC_SUCCESS + studentId;
            NoticeDataManager noticeDataManager =
                    NoticeDataManager.getInstance(MTApplication.getContext());
            headAndTailId = noticeDataManager.getHeadAndTailId(studentId);
        } else if (type == OfflineType.WORK) {
            // 作业
            key_timestamp = FTSharedPrefOfflineSync.WORK_TIMESTAMP;
            key_sync_success =
                    FTSharedPrefOfflineSync.WORK_OFFLINE_SYNC_SUCCESS + studentId;
            WorkDataManager workDataManager =
                    WorkDataManager.getInstance(MTApplication.getContext());
            headAndTailId = workDataManager.getHeadAndTailId(studentId);
        }
        // Final copies are needed because the anonymous callback below captures them and the
        // originals are reassigned above.
        final String key_timestamp_thread = key_timestamp;
        final String key_sync_success_thread = key_sync_success;
        // Read under key_timestamp plus studentId and sent as the time parameter of the request.
        long lastOfflineTime =
                ftSharedPrefManager.getFTSharedPrefOfflineSync().getLastOfflineTime(
                        key_timestamp_thread + studentId);

        // 先将离线同步成功标志置为false
        ftSharedPrefManager.getFTSharedPrefOfflineSync().setLastOfflineSyncSuccess(
                key_sync_success_thread, false);
        // With no local records there is nothing to request; the flag stays false from the step
        // above.
        if (headAndTailId == null || headAndTailId.length == 0) {
            return;
        }
        // Index 0 is sent as toId and index 1 as fromId; for an array {"50", "10"} the request
        // carries fromId=10 and toId=50.
        toId = headAndTailId[0];
        fromId = headAndTailId[1];
        // Either bound being null or empty aborts before any request, again leaving the flag
        // false.
        if (GeneralUtils.isNullOrEmpty(toId) || GeneralUtils.isNullOrEmpty(fromId)) {
            return;
        }
        log.d("offline sync--" + type.name() + "---fromId:" + fromId + "---toId:" + toId);
        OkHttpManager okHttpManager =
                (OkHttpManager) BridgeFactory.getBridge("com.prirator.android.mt.parent.HTTP",
                        MTApplication.getContext());
        // Runs asynchronously, so this method returns before the flag or time change; parameters
        // are token, last sync time, type code and the id range.
        okHttpManager.requestAsyncGet(
                APPConfiguration.getOfflineStateSync(),
                new ITRequestResult<OfflineLogResp>() {
                    @Override
                    public void onSuccessful(OfflineLogResp result) {
                        // A null result leaves the flag false and the stored time untouched.
                        if (result != null) {
                            try {
                                try {
                                    ftSharedPrefManager
                                            .getFTSharedPrefOfflineSync()
                                            .setLastOfflineSyncSuccess(key_sync_success_thread, true);
                                    // Prefers the NTP time from the SDK service; if getting it
                                    // throws, the catch stores the device clock instead, and the
                                    // flag set just before stays true.
                                    long syncGetNtpTime = MtSdkServiceManager.getSdkService().syncGetNtpTime();
                                    // 写入同步时间
                                    ftSharedPrefManager.getFTSharedPrefOfflineSync()
                                            .setLastOfflineTime(key_timestamp_thread, studentId, syncGetNtpTime);
                                } catch (Exception e) {
                                    ftSharedPrefManager.getFTSharedPrefOfflineSync()
                                            .setLastOfflineTime(key_timestamp_thread, studentId,
                                                    System.currentTimeMillis());
                                }

                                // 同步离线数据源
                                switch (type) {
                                    // The log entries are applied only after the flag and time are
                                    // written; an exception here is swallowed by the outer catch,
                                    // leaving those values in place.
                                    case NOTICE:
                                        // 离线同步公告数据
                                        NoticeDataManager.getInstance(MTApplication.getContext())
                                                .updateStateByOffline(result.getLog());
                                        break;
                                    case WORK:
                                        // 离线同步作业数据
                                        WorkDataManager.getInstance(MTApplication.getContext())
                                                .updateStateByOffline(result.getLog());
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    }

                    // Failures are ignored, so the flag stays false and the stored time is
                    // unchanged until a later successful sync.
                    @Override
                    public void onFailure(String failureString, int requestType,
                            OfflineLogResp result) {
                        // ignore
                    }

                    @Override
                    public void onCompleted() {
                        // ignore
                    }

                }, OfflineLogResp.class, new Param("token", token),
                new Param("time", lastOfflineTime), new Param("offlineType", type
                        .getTypeCode()), new Param("fromId", fromId), new Param("toId", toId));
    }
}
