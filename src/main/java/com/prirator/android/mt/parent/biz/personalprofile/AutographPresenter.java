/*
 * Keeps the user's personal signature: it shows the cached one, sends updates through the SDK
 * service, and ends each update either with an UpdateSignatureEvent or after a 30-second wait. The
 * latch in timeout links the two paths. The event handler counts it down, and a background thread
 * that waits on it reports failure if nothing did.
 */
package com.prirator.android.mt.parent.biz.personalprofile;

import android.os.Handler;
import android.os.RemoteException;

import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.event.UpdateSignatureEvent;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AutographPresenter extends BasePresenter<IAutographView> {
    /** 更新签名的超时倒计时 */
    private CountDownLatch timeout = null;
    /**
     * Created without a Looper argument, so it posts to the thread that built the presenter, and
     * the timeout warning runs there rather than on the waiting thread.
     */
    private final Handler mHandler = new Handler();

    public AutographPresenter(boolean listenGroupEvent){
        super(listenGroupEvent);
    }

    /**
     * Does nothing when no view is attached, no cached user exists, or the signature is null or
     * empty, so the view keeps its own default text.
     */
    public void initData(){
        if(mvpView == null){
            return;
        }

        UserBase userBase = mUserSession.getUserBase();
        if(userBase == null){
            return;
        }

        String autoGraph = userBase.getUserSignature();
        if(GeneralUtils.isNotNullOrEmpty(autoGraph)){
            mvpView.setAutoGraph(autoGraph);
        }
    }

    /**
     * 更新个性签名.
     * @param autograph 个性签名
     */
    public void updateAutograph(String autograph){
        if(!checkConnection()){
            return;
        }

        // Each call makes a fresh latch, and storing it in timeout lets onEventMainThread release
        // this exact wait through removeTimeout.
        final CountDownLatch latch = new CountDownLatch(1);
        timeout = latch;
        if(mvpView != null) mvpView.showUpdating(R.string.autograph_updating);
        try {
            // A RemoteException is only logged; the waiting thread below still runs and reports
            // the failure after 30 seconds.
            MtSdkServiceManager.getSdkService().asyncUpdateMySignature(autograph);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Returns early when the latch is counted down or the thread is interrupted.
                    // An interrupt leaves the count at 1, so it is handled like a timeout.
                    latch.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (latch.getCount() == 1) {
                    //没计时完毕, 说明更新超时
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(mvpView == null) return;
                            mvpView.hideUpdating();
                            mvpView.alertWarning(R.string.connect_service_fail);
                        }
                    });
                }
                // Cleared only if no newer update has replaced the latch in the meantime, so a
                // later wait is not lost.
                if (timeout == latch) timeout = null;
            }
        }).start();
    }

    private boolean checkConnection(){
        if (!NetworkUtil.isNetworkConnected()){
            if(mvpView != null)
                mvpView.alertWarning(R.string.common_toast_net_null);
            return false;
        }
        return  true;
    }


     /*
    * ===================================================================
    * 事件回调区域
    * ===================================================================
    */
    public void onEventMainThread(UpdateSignatureEvent updateSignatureEvent){
        if(mvpView == null){
            return;
        }

        // Expects a cached UserBase. The new signature is stored and persisted before the view is
        // told of success.
        mUserSession.getUserBase().setUserSignature(updateSignatureEvent.signature());
        mUserSession.saveUserBase();

        removeTimeout();
        mvpView.hideUpdating();
        mvpView.onUpdateSuccess();
    }


    /*
    * ===================================================================
    * 内部方法
    * ===================================================================
    */
    void removeTimeout(){
        // Counting down to 0 lets the waiting thread see a count of 0, so it skips the timeout
        // warning.
        if (timeout != null) {
            timeout.countDown();
        }
    }

}
