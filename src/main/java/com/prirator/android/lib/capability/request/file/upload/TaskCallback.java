package com.prirator.android.lib.capability.request.file.upload;

/**
 * Result of an upload task, reported with the task's id.
 */
public interface TaskCallback {

    /**
     * @param response the file id the server gave, or the server's reply
     */
    void onSuccessful(long taskId, String response);

    void onFailure(long taskId, Throwable error);

    /**
     * Bytes sent so far out of total.
     */
    void onProcess(long taskId, long current, long total);
}
