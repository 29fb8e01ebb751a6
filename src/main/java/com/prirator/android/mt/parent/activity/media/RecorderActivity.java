/*
 * Records one AMR voice clip into a file named by timestamp and hands it back to the caller.
 * onCreate reads the OpenRecorder extras. The button then toggles between startRecording and
 * stopAndReturn, while the cancel view, the back key and recorder errors go through
 * cancelRecording, which deletes the file. isRecording, mRecorder and mOutputFile are shared by
 * all paths: stopRecorder clears the flag and the pending tick before it releases the recorder.
 * The stop, cancel and start-failure paths each set a result code and finish, and mTick redraws
 * the elapsed seconds once a second while isRecording holds.
 */
package com.prirator.android.mt.parent.activity.media;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bridge.cache.localstorage.FileProperty;

import java.io.File;
import java.util.Locale;

/**
 * Records one voice message with MediaRecorder (AMR). Tap the button to start, tap again to stop;
 * the recording stops by itself at the maximum length. Started through OpenRecorder.
 */
public class RecorderActivity extends Activity implements View.OnClickListener,
        MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {

    private TextView mTimeTv;
    private TextView mRecordBtn;
    private TextView mCancelTv;

    private String mOutputDir;
    private int mMaxDuration;

    private MediaRecorder mRecorder;
    private File mOutputFile;
    /**
     * Holds elapsedRealtime at the moment recording began. It stays 0 until then, which
     * elapsedSeconds reads as no time passed.
     */
    private long mStartTime;
    private boolean isRecording = false;

    /**
     * Bound to the main looper, so mTick updates mTimeTv on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The flag is checked on each run, so a tick already queued when recording stops
            // neither updates the label nor posts itself again.
            if (!isRecording) {
                return;
            }
            showTime(elapsedSeconds());
            mHandler.postDelayed(this, 1000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);
        mTimeTv = (TextView) findViewById(R.id.recorder_time_tv);
        mRecordBtn = (TextView) findViewById(R.id.recorder_btn);
        mCancelTv = (TextView) findViewById(R.id.recorder_cancel_tv);
        mRecordBtn.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);

        Intent intent = getIntent();
        mOutputDir = intent.getStringExtra(OpenRecorder.EXTRA_OUTPUT_DIR);
        mMaxDuration = intent.getIntExtra(OpenRecorder.EXTRA_MAX_DURATION, 0);
        int height = intent.getIntExtra(OpenRecorder.EXTRA_HEIGHT, 0);
        // For 0 or less, the window attributes are left as the theme and layout set them.
        if (height > 0) {
            // A panel over the bottom of the calling screen, where the keyboard was.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = height;
            getWindow().setAttributes(params);
        }
        mTimeTv.setText(R.string.recorder_tap_to_start);
        mRecordBtn.setText(R.string.recorder_start);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.recorder_btn) {
            if (isRecording) {
                stopAndReturn();
            } else {
                startRecording();
            }
        } else if (id == R.id.recorder_cancel_tv) {
            cancelRecording();
        }
    }

    private void startRecording() {
        // With no output dir given, recordings go to a "voice" folder under the app's internal
        // files dir; mkdirs also creates any missing parent folders.
        File dir = mOutputDir == null ? new File(getFilesDir(), "voice") : new File(mOutputDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name is the current time in milliseconds followed by the voice suffix.
        mOutputFile = new File(dir, System.currentTimeMillis() + FileProperty.VOICE.getSuffix());
        mRecorder = new MediaRecorder();
        // MediaRecorder needs this exact order: source, output format, encoder, output file, then
        // prepare and start. A call made out of order throws, which lands in the catch below.
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mOutputFile.getAbsolutePath());
            if (mMaxDuration > 0) {
                // Converts seconds to milliseconds (for example, 60 becomes 60000). The recorder
                // then reports MAX_DURATION_REACHED to onInfo.
                mRecorder.setMaxDuration(mMaxDuration * 1000);
            }
            mRecorder.setOnInfoListener(this);
            mRecorder.setOnErrorListener(this);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            // No microphone permission, or the microphone is busy.
            releaseRecorder();
            // Removes any partial file, so a failed start leaves nothing in the folder.
            deleteOutput();
            setResult(OpenRecorder.RESULT_NO_MICROPHONE);
            finish();
            return;
        }
        isRecording = true;
        mStartTime = SystemClock.elapsedRealtime();
        mRecordBtn.setText(R.string.recorder_stop);
        // showTime(0) fills in the label at the start, and the first tick follows one second
        // later.
        showTime(0);
        mHandler.postDelayed(mTick, 1000L);
    }

    /**
     * Stops and hands the recording back; a recording the recorder could not finish counts as
     * 0 seconds, which the caller rejects as too short.
     */
    private void stopAndReturn() {
        // The length is measured before the recorder stops. Anything past the limit is trimmed, so
        // with a 60-second limit, 61 measured seconds become 60.
        int seconds = elapsedSeconds();
        if (mMaxDuration > 0 && seconds > mMaxDuration) {
            seconds = mMaxDuration;
        }
        // A failed stop sets the length to 0, whatever was measured.
        if (!stopRecorder()) {
            seconds = 0;
        }
        Intent data = new Intent();
        data.setData(Uri.fromFile(mOutputFile));
        data.putExtra(OpenRecorder.EXTRA_AUDIO_LENGTH, seconds);
        setResult(RESULT_OK, data);
        finish();
    }

    private void cancelRecording() {
        // Only an active recorder needs stopping; deleteOutput then removes the file if one was
        // created.
        if (isRecording) {
            stopRecorder();
        }
        deleteOutput();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * @return false when the recorder failed to stop cleanly (e.g. stopped right after start)
     */
    private boolean stopRecorder() {
        // The flag and the queued tick are cleared before stop is called, so no tick runs against
        // a released recorder even if stop throws.
        isRecording = false;
        mHandler.removeCallbacks(mTick);
        boolean stopped = true;
        if (mRecorder != null) {
            try {
                // The exception is caught so that releaseRecorder below still runs.
                mRecorder.stop();
            } catch (RuntimeException e) {
                stopped = false;
            }
        }
        releaseRecorder();
        return stopped;
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            // The field is set to null after release, so later calls here and in stopRecorder skip
            // the recorder.
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void deleteOutput() {
        if (mOutputFile != null && mOutputFile.exists()) {
            mOutputFile.delete();
        }
    }

    private int elapsedSeconds() {
        if (mStartTime == 0) {
            return 0;
        }
        // Whole seconds by integer division: 2999 ms since the start gives 2.
        return (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000L);
    }

    private void showTime(int seconds) {
        mTimeTv.setText(String.format(Locale.getDefault(), getString(R.string.recorder_seconds), seconds));
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // The isRecording check keeps this from calling stopAndReturn a second time after the user
        // has already stopped.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && isRecording) {
            stopAndReturn();
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Any recorder error discards the recording and returns RESULT_CANCELED.
        cancelRecording();
    }

    @Override
    public void onBackPressed() {
        cancelRecording();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends the recording and keeps what was recorded.
        if (isRecording && !isFinishing()) {
            stopAndReturn();
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mTick);
        // A recording still running here never reached a result path, so it is stopped and its
        // file deleted.
        if (isRecording) {
            stopRecorder();
            deleteOutput();
        }
        // Releases any recorder still held; this does nothing when the field is already null.
        releaseRecorder();
        super.onDestroy();
    }
}
