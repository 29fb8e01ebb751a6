package com.prirator.android.mt.parent.biz.main.workbench;

import com.prirator.android.mt.parent.bean.workbench.WorkbenchModule;
import com.prirator.android.mt.parent.biz.IMvpView;
import com.prirator.android.mt.parent.bridge.db.gen.Workbench;

import java.util.List;
import java.util.Map;

/**
 * The workbench tab: groups of module cells.
 */
public interface IWorkbenchView extends IMvpView {

    /**
     * Draws the whole page: one grid per group name, in the order of names. An empty names list
     * shows the empty page (no class yet).
     */
    void createOrRefreshOpePage(List<String> names, Map<String, List<Workbench>> dataMap);

    /**
     * The cached cells changed (e.g. an unread count): redraw from the cache.
     */
    void refreshOpeUi();

    /**
     * Clears the page, shown while nothing is known yet.
     */
    void showNullPage();

    void openNativeActivity(WorkbenchModule workbenchModule, String nativeName);

    void openHtmlAppPage(String serverURL, String htmlApplication, String title);

    void openUnsupportedFunction(String functionName);
}
