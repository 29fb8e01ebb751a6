/*
 * Reads and writes per-user dynamic entries through one shared instance, whose greenDAO DAO is
 * taken from DBManager when the class loads, so DBManager must be ready by then. Reads turn each
 * stored Dynamic into a DynamicBean, newest publish time first. Writes go the other way through
 * DynamicBean.getTeacherDynamic and insert-or-replace.
 */
package com.prirator.android.mt.parent.bridge.db.impl;

import com.prirator.android.mt.parent.bean.dynamic.DynamicBean;
import com.prirator.android.mt.parent.bridge.db.DBManager;
import com.prirator.android.mt.parent.bridge.db.gen.Dynamic;
import com.prirator.android.mt.parent.bridge.db.gen.DynamicDao;
import com.prirator.android.mt.parent.bridge.db.interfaces.IDynamicService;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DefaultDynamicService implements IDynamicService {

    private static final DefaultDynamicService INSTANCE = new DefaultDynamicService();
    private DynamicDao dao = DBManager.getInstance().getDynamicDao();

    public static DefaultDynamicService getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null rather than an empty list, both for a null or empty userId and when the user
     * has no rows.
     */
    public List<DynamicBean> query(String userId) {
        if (StringUtils.isEmpty(userId)) {
            return null;
        }
        Query<Dynamic> schedules =
                dao.queryBuilder()
                        .where(DynamicDao.Properties.UserId.eq(userId))
                        .orderDesc(DynamicDao.Properties.PublishTime)
                        .build();
        List<Dynamic> all = schedules.list();
        if (all != null && !all.isEmpty()) {
            List<DynamicBean> dynamicBeanList = new ArrayList<>();
            for (Dynamic dynamic : all) {
                dynamicBeanList.add(new DynamicBean(dynamic));
            }
            return dynamicBeanList;
        }
        return null;
    }

    /**
     * insertOrReplace overwrites a row with the same key, so adding the same entry twice leaves
     * one row.
     */
    public void add(String userId, DynamicBean dynamicBean) {
        Dynamic dynamic = DynamicBean.getTeacherDynamic(dynamicBean, userId);
        dao.insertOrReplace(dynamic);
    }

    /**
     * The list must be non-null; each element is stored by its own call, not in one batch.
     */
    public void add(String userId, List<DynamicBean> dynamicBeanList) {
        for (DynamicBean dynamicBean : dynamicBeanList) {
            add(userId, dynamicBean);
        }
    }

    @Override
    public void clear(String userId) {
        // Deletes the user's rows with one query in the database; entities already loaded stay in
        // the DAO's cache and are not detached.
        dao.queryBuilder()
                .where(DynamicDao.Properties.UserId.eq(userId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

}
