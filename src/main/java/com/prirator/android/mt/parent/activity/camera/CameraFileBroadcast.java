/*
 * Broadcast receiver that forwards ACTION_CAMERA intents to a BroadcastCallback. It drops intents
 * with any other action, and drops everything when the callback is null.
 */
package com.prirator.android.mt.parent.activity.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the camera broadcast to the screen that registered it.
 */
public class CameraFileBroadcast extends BroadcastReceiver {

    private final BroadcastCallback mCallback;

    public CameraFileBroadcast(BroadcastCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is checked here too, so a registration with a broader filter cannot reach the
        // callback with other intents.
        if (mCallback != null && CameraActivity.ACTION_CAMERA.equals(intent.getAction())) {
            mCallback.onReceive(intent);
        }
    }
}
