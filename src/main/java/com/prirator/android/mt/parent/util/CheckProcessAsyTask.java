/*
 * Runs the foreground check off the main thread and passes the answer to one optional listener on
 * the main thread. The listener is read only in onPostExecute, so it must be set before the task
 * finishes or the result is dropped.
 */
package com.prirator.android.mt.parent.util;

import android.os.AsyncTask;

import com.prirator.android.mt.parent.MTApplication;

/**
 * 在后台线程检查应用主进程是否在前台，结果在主线程回调。
 * isWakeup 为 true 表示应用不在前台（进程只是在后台被唤醒），这时只需发出系统通知；
 * 为 false 表示应用在前台，调用方可按当前界面决定提示方式。
 */
public class CheckProcessAsyTask extends AsyncTask<String, Void, Boolean> {

    public interface IProcessCheckFinishedListener {
        /**
         * @param isWakeup true：应用在后台；false：应用在前台
         */
        void onProcessCheckFinished(boolean isWakeup);
    }

    private IProcessCheckFinishedListener mListener;

    public void setProcessCheckFinishedListener(IProcessCheckFinishedListener listener) {
        this.mListener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            return MTApplication.isInBackground(MTApplication.getContext());
        } catch (Exception e) {
            // Without process information the app counts as being in the background.
            return true;
        }
    }

    @Override
    protected void onPostExecute(Boolean isWakeup) {
        if (mListener != null) {
            // A null result is treated as true (background) instead of being unboxed, which would
            // throw.
            mListener.onProcessCheckFinished(isWakeup == null || isWakeup);
        }
    }
}
