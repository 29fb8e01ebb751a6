package com.prirator.android.mt.parent.activity.media;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts RecorderActivity for a result:
 * <pre>
 * OpenRecorder.builder().height(px).outputDir(dir).maxDuration(seconds).start(activity, requestCode);
 * </pre>
 * RESULT_OK brings the recording's file Uri as the intent data and its length in whole seconds as
 * EXTRA_AUDIO_LENGTH; RESULT_NO_MICROPHONE means the microphone could not be used.
 */
public class OpenRecorder {

    static final String EXTRA_HEIGHT = "recorder_height";
    static final String EXTRA_OUTPUT_DIR = "recorder_output_dir";
    static final String EXTRA_MAX_DURATION = "recorder_max_duration";

    public static final String EXTRA_AUDIO_LENGTH = "audio_length_sec";

    /**
     * Result code when recording could not start (no microphone permission or device).
     */
    public static final int RESULT_NO_MICROPHONE = 201;

    private int height;
    private String outputDir;
    private int maxDuration;

    private OpenRecorder() {
    }

    public static OpenRecorder builder() {
        return new OpenRecorder();
    }

    /**
     * Height in pixels of the recorder panel at the bottom of the screen; 0 or less fills the
     * screen.
     */
    public OpenRecorder height(int height) {
        this.height = height;
        return this;
    }

    /**
     * Folder the recording is written to.
     */
    public OpenRecorder outputDir(String outputDir) {
        this.outputDir = outputDir;
        return this;
    }

    /**
     * Longest recording in seconds; 0 or less means no limit.
     */
    public OpenRecorder maxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, RecorderActivity.class);
        intent.putExtra(EXTRA_HEIGHT, height);
        intent.putExtra(EXTRA_OUTPUT_DIR, outputDir);
        intent.putExtra(EXTRA_MAX_DURATION, maxDuration);
        activity.startActivityForResult(intent, requestCode);
    }
}
