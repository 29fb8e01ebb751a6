/*
 * Keeps per-user workbench items in greenDAO through one shared instance, whose DAO comes from
 * DBManager at class load. Items are read back in Id order, inserted in bulk with the user's id
 * stamped on each, deleted per user, and have their unread count changed by type id.
 */
package com.prirator.android.mt.parent.bridge.db.impl;

import com.prirator.android.mt.parent.bridge.db.DBManager;
import com.prirator.android.mt.parent.bridge.db.gen.Workbench;
import com.prirator.android.mt.parent.bridge.db.gen.WorkbenchDao;
import com.prirator.android.mt.parent.bridge.db.interfaces.IWorkBenchService;

import de.greenrobot.dao.query.Query;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DefaultWorkbenchService implements IWorkBenchService {

    private static final DefaultWorkbenchService INSTANCE = new DefaultWorkbenchService();
    private WorkbenchDao dao = DBManager.getInstance().getWorkbenchDao();

    public static DefaultWorkbenchService getInstance() {
        return INSTANCE;
    }

    @Override
    public List<Workbench> queryAllWorkbenchItem(String userId) {
        // Returns null for a null or empty userId; otherwise returns the list greenDAO builds,
        // ordered by Id ascending.
        if (StringUtils.isEmpty(userId)) {
            return null;
        }
        Query<Workbench> workbenches =
                dao.queryBuilder()
                        .where(WorkbenchDao.Properties.UserId.eq(userId))
                        .orderAsc(WorkbenchDao.Properties.Id)
                        .build();
        return workbenches.list();
    }

    @Override
    public void insertAllWorkbench(String userId, List<Workbench> workbenches) {
        // A null list is ignored. Each item gets userId set in place and is stored with plain
        // insert rather than insertOrReplace, so no existing row is overwritten.
        if (workbenches == null) {
            return;
        }
        for (int i = 0; i < workbenches.size(); i++) {
            Workbench workbench = workbenches.get(i);
            workbench.setUserId(userId);
            dao.insert(workbench);
        }
    }

    @Override
    public void deleteAllWorkbench(String userId) {
        // Deletes rows in the database only; entities already loaded stay in the DAO's cache.
        dao.queryBuilder()
                .where(WorkbenchDao.Properties.UserId.eq(userId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void updateUnreadCount(String userId, String workbenchId,int num) {
        List<Workbench> workbenches = dao.queryBuilder().where(WorkbenchDao.Properties.UserId.eq(userId))
                .where(WorkbenchDao.Properties.TypeId.eq(workbenchId)).build().list();
        // Only the first row matching both userId and TypeId is updated; with no match nothing
        // changes.
        if(workbenches!=null && workbenches.size()>0)
        {
            Workbench workbench = workbenches.get(0);
            workbench.setUnreadNum(num);
            dao.update(workbench);
        }
    }
}
