package com.prirator.android.mt.parent.activity.camera;

import android.content.Intent;

/**
 * Receives the broadcast CameraActivity sends when a photo was taken (action
 * "com.prirator.android.mt.parent.camera_action", extra "camera_path": the picture file).
 */
public interface BroadcastCallback {

    void onReceive(Intent intent);
}
