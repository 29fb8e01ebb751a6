package com.prirator.android.components.mt.sdk.support.task;

/**
 * Outcome of a background task (e.g. an upload), reported with the task's id.
 */
public interface TaskCallback {

    /**
     * @param result what the task produced, e.g. the id of the uploaded file
     */
    void onSuccessful(long taskId, String result);

    void onFailure(long taskId, Throwable cause);

    /**
     * Progress: complete of total units (bytes) done.
     */
    void onProcess(long taskId, long complete, long total);

    void onCanceled(long taskId);
}
