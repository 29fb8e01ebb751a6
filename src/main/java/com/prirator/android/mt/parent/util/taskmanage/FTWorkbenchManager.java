package com.prirator.android.mt.parent.util.taskmanage;

import android.content.Context;

import com.prirator.android.mt.parent.bean.workbench.WorkbenchModule;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.db.DBManager;
import com.prirator.android.mt.parent.bridge.db.gen.Workbench;
import com.prirator.android.mt.parent.bridge.db.interfaces.IWorkBenchService;
import com.prirator.android.mt.parent.bridge.session.UserSession;

import java.util.List;

/**
 * 工作台数据：读取当前用户缓存的工作台格子（WorkbenchPresenter 从服务器取得后存入数据库）。
 */
public class FTWorkbenchManager {

    private static volatile FTWorkbenchManager INSTANCE;

    private final Context mContext;

    /**
     * 当前服务的用户与其数据库服务；退出登录时释放，下次使用时按新用户重新取得
     */
    private String mUserId;
    private IWorkBenchService mService;

    private FTWorkbenchManager(Context context) {
        this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static FTWorkbenchManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (FTWorkbenchManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FTWorkbenchManager(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 补偿练习格子上的未读数；没有该格子时为 0
     */
    public synchronized int getUnReadCP() {
        List<Workbench> workbenches = getWorkbenches();
        if (workbenches == null) {
            return 0;
        }
        String typeId = WorkbenchModule.CP_EXERCISE.name();
        int unread = 0;
        for (Workbench workbench : workbenches) {
            if (typeId.equals(workbench.getTypeId())) {
                unread += workbench.getUnreadNum();
            }
        }
        return unread;
    }

    /**
     * 退出登录：释放为上一位用户保留的数据
     */
    public synchronized void releaseAllData() {
        mUserId = null;
        mService = null;
    }

    private List<Workbench> getWorkbenches() {
        String userId = UserSession.getInstance().getUserId();
        if (userId == null || userId.length() == 0) {
            return null;
        }
        if (mService == null || !userId.equals(mUserId)) {
            DBManager dbManager = (DBManager) BridgeFactory.getBridge("com.prirator.android.mt.parent.DATABASE", mContext);
            mService = dbManager.getWorkBenchService();
            mUserId = userId;
        }
        return mService.queryAllWorkbenchItem(userId);
    }
}
