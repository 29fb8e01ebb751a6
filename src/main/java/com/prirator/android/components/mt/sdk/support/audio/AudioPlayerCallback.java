package com.prirator.android.components.mt.sdk.support.audio;

/**
 * Playback events of AudioPlayer; the first argument is the id (path or URL) of what plays.
 */
public interface AudioPlayerCallback {

    /**
     * A stream has buffered this much, in percent.
     */
    void onAudioBufferingUpdated(String id, int percent);

    void onAudioPlayCompleted(String id);

    void onAudioSeekCompleted(String id);

    /**
     * MediaPlayer's what/extra codes, with a text saying what failed.
     */
    void onError(String id, int what, int extra, String message);

    void onInfo(String id, int what, int extra, String message);
}
