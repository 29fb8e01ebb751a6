/*
 * Upload backend contract: each upload call starts a transfer keyed by taskId and later reports
 * the outcome through uploadResultCallback with that key. PreUploadQueue treats a false return as
 * failed (4).
 */
package com.prirator.android.mt.parent.util.preupload;

public abstract class UploadMethod {

    public interface UploadResultCallback {

        void onSuccessful(long key, String srvId);

        void onFailure(long key);
    }

    public UploadResultCallback uploadResultCallback;
    
    protected void setUploadResultCallback(UploadResultCallback uploadResultCallback) {
        this.uploadResultCallback = uploadResultCallback;
    }
    
    public abstract boolean uploadImage(long taskId, String path);

    public abstract boolean uploadAudio(long taskId, String path);

    public abstract boolean uploadZip(long taskId, String path);

    public abstract boolean cancel(long id);
}
