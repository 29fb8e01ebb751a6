/*
 * Gives the app one shared greenDAO session over a single SQLite file, plus accessors for the data
 * services. The first getInstance call opens the database through PublishOpenHelper, which is when
 * any table creation or schema upgrade runs, and the resulting session is kept in a static field
 * for every later call. Each service getter just returns the singleton of its Default
 * implementation. The lifecycle callbacks do nothing, so nothing is opened at start or closed at
 * quit.
 */
package com.prirator.android.mt.parent.bridge.db;

import android.content.Context;

import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.BridgeLifeCycleListener;
import com.prirator.android.mt.parent.bridge.db.gen.DaoMaster;
import com.prirator.android.mt.parent.bridge.db.gen.DaoSession;
import com.prirator.android.mt.parent.bridge.db.impl.DefaultDynamicService;
import com.prirator.android.mt.parent.bridge.db.impl.DefaultHomeworkService;
import com.prirator.android.mt.parent.bridge.db.impl.DefaultKeyValueInfoService;
import com.prirator.android.mt.parent.bridge.db.impl.DefaultNoticeService;
import com.prirator.android.mt.parent.bridge.db.impl.DefaultWorkbenchService;
import com.prirator.android.mt.parent.bridge.db.interfaces.IDynamicService;
import com.prirator.android.mt.parent.bridge.db.interfaces.IHomeworkService;
import com.prirator.android.mt.parent.bridge.db.interfaces.IKeyValueInfoService;
import com.prirator.android.mt.parent.bridge.db.interfaces.INoticeService;
import com.prirator.android.mt.parent.bridge.db.interfaces.IWorkBenchService;

import de.greenrobot.dao.query.QueryBuilder;

public class DBManager implements BridgeLifeCycleListener {

    /**
     * Filled on the first getInstance call and never reset in this class, so one session serves
     * the whole process.
     */
    private static DaoSession instance;

    public static DaoSession getInstance() {
        // This check runs on every call, not only the first, so SQL and value logging can be
        // turned on even after the session exists; nothing here turns it back off.
        if (MTRuntime.optionsSQL()) {
            QueryBuilder.LOG_SQL = true;
            QueryBuilder.LOG_VALUES = true;
        }
        if (instance == null) {
            PublishOpenHelper helper = new PublishOpenHelper(MTApplication.getContext(), "focusedu-p.db", null);
            // getWritableDatabase is where SQLiteOpenHelper runs onCreate or onUpgrade, so an
            // error in a schema step surfaces from this first getInstance call.
            DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
            instance = daoMaster.newSession();
        }

        return instance;
    }
    @Override
    public void initOnApplicationCreate(Context context) {
    }

    @Override
    public void clearOnApplicationQuit() {
    }

    public INoticeService getNoticeService() {
        return DefaultNoticeService.getInstance();
    }

    public IHomeworkService getHomeworkService() {
        return DefaultHomeworkService.getInstance();
    }

    public IKeyValueInfoService getKeyValueInfoService(){
        return DefaultKeyValueInfoService.getInstance();
    }

    public IWorkBenchService getWorkBenchService(){
        return DefaultWorkbenchService.getInstance();
    }

    public IDynamicService getDynamicService() {
        return DefaultDynamicService.getInstance();
    }

}
