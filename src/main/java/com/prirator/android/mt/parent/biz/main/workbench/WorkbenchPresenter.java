package com.prirator.android.mt.parent.biz.main.workbench;

import com.alibaba.fastjson.JSON;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.workbench.WorkbenchModule;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.db.DBManager;
import com.prirator.android.mt.parent.bridge.db.gen.Workbench;
import com.prirator.android.mt.parent.bridge.db.interfaces.IWorkBenchService;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.function.edge.EdgeFactory;
import com.prirator.android.mt.parent.function.edge.EdgeNum;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The workbench tab. Cells come from GET /services/workbench/parent (a JSON array of cells, each
 * with typeId, groupName, title, icon, url, serverName, showType, unreadNum) and are cached per user in the
 * workbench table, so the page is drawn from the cache first and replaced when the server answers.
 * A cell whose typeId names a WorkbenchModule opens that native screen, a cell with a url opens
 * the H5 app page (at serverName when that is an address, else at the business server), anything
 * else is unsupported.
 */
public class WorkbenchPresenter extends BasePresenter<IWorkbenchView> {

    /**
     * Badge (EdgeFactory) index of each native module that counts unread items.
     */
    private static final Map<WorkbenchModule, Integer> EDGE_INDEX = new LinkedHashMap<WorkbenchModule, Integer>();

    static {
        EDGE_INDEX.put(WorkbenchModule.PARENT_WORK_LIST, 0);
        EDGE_INDEX.put(WorkbenchModule.PARENT_NOTICE_LIST, 1);
        EDGE_INDEX.put(WorkbenchModule.INVITED, 5);
        EDGE_INDEX.put(WorkbenchModule.LEAVE, 6);
        EDGE_INDEX.put(WorkbenchModule.ELECTRONMESSAGE, 7);
        EDGE_INDEX.put(WorkbenchModule.ATTENDANCEERROR, 8);
        EDGE_INDEX.put(WorkbenchModule.PARENT_COURSE, 9);
        EDGE_INDEX.put(WorkbenchModule.COURSE_CHOICE_TEN, 10);
        EDGE_INDEX.put(WorkbenchModule.DYNAMIC, 11);
        EDGE_INDEX.put(WorkbenchModule.CP_EXERCISE, 12);
    }

    /**
     * True while the cell list request is in flight, so onStart does not stack requests.
     */
    private boolean isLoading = false;

    public WorkbenchPresenter(boolean isRegisterEventBus) {
        super(isRegisterEventBus);
    }

    private IWorkBenchService getWorkBenchService() {
        return ((DBManager) BridgeFactory.getBridge("com.prirator.android.mt.parent.DATABASE", mAppContext))
                .getWorkBenchService();
    }

    /**
     * Draws the page from the cached cells.
     *
     * @param isFirst true on the first draw after the tab is built: an empty cache then only
     *                clears the page and waits for the server, instead of showing the empty page
     */
    public void loadPageFromCache(boolean isFirst) {
        if (mvpView == null) {
            return;
        }
        List<Workbench> workbenches = getWorkBenchService().queryAllWorkbenchItem(mUserSession.getUserId());
        if (isFirst && GeneralUtils.isNullOrZeroSize(workbenches)) {
            mvpView.showNullPage();
            return;
        }
        drawPage(workbenches);
    }

    /**
     * Called each time the tab becomes visible: fetches the cells from the server.
     */
    public void startPage() {
        if (isLoading || !NetworkUtil.isNetworkConnected()) {
            return;
        }
        isLoading = true;
        mOkHttpManager.requestAsyncGetByTag(APPConfiguration.getWorkbenchUrl(), getName(), new ITRequestResult<String>() {
            @Override
            public void onSuccessful(String value) {
                List<Workbench> workbenches = GeneralUtils.isNullOrEmpty(value)
                        ? new ArrayList<Workbench>() : JSON.parseArray(value, Workbench.class);
                String userId = mUserSession.getUserId();
                IWorkBenchService service = getWorkBenchService();
                // The server list replaces the cache as a whole, in the server's order.
                service.deleteAllWorkbench(userId);
                for (Workbench workbench : workbenches) {
                    workbench.setId(null);
                }
                service.insertAllWorkbench(userId, workbenches);
                // The server's counts are the newest: the badges take them over.
                for (Workbench workbench : workbenches) {
                    Integer index = edgeIndexOf(workbench);
                    if (index != null) {
                        EdgeFactory.getInstance().updateEdgeUnreadNum(index, unreadOf(workbench), "");
                    }
                }
                if (mvpView != null) {
                    drawPage(service.queryAllWorkbenchItem(userId));
                }
            }

            @Override
            public void onFailure(String errorMsg, int code, String value) {
                // The cached page stays as it is.
                l.e("load workbench failed: " + code + " " + errorMsg);
            }

            @Override
            public void onCompleted() {
                isLoading = false;
            }
        }, String.class, new Param("token", mUserSession.getEduToken()));
    }

    /**
     * The cached cells start with the counts of their last download; each takes the current
     * badge count of its module, and the page is redrawn when one changed.
     */
    public void processUnReadCount() {
        String userId = mUserSession.getUserId();
        IWorkBenchService service = getWorkBenchService();
        List<Workbench> workbenches = service.queryAllWorkbenchItem(userId);
        if (GeneralUtils.isNullOrZeroSize(workbenches)) {
            return;
        }
        boolean changed = false;
        for (Workbench workbench : workbenches) {
            Integer index = edgeIndexOf(workbench);
            if (index == null) {
                continue;
            }
            int count = EdgeFactory.getInstance().getUnreadNum(index);
            if (count != unreadOf(workbench)) {
                service.updateUnreadCount(userId, workbench.getTypeId(), count);
                changed = true;
            }
        }
        if (changed && mvpView != null) {
            mvpView.refreshOpeUi();
        }
    }

    /**
     * A cell was tapped.
     */
    public void skipTo(Workbench workbench) {
        if (mvpView == null || workbench == null) {
            return;
        }
        WorkbenchModule module = parseModule(workbench.getTypeId());
        if (module != null) {
            mvpView.openNativeActivity(module, workbench.getTypeId());
        } else if (GeneralUtils.isNotNullOrEmpty(workbench.getUrl())) {
            // An H5 app lives on the business server unless the cell names its own server.
            String server = workbench.getServerName();
            if (server == null || !server.startsWith("http")) {
                server = APPConfiguration.getFocusteachURL();
            }
            mvpView.openHtmlAppPage(server, workbench.getUrl(), workbench.getTitle());
        } else {
            mvpView.openUnsupportedFunction(workbench.getTitle());
        }
    }

    /**
     * A module's badge count changed (list read, new message): its cell follows.
     */
    public void onEventMainThread(EdgeNum edgeNum) {
        if (edgeNum == null) {
            return;
        }
        int count;
        try {
            count = Integer.parseInt(edgeNum.getNum().trim());
        } catch (RuntimeException e) {
            return;
        }
        String userId = mUserSession.getUserId();
        IWorkBenchService service = getWorkBenchService();
        List<Workbench> workbenches = service.queryAllWorkbenchItem(userId);
        if (workbenches == null) {
            return;
        }
        for (Workbench workbench : workbenches) {
            Integer index = edgeIndexOf(workbench);
            if (index != null && index == edgeNum.getIndex() && count != unreadOf(workbench)) {
                service.updateUnreadCount(userId, workbench.getTypeId(), count);
                if (mvpView != null) {
                    mvpView.refreshOpeUi();
                }
                return;
            }
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
        switch (event) {
            // Binding or unbinding a child changes the modules the parent sees.
            case BIND_CHILD_SUCCESSFUL:
            case UNBIND_CHILD_SUCCESSFUL:
            case STUDENT_INFO_CHANGE:
            // A message came or an item was read: the unread numbers change.
            case REFRESH_UN_READ:
                startPage();
                break;
            default:
                break;
        }
    }

    /**
     * Groups the cells by group name, keeping the order in which groups first appear.
     */
    private void drawPage(List<Workbench> workbenches) {
        if (mvpView == null) {
            return;
        }
        List<String> names = new ArrayList<String>();
        Map<String, List<Workbench>> dataMap = new LinkedHashMap<String, List<Workbench>>();
        if (workbenches != null) {
            for (Workbench workbench : workbenches) {
                String name = workbench.getGroupName() == null ? "" : workbench.getGroupName();
                List<Workbench> group = dataMap.get(name);
                if (group == null) {
                    group = new ArrayList<Workbench>();
                    dataMap.put(name, group);
                    names.add(name);
                }
                group.add(workbench);
            }
        }
        mvpView.createOrRefreshOpePage(names, dataMap);
    }

    /**
     * The badge index of a cell's module, or null when its module counts nothing.
     */
    private static Integer edgeIndexOf(Workbench workbench) {
        WorkbenchModule module = parseModule(workbench.getTypeId());
        return module == null ? null : EDGE_INDEX.get(module);
    }

    private static int unreadOf(Workbench workbench) {
        Number unread = workbench.getUnreadNum();
        return unread == null ? 0 : unread.intValue();
    }

    /**
     * The native module a typeId names, or null for H5 and unknown cells.
     */
    private static WorkbenchModule parseModule(String typeId) {
        if (typeId == null) {
            return null;
        }
        for (WorkbenchModule module : WorkbenchModule.values()) {
            if (module.name().equals(typeId)) {
                return module;
            }
        }
        return null;
    }
}
