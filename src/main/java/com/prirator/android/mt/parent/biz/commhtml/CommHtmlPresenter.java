/*
 * Drives a web view showing invitation, leave or electronic-message detail pages. checkFrom stores
 * the page type and lets the view set itself up. refreshWebView then builds the page URL from that
 * type, the record id and the session token, after showing a network-error or loading foreground.
 * checkFrom must run before refreshWebView, because from defaults to 0 and then no page loads.
 * LeaveEvent and ElectronMsgEvent reload the page when they name the record on screen, and
 * checkNotification clears matching system notifications.
 */
package com.prirator.android.mt.parent.biz.commhtml;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.bean.event.ElectronMsgEvent;
import com.prirator.android.mt.parent.bean.event.LeaveEvent;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.notification.NotificationManager;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;

public class CommHtmlPresenter extends BasePresenter<ICommHtmlView> {
    private int from;
    private String  lastId;

    public CommHtmlPresenter(boolean isRegisterEventBus) {
        super(isRegisterEventBus);
    }

    public void checkNotification(boolean isGroup, String id){
        if(isGroup){
            NotificationManager.getInstance(mAppContext).cancelAllNotifications();
        }else{
            if(GeneralUtils.isNullOrEmpty(id)){
                return;
            }
            // The notification is cancelled by the id string's hashCode, so it only matches one
            // posted under that same int.
            int notifyId = id.hashCode();
            NotificationManager.getInstance(mAppContext).cancelNotificaitonById(notifyId);
        }
    }

    public void checkFrom(int from){
        // Stored before the null-view check so a later refreshWebView still knows the page type.
        this.from = from;
        if(mvpView == null){
            return;
        }
        switch (from) {
            case 257: // invited
                mvpView.onInvitedDetailPage();
                break;
            case 258: // leave
                mvpView.onLeaveDetailPage();
                break;
            case 259: // electron msg
                mvpView.onElectronMsgDetailPage();
                break;
        }
    }

    public void refreshWebView(String lastId){
        this.lastId = lastId;
        if(mvpView == null){
            return;
        }
        if(!NetworkUtil.isNetworkConnected()){
            mvpView.setAndShowForeground(Constants.ForegroundType.NETERROR, true);
            return;
        }
        mvpView.setAndShowForeground(Constants.ForegroundType.LOADING, true);
        // For lastId "42" and type 258 the URL is the leave base, then "42/edit?token=", the token
        // and "&version=0.0.1"; type 259 omits "/edit" and type 257 omits the version.
        switch (from) {
            case 257:
                String invited = APPConfiguration.getInvitedDetail();
                mvpView.loadInvitedDetailPage(invited + lastId + "/edit?token=" + mUserSession.getEduToken());
                break;
            case 258:
                String leave = APPConfiguration.getLeaveDetail();
                mvpView.loadLeaveDetailPage(leave + lastId + "/edit?token=" + mUserSession.getEduToken()+"&version=0.0.1");
                break;
            case 259:
                String electron = APPConfiguration.getElectronMsgDetail();
                mvpView.loadElectronMsgDetailPage(electron + lastId + "?token=" + mUserSession.getEduToken());
                break;
        }
    }



    public void onEventMainThread(LeaveEvent event){
        // Reloads only on the leave page, and only when the event names the record currently shown
        // (lastId).
        if(from != 258) return;
        if(GeneralUtils.isNullOrEmpty(event.getId())){
            return;
        }
        if(!event.getId().equals(lastId)){
            return;
        }
        refreshWebView(lastId);
    }

    public void onEventMainThread(ElectronMsgEvent event){
        if(from != 259) return;
        if(GeneralUtils.isNullOrEmpty(event.getId())){
            return;
        }
        if(!event.getId().equals(lastId)){
            return;
        }
        refreshWebView(lastId);
    }
}
