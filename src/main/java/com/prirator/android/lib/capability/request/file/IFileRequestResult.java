package com.prirator.android.lib.capability.request.file;

/**
 * Result of a file download, reported on the download thread. update reports progress; at the end
 * onCompleted comes first, then onSuccessful with the saved File, or onFailure with a message, the
 * HTTP code (-1 for a network or disk error) and the target File.
 */
public interface IFileRequestResult {

    void onSuccessful(Object data);

    void onFailure(String msg, int code, Object data);

    void update(long bytesRead, long contentLength, boolean done);

    void onCompleted();
}
