package com.prirator.android.mt.parent.index.core;

import com.prirator.android.mt.parent.bridge.db.DBManager;
import com.prirator.android.mt.parent.bridge.db.gen.KeyValueInfo;
import com.prirator.android.mt.parent.bridge.db.gen.KeyValueInfoDao;
import com.prirator.android.mt.parent.index.DataOperation;
import com.prirator.android.mt.parent.index.DataSource;
import com.prirator.android.mt.parent.index.IKeyValueOperation;
import com.prirator.android.mt.parent.index.NotifyModel;

/**
 * 未读通知和未读作业的数量：保存在当前用户的键值表中，每次变化都以 UPDATE 通知观察者
 */
public class KeyValueInfoManager extends AbstractDataManager<KeyValueInfo> implements IKeyValueOperation {

    private static final String KEY_UNREAD_NOTICE = "unread_notice";

    private static final String KEY_UNREAD_HOMEWORK = "unread_homework";

    private static volatile KeyValueInfoManager INSTANCE;

    private int unreadNotice;

    private int unreadHomework;

    private KeyValueInfoManager() {
    }

    public static KeyValueInfoManager getInstance() {
        if (INSTANCE == null) {
            synchronized (KeyValueInfoManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new KeyValueInfoManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 读出当前用户保存的未读数
     */
    public void initUnreadCount() {
        synchronized (this) {
            unreadNotice = toInt(get(getUserId(), KEY_UNREAD_NOTICE));
            unreadHomework = toInt(get(getUserId(), KEY_UNREAD_HOMEWORK));
        }
        notifyMyObserver(new NotifyModel(DataOperation.UPDATE, DataSource.DATABASE));
    }

    /**
     * 服务器给出的未读数
     */
    public void syncUnreadCount(int notice, int homework) {
        synchronized (this) {
            unreadNotice = notice;
            unreadHomework = homework;
            save();
        }
        notifyMyObserver(new NotifyModel(DataOperation.UPDATE, DataSource.NETWORK));
    }

    public void addUnreadNotice(int count) {
        synchronized (this) {
            unreadNotice = Math.max(0, unreadNotice + count);
            save();
        }
        notifyMyObserver(new NotifyModel(DataOperation.UPDATE, DataSource.DATABASE));
    }

    public void addUnreadHomework(int count) {
        synchronized (this) {
            unreadHomework = Math.max(0, unreadHomework + count);
            save();
        }
        notifyMyObserver(new NotifyModel(DataOperation.UPDATE, DataSource.DATABASE));
    }

    public synchronized int getUnreadNotice() {
        return unreadNotice;
    }

    public synchronized int getUnreadHomework() {
        return unreadHomework;
    }

    /**
     * 清空内存中的未读数（保存的值不变，下次 initUnreadCount 再读出）
     */
    public synchronized void clearUnreadCount() {
        unreadNotice = 0;
        unreadHomework = 0;
    }

    private void save() {
        String userId = getUserId();
        put(userId, KEY_UNREAD_NOTICE, String.valueOf(unreadNotice));
        put(userId, KEY_UNREAD_HOMEWORK, String.valueOf(unreadHomework));
    }

    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private KeyValueInfo find(String userId, String key) {
        return dao().queryBuilder()
                .where(KeyValueInfoDao.Properties.UserId.eq(userId), KeyValueInfoDao.Properties.Key.eq(key))
                .limit(1)
                .unique();
    }

    private KeyValueInfoDao dao() {
        return DBManager.getInstance().getKeyValueInfoDao();
    }

    @Override
    public void put(String userId, String key, String value) {
        KeyValueInfo info = find(userId, key);
        if (info == null) {
            dao().insert(new KeyValueInfo(null, userId, key, value));
        } else {
            info.setValue(value);
            dao().update(info);
        }
    }

    @Override
    public String get(String userId, String key) {
        KeyValueInfo info = find(userId, key);
        return info == null ? null : info.getValue();
    }
}
