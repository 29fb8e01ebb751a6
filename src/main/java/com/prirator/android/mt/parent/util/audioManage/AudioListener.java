/*
 * Callbacks that AudioManage calls when playback of a path completes, fails or stops.
 */
package com.prirator.android.mt.parent.util.audioManage;

/**
 * 播放操作监听类
 *
 */
public interface AudioListener {

    void onPlayCompletion(String path);

    void onPlayError(String path);

    void onPlayStop(String path);

    void onPlayStop();
}
