/*
 * Caches class feed items for the logged-in user, with the newest item first. It keeps an
 * in-memory list in step with the rows saved per user in the database. Every public method is
 * synchronized and calls ensureLoaded first, which loads the database rows when the user changes
 * or after a release. New pages from refresh go to the head and older pages go to the tail. Items
 * with the same id are removed first, so each id appears once. The first and last publish times
 * bound the next refresh and load-more requests.
 */
package com.prirator.android.mt.parent.util.taskmanage;

import com.prirator.android.lib.capability.log.L;
import com.prirator.android.mt.parent.bean.dynamic.DynamicBean;
import com.prirator.android.mt.parent.bridge.db.impl.DefaultDynamicService;
import com.prirator.android.mt.parent.bridge.session.UserSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 班级动态的数据：内存中的列表（新的在前）与按用户保存的数据库缓存。
 * 刷新时以最新一条的发布时间为 fromTime，加载更多时以最旧一条的发布时间为 toTime。
 */
public class DynamicDataManager {

    private static final L l = new L(DynamicDataManager.class);

    private static volatile DynamicDataManager INSTANCE;

    private final List<DynamicBean> mDynamics = new ArrayList<DynamicBean>();

    /**
     * 内存列表所属的用户；为 null 表示尚未从数据库读入
     */
    private String mUserId;

    private DynamicDataManager() {
    }

    public static DynamicDataManager getInstance() {
        if (INSTANCE == null) {
            synchronized (DynamicDataManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DynamicDataManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 缓存的动态列表（副本）。第一次使用或换了用户时从数据库读入。
     */
    public synchronized List<DynamicBean> getDynamicList() {
        ensureLoaded();
        // The caller gets a copy, so changing it does not affect the cache, and later updates do
        // not show in it.
        return new ArrayList<DynamicBean>(mDynamics);
    }

    /**
     * 最新一条的发布时间，没有数据时为 0
     */
    public synchronized long getDynamicFromTime() {
        ensureLoaded();
        // Relies on newest-first order, which head insertion keeps. Index 0 is therefore the
        // latest publish time.
        return mDynamics.isEmpty() ? 0 : mDynamics.get(0).getPublishTime();
    }

    /**
     * 最旧一条的发布时间，没有数据时为 0
     */
    public synchronized long getDynamicToTime() {
        ensureLoaded();
        return mDynamics.isEmpty() ? 0 : mDynamics.get(mDynamics.size() - 1).getPublishTime();
    }

    /**
     * 新数据太多（服务器表示还有更多）时，用新的一页替换全部缓存
     */
    public synchronized void updateLocalDynamicListData(List<DynamicBean> list) {
        // Loading first sets mUserId to the current user, so a later ensureLoaded does not reload
        // and throw away the list placed here.
        ensureLoaded();
        mDynamics.clear();
        if (list != null) {
            mDynamics.addAll(list);
        }
        String userId = currentUserId();
        // With nobody logged in the list stays in memory only. The next ensureLoaded then clears
        // it.
        if (userId != null) {
            DefaultDynamicService.getInstance().clear(userId);
            if (list != null && !list.isEmpty()) {
                DefaultDynamicService.getInstance().add(userId, list);
            }
        }
    }

    /**
     * 刷新得到的新动态加到列表前面（同一动态只保留新的一条）
     */
    public synchronized void addToDynamicListHead(List<DynamicBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        ensureLoaded();
        // Example: memory holds A, C, D and the new list holds A, B. After removal memory is C, D,
        // and adding at the head gives A, B, C, D.
        removeSame(list);
        mDynamics.addAll(0, list);
        save(list);
    }

    /**
     * 加载更多得到的旧动态加到列表后面（同一动态只保留新的一条）
     */
    public synchronized void addToDynamicListTail(List<DynamicBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        ensureLoaded();
        removeSame(list);
        mDynamics.addAll(list);
        save(list);
    }

    /**
     * 清除缓存：清空内存列表并删除当前用户保存的动态
     */
    public synchronized void clearLocalCache() {
        mDynamics.clear();
        String userId = currentUserId();
        if (userId != null) {
            DefaultDynamicService.getInstance().clear(userId);
        }
        // mUserId stays set to the current user, so the next access does not reload. The emptied
        // list is treated as already loaded.
        mUserId = userId;
    }

    /**
     * 退出登录：释放内存中的数据，数据库缓存保留给该用户下次登录
     */
    public synchronized void releaseAllData() {
        mDynamics.clear();
        // Clearing mUserId forces the next access to reload from the database, which still holds
        // this user's rows.
        mUserId = null;
    }

    private void ensureLoaded() {
        String userId = currentUserId();
        if (userId == null) {
            mDynamics.clear();
            mUserId = null;
            return;
        }
        // The same user as last loaded means memory is already in step; nothing is read again.
        if (userId.equals(mUserId)) {
            return;
        }
        mDynamics.clear();
        try {
            List<DynamicBean> stored = DefaultDynamicService.getInstance().query(userId);
            if (stored != null) {
                mDynamics.addAll(stored);
            }
        } catch (Exception e) {
            l.e("load cached dynamics failed: " + e.getMessage());
        }
        mUserId = userId;
    }

    private void removeSame(List<DynamicBean> incoming) {
        Set<String> ids = new HashSet<String>();
        for (DynamicBean bean : incoming) {
            // Incoming items without an id are never matched, and cached items with a null id are
            // never removed.
            if (bean.getDynamicId() != null) {
                ids.add(bean.getDynamicId());
            }
        }
        for (int i = mDynamics.size() - 1; i >= 0; i--) {
            if (ids.contains(mDynamics.get(i).getDynamicId())) {
                mDynamics.remove(i);
            }
        }
    }

    private void save(List<DynamicBean> list) {
        String userId = currentUserId();
        if (userId != null) {
            DefaultDynamicService.getInstance().add(userId, list);
        }
    }

    private String currentUserId() {
        String userId = UserSession.getInstance().getUserId();
        // An empty user id counts as logged out, the same as null.
        return userId == null || userId.length() == 0 ? null : userId;
    }
}
