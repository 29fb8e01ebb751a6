/*
 * Receives one file id's outcome: downloading, ready at an HTML path, or failed.
 */
package com.prirator.android.mt.parent.util.loadhtml;

public interface LoadPractiseCallBack {
    void dealPractiseDetailSuccess(String fileId, String htmlfilePath);

    void dealPractiseDownloading(String fileId);

    void dealPractiseDetailError(String fileId);
}
