package com.prirator.android.components.mt.sdk.support.audio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Records one voice message at a time from the microphone into a file (MediaRecorder), for at most the duration
 * given; reports through the config's callback: prepared, loudness samples, the finished file with its start
 * and end time, errors.
 */
public class AudioCapture {

    private static final long SHORTEST = 1000;

    private final AudioCaptureConfig config;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private String uuid;
    private File file;
    private long startTimestamp;

    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            MediaRecorder r = recorder;
            if (r == null) {
                return;
            }
            int amplitude = r.getMaxAmplitude();
            config.callback.onSamplingOfDB(uuid, amplitude > 1 ? 20 * Math.log10(amplitude) : 0);
            handler.postDelayed(this, config.samplingInterval);
        }
    };

    public AudioCapture(AudioCaptureConfig config) {
        this.config = config;
    }

    /**
     * Starts recording into file; a recording still running is stopped first. It ends by stop() or after the
     * longest duration.
     */
    public synchronized void start(String uuid, File file, long maxDuration, TimeUnit unit) {
        stop();
        this.uuid = uuid;
        this.file = file;
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(config.format);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            r.setOutputFile(file.getAbsolutePath());
            r.setMaxDuration((int) unit.toMillis(maxDuration));
            r.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stop();
                    }
                }
            });
            r.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    release();
                    config.callback.onError(AudioCapture.this.uuid, what, extra);
                }
            });
            r.prepare();
            r.start();
        } catch (IOException | RuntimeException e) {
            r.release();
            config.callback.onError(uuid, e);
            return;
        }
        recorder = r;
        startTimestamp = System.currentTimeMillis();
        config.callback.onPrepareSuccessful(uuid);
        if (config.sampling) {
            handler.postDelayed(sampler, config.samplingInterval);
        }
    }

    /**
     * Ends the recording and hands the file on (a recording under a second is dropped when the config says so).
     */
    public synchronized void stop() {
        if (recorder == null) {
            return;
        }
        long endTimestamp = System.currentTimeMillis();
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            release();
            config.callback.onError(uuid, e);
            return;
        }
        release();
        if (config.dropShort && endTimestamp - startTimestamp < SHORTEST) {
            file.delete();
            return;
        }
        config.callback.onAudioComplete(uuid, file, startTimestamp, endTimestamp);
    }

    private void release() {
        handler.removeCallbacks(sampler);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
