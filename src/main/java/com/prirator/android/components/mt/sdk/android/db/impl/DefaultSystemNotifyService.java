/*
 * Keeps system notifications in the local database through a greenDAO SystemNotifyDao and tracks
 * which ones are processed. Notifications are matched by user and command, and optionally by
 * contact type and id and by related id. add stores a new row and marks it processed at once if a
 * matching processed row already exists. processed marks matching unprocessed rows as done. A
 * single static DAO from DBHelper is shared by the one instance.
 */
package com.prirator.android.components.mt.sdk.android.db.impl;

import com.prirator.android.components.mt.sdk.android.db.DBHelper;
import com.prirator.android.components.mt.sdk.android.db.ISystemNotifyService;
import com.prirator.android.components.mt.sdk.android.db.gen.SystemNotify;
import com.prirator.android.components.mt.sdk.android.db.gen.SystemNotifyDao;
import com.prirator.android.components.mt.sdk.android.db.gen.SystemNotifyDao.Properties;
import com.prirator.android.components.mt.sdk.util.NTPTime;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

/**
 * SystemNotify 默认实现<br>
 * 使用单例模式
 */
public class DefaultSystemNotifyService implements ISystemNotifyService {

	/** 使用单例模式 */
    private static final ISystemNotifyService INSTANCE = new DefaultSystemNotifyService();

    /** SystemNotifyDao */
    private static SystemNotifyDao dao = DBHelper.getInstance().getSystemNotifyDao();

    public static ISystemNotifyService getInstance() {
        return INSTANCE;
    }

    @Override
	public void add(SystemNotify systemNotify) {
    	// The four-argument overload ignores relatedId, so a new notification counts as processed
    	// when any processed row shares its user, command and contact, whatever its related id.
    	boolean isProcessed = this.isProcessed(systemNotify.getUserId(), systemNotify.getCmd(), systemNotify.getContactType(), systemNotify.getContactId());
    	// One clock reading is used for both fields, so a fresh row has addTime equal to
    	// updateTime.
    	long now = NTPTime.now();
    	systemNotify.setAddTime(now);
    	systemNotify.setUpdateTime(now);
    	systemNotify.setProcessed(isProcessed);
    	dao.insert(systemNotify);
	}

	@Override
	public boolean isProcessed(String userId, String cmd) {
		// With all optional filters null, only user and command are matched.
		return isProcessed(userId, cmd, null, null, null);
	}

	@Override
	public boolean isProcessed(String userId, String cmd, Long contactType, String contactId) {
		return isProcessed(userId, cmd, contactType, contactId, null);
	}
	
    @Override
    public boolean isProcessed(String userId, String cmd, Long contactType, String contactId, String relatedId) {
    	QueryBuilder<SystemNotify> queryBuilder =  dao.queryBuilder();
    	WhereCondition userCondition = Properties.UserId.eq(userId);
    	// Successive where calls are ANDed by greenDAO, so every later condition narrows this
    	// filter.
    	queryBuilder.where(userCondition, Properties.Cmd.eq(cmd), Properties.Processed.eq(true));
    	// The contact filters apply only when contactType and contactId are both set. For example,
    	// type 1, id "a" and related null adds just type and id; a null contactType skips both
    	// branches, even if relatedId is given.
    	if (contactType != null && contactId != null && relatedId != null) {
        	queryBuilder.where(queryBuilder.and(Properties.ContactType.eq(contactType),Properties.ContactId.eq(contactId),Properties.RelatedId.eq(relatedId)));
    	} 
		if (contactType != null && contactId != null && relatedId == null) {
            queryBuilder.where(queryBuilder.and(Properties.ContactType.eq(contactType),Properties.ContactId.eq(contactId)));
        }
		// A single matching processed row is enough to return true.
		if (queryBuilder.count() > 0) {
			return true;
		}
        return false;
    }
    
    @Override
    public void processed(String userId, String cmd) {
    	this.processed(userId, cmd, null, null);
    }

    @Override
    public void processed(String userId, String cmd, Long contactType, String contactId) {
    	this.processed(userId, cmd, contactType, contactId, null);
    }

    @Override
	public void processed(SystemNotify systemNotify) {
    	// Unlike add, this passes relatedId, so the match can be narrower.
    	this.processed(systemNotify.getUserId(), systemNotify.getCmd(), 
    			systemNotify.getContactType(), systemNotify.getContactId(), systemNotify.getRelatedId());
	}
    
    @Override
    public void processed(String userId, String cmd, Long contactType, String contactId, String relatedId) {
    	QueryBuilder<SystemNotify> queryBuilder =  dao.queryBuilder();
    	// 只查询尚未处理的通知,再标记为已处理
    	queryBuilder.where(Properties.UserId.eq(userId),Properties.Cmd.eq(cmd),Properties.Processed.eq(false));
    	if (contactType != null && contactId != null && relatedId != null) {
        	queryBuilder.where(queryBuilder.and(Properties.ContactType.eq(contactType),Properties.ContactId.eq(contactId),Properties.RelatedId.eq(relatedId)));
    	}
    	if (contactType != null && contactId != null && relatedId == null) {
            queryBuilder.where(queryBuilder.and(Properties.ContactType.eq(contactType),Properties.ContactId.eq(contactId)));
        }
    	// All rows updated in this call share one timestamp.
    	long now = NTPTime.now();
    	// Rows that are already processed are excluded, so they keep their earlier updateTime.
    	List<SystemNotify> list = queryBuilder.list();
    	for (SystemNotify systemNotify : list) {
    		systemNotify.setUpdateTime(now);
    		systemNotify.setProcessed(true);
		}
		// Writes all changed rows in one transaction.
		dao.updateInTx(list);
    }
    
}
