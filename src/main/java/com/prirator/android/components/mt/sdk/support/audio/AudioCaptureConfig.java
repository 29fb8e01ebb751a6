package com.prirator.android.components.mt.sdk.support.audio;

import android.media.MediaRecorder;

/**
 * How AudioCapture records: whether to report the loudness every samplingInterval ms (onSamplingOfDB), whether
 * to drop a recording shorter than a second, where to report, and the output format (MediaRecorder.OutputFormat;
 * AMR_NB unless set).
 */
public class AudioCaptureConfig {

    public boolean dropShort;
    public AudioCaptureCallback callback;
    public boolean sampling;
    public long samplingInterval;
    public int format = MediaRecorder.OutputFormat.AMR_NB;

    public AudioCaptureConfig(boolean dropShort, AudioCaptureCallback callback, boolean sampling, long samplingInterval) {
        this.dropShort = dropShort;
        this.callback = callback;
        this.sampling = sampling;
        this.samplingInterval = samplingInterval;
    }
}
