package com.prirator.android.mt.parent.function.edge;

import android.content.Context;
import android.util.SparseIntArray;

import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefManager;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefUnreadcount;
import com.prirator.android.mt.parent.bridge.session.UserSession;

import de.greenrobot.event.EventBus;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 角标管理：保存各模块的未读数（按用户持久化），变化时通过 EventBus 发出 {@link EdgeNum}，
 * 同时汇总出工作台标签的总数与桌面图标角标数。
 * <p>
 * 模块位置：0 作业，1 通告，5 访客，6 请假，7 电子留言，8 考勤，9 课程，10 选课，11 动态，12 补偿练习。
 * 位置 2（工作台标签）由本类汇总，3、4 不使用。
 */
public class EdgeFactory {

    private static final L l = new L(EdgeFactory.class);

    /**
     * 工作台标签位置（MainActivity.WORKBENCH_INDEX），其角标为所有模块未读数之和
     */
    public static final int WORKBENCH_TAB_INDEX = 2;

    /**
     * 模块角标的最大位置
     */
    private static final int MAX_INDEX = 12;

    /**
     * 桌面图标角标的上限
     */
    private static final int ICON_MAX = 99;

    private static volatile EdgeFactory INSTANCE;

    private final Context mContext;
    private final String mUserId;
    /**
     * index -> 未读数
     */
    private final SparseIntArray mCounts = new SparseIntArray();

    private EdgeFactory(Context context, String userId) {
        this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.mUserId = userId == null ? "" : userId;
        load();
    }

    /**
     * 取得（必要时创建）当前登录用户的角标管理对象。用户变化时重新创建，读取该用户保存的数量。
     */
    public static EdgeFactory getInstance(Context context, String userId) {
        synchronized (EdgeFactory.class) {
            String uid = userId == null ? "" : userId;
            if (INSTANCE == null || !INSTANCE.mUserId.equals(uid)) {
                INSTANCE = new EdgeFactory(context, uid);
            }
            return INSTANCE;
        }
    }

    /**
     * 取得角标管理对象；尚未创建时按当前会话的用户创建。
     */
    public static EdgeFactory getInstance() {
        EdgeFactory instance = INSTANCE;
        if (instance != null) {
            return instance;
        }
        return getInstance(MTApplication.getContext(), UserSession.getInstance().getUserId());
    }

    /**
     * 启动后查询角标：把保存的各模块未读数重新发给界面，并刷新工作台总数与桌面图标角标。
     */
    public void getIconUnreadcount() {
        int[] indexes;
        int[] counts;
        synchronized (this) {
            indexes = new int[mCounts.size()];
            counts = new int[mCounts.size()];
            for (int i = 0; i < mCounts.size(); i++) {
                indexes[i] = mCounts.keyAt(i);
                counts[i] = mCounts.valueAt(i);
            }
        }
        for (int i = 0; i < indexes.length; i++) {
            post(indexes[i], counts[i]);
        }
        notifyTotal();
    }

    /**
     * 设置模块的未读数
     *
     * @param index 模块位置
     * @param num   未读数，负数按 0 处理
     * @param key   旧版本的未读数存储键（FTSharedPrefUnreadcount 中的常量），为空时不写
     */
    public void updateEdgeUnreadNum(int index, int num, String key) {
        if (index < 0 || index > MAX_INDEX || index == WORKBENCH_TAB_INDEX) {
            l.e("updateEdgeUnreadNum: invalid index " + index);
            return;
        }
        int value = Math.max(0, num);
        synchronized (this) {
            mCounts.put(index, value);
        }
        save(index, value, key);
        post(index, value);
        notifyTotal();
    }

    /**
     * 按增量修改模块的未读数，例如读了一条通告传 -1；结果不小于 0。
     */
    public void updateEdgeUnreadNumByIncreatment(int index, int increment, String key) {
        int current;
        synchronized (this) {
            current = mCounts.get(index, 0);
        }
        updateEdgeUnreadNum(index, current + increment, key);
    }

    /**
     * 取得模块的未读数
     */
    public synchronized int getUnreadNum(int index) {
        return mCounts.get(index, 0);
    }

    /**
     * 所有模块未读数之和
     */
    public synchronized int getTotal() {
        int total = 0;
        for (int i = 0; i < mCounts.size(); i++) {
            total += mCounts.valueAt(i);
        }
        return total;
    }

    /**
     * 退出登录时清空：数量归零（界面角标随之消失），删除保存的数量与桌面图标角标。
     */
    public void clear() {
        int[] indexes;
        synchronized (this) {
            indexes = new int[mCounts.size()];
            for (int i = 0; i < mCounts.size(); i++) {
                indexes[i] = mCounts.keyAt(i);
            }
            mCounts.clear();
        }
        FTSharedPrefUnreadcount pref = getPref();
        for (int index : indexes) {
            if (pref != null) {
                pref.setUnreadCount(storeKey(index), 0);
            }
            post(index, 0);
        }
        notifyTotal();
    }

    private void notifyTotal() {
        int total = getTotal();
        post(WORKBENCH_TAB_INDEX, total);
        FTSharedPrefUnreadcount pref = getPref();
        if (pref != null) {
            pref.setUnreadCount(FTSharedPrefUnreadcount.ICON_UNREAD_COUNT, total);
        }
        applyIconBadge(total);
    }

    private void post(int index, int count) {
        EventBus.getDefault().post(new EdgeNum(index, String.valueOf(count), true));
    }

    /**
     * 桌面图标角标，超过 99 显示 99，0 时移除。启动器不支持角标时忽略。
     */
    private void applyIconBadge(int total) {
        try {
            if (total > 0) {
                ShortcutBadger.with(mContext).count(Math.min(total, ICON_MAX));
            } else {
                ShortcutBadger.with(mContext).remove();
            }
        } catch (Exception e) {
            l.i("icon badge not supported: " + e.getMessage());
        }
    }

    private void load() {
        FTSharedPrefUnreadcount pref = getPref();
        if (pref == null) {
            return;
        }
        for (int index = 0; index <= MAX_INDEX; index++) {
            if (index == WORKBENCH_TAB_INDEX) {
                continue;
            }
            int count = pref.getInt(storeKey(index), 0);
            if (count > 0) {
                mCounts.put(index, count);
            }
        }
    }

    private void save(int index, int count, String key) {
        FTSharedPrefUnreadcount pref = getPref();
        if (pref == null) {
            return;
        }
        pref.setUnreadCount(storeKey(index), count);
        if (GeneralUtils.isNotNullOrEmpty(key)) {
            pref.setUnreadCount(key, count);
        }
    }

    private String storeKey(int index) {
        return "edge_" + mUserId + "_" + index;
    }

    private FTSharedPrefUnreadcount getPref() {
        try {
            FTSharedPrefManager manager = (FTSharedPrefManager) BridgeFactory.getBridge(
                    "com.prirator.android.mt.parent.SHARED_PREFERENCE", mContext);
            return manager == null ? null : manager.getFTSharedPrefUnreadcount();
        } catch (Exception e) {
            l.e("unread count preference unavailable: " + e.getMessage());
            return null;
        }
    }
}
