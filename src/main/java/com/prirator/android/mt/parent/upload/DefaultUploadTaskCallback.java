/*
 * Passes a task's success, failure and cancel to the pool manager and the UploadBiz given to
 * initialize, skipping either one that is null. Progress is ignored. initialize returns this, so
 * it can be chained onto the constructor.
 */
package com.prirator.android.mt.parent.upload;

public class DefaultUploadTaskCallback implements UploadTaskCallback {
    private UploadTaskPoolManager manager;
    private UploadBiz biz;

    public DefaultUploadTaskCallback initialize(UploadTaskPoolManager manager, UploadBiz biz) {
        this.manager = manager;
        this.biz = biz;
        return this;
    }

    @Override
    public void onSuccessful(String taskId, Task task, Object obj) {
        // The manager goes first, so its queue-status callback reaches the listener before biz
        // records the uploaded file.
        if (manager != null)
            manager.processSuccessfulTask(taskId, task);
        if (biz != null)
            biz.processSuccessfulFile(obj);
    }

    @Override
    public void onProcess(String taskId, int complete, int size) {
        // TO DO process progress percent
    }

    @Override
    public void onFailure(String taskId, Throwable throwable) {
        if (manager != null)
            manager.processFailedTask(taskId);
        if (biz != null)
            biz.processFailedTask(taskId);
    }

    @Override
    public void onCanceled(String taskId) {
        if (manager != null)
            manager.processCanceledTask(taskId);
    }

}
