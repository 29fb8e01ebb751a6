package com.prirator.android.mt.parent.upload;

public interface UploadTaskCallback {
    
    public void onSuccessful(String taskId, Task task, Object obj);
    public void onProcess(String taskId, int complete, int size);
    public void onFailure(String taskId, Throwable throwable);
    public void onCanceled(String taskId);
    
}
