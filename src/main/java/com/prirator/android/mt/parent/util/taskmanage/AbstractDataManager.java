/*
 * Abstract base for managers of one displayed list, kept in memory and backed by a database.
 * Subclasses implement the paging and access methods and report each change through
 * mDataChangeListener. That field is never null, because a do-nothing listener replaces an absent
 * one. Data is kept per user, and getUserId reads the current session.
 */
package com.prirator.android.mt.parent.util.taskmanage;

import android.content.Context;

import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.constant.Constants;

import java.util.List;

/**
 * 列表数据管理的基类（通告、作业）：数据库缓存 + 内存中的显示列表，变化通过 {@link DataChangeListener} 通知。
 */
public abstract class AbstractDataManager {

    /**
     * 没有设置监听时使用的空监听，子类可以直接回调 mDataChangeListener
     */
    private static final DataChangeListener NONE = new DataChangeListener() {
        @Override
        public void onDataChange(Constants.DataOperation operation, Constants.DataSource source, int position, int size) {
        }
    };

    protected final Context mContext;

    protected DataChangeListener mDataChangeListener = NONE;

    protected AbstractDataManager(Context context) {
        this.mContext = context;
    }

    /**
     * 设置数据变化的监听，传 null 表示不再监听
     */
    public void setDataChangeListener(DataChangeListener listener) {
        // null falls back to the no-op listener instead of being stored, so callbacks never need a
        // null check.
        this.mDataChangeListener = listener == null ? NONE : listener;
    }

    /**
     * 当前登录用户的id，数据按用户保存
     */
    protected String getUserId() {
        return UserSession.getInstance().getUserId();
    }

    /**
     * 清空显示数据（不通知）
     */
    public abstract void reset();

    /**
     * 显示列表中指定位置的数据
     */
    public abstract Object getItem(int position);

    /**
     * 所有显示数据
     */
    public abstract List<?> getData();

    /**
     * 显示数据的条数
     */
    public abstract int getDisplayCount();

    /**
     * 从数据库加载最新一页
     *
     * @return 加载的条数
     */
    public abstract int loadLatest();

    /**
     * 从数据库接着当前最后一条再加载
     *
     * @param row 条数
     * @return 加载的条数
     */
    public abstract int loadMore(int row);

    /**
     * 清空显示数据并通知
     */
    public abstract void clear();
}
