/*
 * Runs hold-to-talk voice recording: a touch listener maps press, slide-up and release gestures
 * onto one shared AudioCapture, and the capture callbacks turn the outcome into EventBus events.
 * Nearly all state is static (capture, localeMessageId, voicePath, recordState), so prepareRecord
 * must run before startRecord. The recordState set before stopRecord decides which branch
 * onAudioComplete takes. The capture's callback object is a separate VoiceBiz built in the static
 * initializer, so only the static fields link it to the instance handling touches. The class also
 * switches audio routing for playback (setAudioMode/restoreAudioMode) and reads clip length
 * through MediaPlayer.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.prirator.android.components.mt.sdk.support.audio.AudioCapture;
import com.prirator.android.components.mt.sdk.support.audio.AudioCaptureCallback;
import com.prirator.android.components.mt.sdk.support.audio.AudioCaptureConfig;
import com.prirator.android.components.mt.sdk.util.IDGenerator;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.view.VoicePopupWindow;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class VoiceBiz implements View.OnTouchListener, AudioCaptureCallback {

    /**
     * Values stored in recordState; onAudioComplete switches on them, and the negative ones mark
     * failure outcomes.
     */
    private static final int RECORD_NORMAL = 0;

    private static final int CANCLE_RECORD = 1;

    private static final int RECORD_FAIL = -1;

    private static final int RECORD_NOPERMISSION = -2;

    /**
     * Recordings are capped here: startRecord gives the capture 60000 + 350 = 60350 ms, and
     * getVoiceDuration clamps a measured length back to 60000.
     */
    private static final int MAX_DURATION = 60000;// 最长录音时长（毫秒）

    /**
     * Built while the class loads, with a separate VoiceBiz instance (which implements
     * AudioCaptureCallback) as the second argument.
     */
    private static AudioCaptureConfig config = new AudioCaptureConfig(false, new VoiceBiz(), true, 400);
    
    /**
     * Created once, in the first prepareRecord, and reused for every later recording.
     */
    private static AudioCapture capture = null;

    /**
     * Replaced on each prepareRecord; it is both the capture id and the file name, so each
     * recording gets its own file.
     */
    private static String localeMessageId;// 语音消息id
    
    private static String voicePath = "";// 语音文件地址

    private static long voiceTime = 0;// 语音的时长

    /**
     * Written by touch handling and postRecordFail, read when the capture completes.
     */
    private static int recordState = 0;// 录音状态（0录音无错误 1 取消录音 -1 录音失败 -2 录音无权限提示）
    
    /**
     * -1 means no music volume is saved; setAudioMode saves one and restoreAudioMode puts it back
     * and clears it.
     */
    private static int defaultMusicVolume = -1;

    /**
     * True only while the finger is more than 100 px above the press point.
     */
    private boolean isAollowCancel = false;

    private static boolean VOICE_CANCLE_SHOW = false;// 语音不可取消时取消栏已经显示
    
    private static boolean VOICE_CANCLE_OK_SHOW = false;// 语音可取消时取消栏已经显示
    
    /**
     * Fetched from the application context once, when the class loads.
     */
    private static AudioManager am = (AudioManager) MTApplication.getContext().getSystemService(Activity.AUDIO_SERVICE);
    
    private float startY = 0;

    // 准备录音
    public static void prepareRecord() {
        // Cleared first so a cancel or failure from the last recording cannot steer this one's
        // completion.
        recordState = RECORD_NORMAL;
        Log.i("VoiceBiz", "prepareRecord");
        if (capture == null) {
            // The format is set only before the first capture is built; later calls reuse that
            // capture as configured.
            config.format = 3;
            capture = new AudioCapture(config);
        }

        localeMessageId = IDGenerator.getLocalMessageId();
        Log.d("VoiceBizlocaleMessageId", localeMessageId);

    }

    // 开始录音
    public static void startRecord() {
        // The path is <audio cache dir>/<localeMessageId>.amr, so prepareRecord must have set the
        // id first.
        voicePath = MTApplication.getAudioCacheDir().getAbsolutePath() + File.separator + localeMessageId + ".amr";
        Log.i("VoiceBiz", voicePath);
        try {
            // The limit passed is 60350 ms. An IllegalStateException from start is treated as
            // missing microphone permission.
            capture.start(localeMessageId, new File(voicePath), MAX_DURATION + 350, TimeUnit.MILLISECONDS);
        } catch (IllegalStateException e) {
            postRecordFail(RECORD_NOPERMISSION);
        }

    }

    // 停止录音
    public synchronized static void stopRecord() {
        try {
            // Holds the calling thread for 300 ms while the capture keeps running. Because the
            // method is synchronized, stops from several threads run one after another.
            Thread.sleep(300);
            if (capture != null) {
                Log.d("voice_record", "capture.stop()");
                capture.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setVoiceTime(long time) {
        voiceTime = time;
    }

    public static long getVoiceTime() {
        return voiceTime;
    }

    public static String getVoicePath() {
        return voicePath;
    }

    /**
     * 删除录音
     * 
     * @param path
     */
    public static void deleteRecord(String path) {
        // A missing file is skipped and any exception is only printed, so callers never see a
        // failure.
        try {
            File voice = new File(path);
            if (voice.exists())
                voice.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 录音发生错误
     * 
     * @param type
     */
    public static void postRecordFail(int type) {
        Log.d("postRecordFail", "type  = " + type);
        // The type is stored before stopping so the completion callback takes the matching branch.
        recordState = type;
        VoiceBiz.stopRecord();
    }

    @Override
    public void onError(String audioId, int what, int extra) {
        Log.d("voice_record ", "onError_audioId" + audioId);
    }

    @Override
    public void onError(String audioId, Throwable cause) {
        Log.d("voice_record", "onError_cause" + cause);
    }

    @Override
    public void onAudioComplete(String audioId, File audioFile, long startTimestamp, long endTimestamp) {
        // Whatever the outcome, WORKREPLY_VOICE_STOP is posted after the switch.
        switch (recordState) {
        case RECORD_NORMAL:
            // 录音完成
            long time = getVoiceDuration(audioFile) / 1000;
            if (time > 0) {
                setVoiceTime(time);
                EventBus.getDefault().post(Event.WORKREPLY_VOICE_TAUCH_OK);
            } else {
                // 录音时间过短
                EventBus.getDefault().post(Event.WORKREPLY_VOICE_TIME_SHORT);
                deleteRecord(getVoicePath());
            }
            break;

        case CANCLE_RECORD:
            // 取消录音
            EventBus.getDefault().post(Event.WORKREPLY_VOICE_TAUCH_CANCLE);
            deleteRecord(getVoicePath());
            break;

        case RECORD_NOPERMISSION:
            // 录音无权限
            EventBus.getDefault().post(Event.WORKREPLY_VOICE_NOPERMISSION);
            deleteRecord(getVoicePath());
            break;
        // A plain failure deletes the file and posts no event of its own, only the trailing stop
        // event.
        case RECORD_FAIL:
            // 录音失败
            deleteRecord(getVoicePath());
            Log.i("voice_record", "RECORD_FAIL");
            break;
        }
        EventBus.getDefault().post(Event.WORKREPLY_VOICE_STOP);
    }

    @Override
    public void onSamplingOfDB(String audioId, double db) {
        try {
            // Each level sample checks the output file. An empty file is read as no permission,
            // and since this runs on every sample, postRecordFail (with its 300 ms wait) can
            // repeat.
            File voiceFile = new File(voicePath);
            
            // 录音文件为空视为没有录音权限
            if (voiceFile.length() <= 0) {
                Log.i("voice_record", "RECORD_NOPERMISSION");
                postRecordFail(RECORD_NOPERMISSION);
                voiceFile.delete();
            }
            
            // Sound level falls into four bands: below 50, 50–69, 70–84 and 85 up. For example 72
            // posts AUDIO_DB_2.
            if (db < 50) {
                EventBus.getDefault().post(
                        Event.AUDIO_DB_0);
            } else if (db < 70) {
                EventBus.getDefault().post(
                        Event.AUDIO_DB_1);
            } else if (db < 85) {
                EventBus.getDefault().post(
                        Event.AUDIO_DB_2);
            } else {
                EventBus.getDefault().post(
                        Event.AUDIO_DB_3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepareSuccessful(String audioId) {
        Log.d("VoiceBiz", "onPrepareSuccessful");
        EventBus.getDefault().post(Event.WORKREPLY_VOICE_SDK_PREPAERD);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both are locals, so the log lines below always print 0 for them.
        float endY = 0;
        float scrollY = 0;
        
        Log.i("ontouch_1",String.valueOf(isAollowCancel) );
        Log.i("ontouch_2",String.valueOf(startY) );
        Log.i("ontouch_3",String.valueOf(endY) );
        Log.i("ontouch_4",String.valueOf(scrollY) );

        
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	Log.i("voice_record", "ACTION_DOWN");
             // The press position is the baseline for measuring the slide-up distance in
             // ACTION_MOVE.
             startY = event.getY();
             isAollowCancel = false;
             VOICE_CANCLE_SHOW = false;
             VOICE_CANCLE_OK_SHOW = false;
             // Pressing only prepares the capture and a new id. startRecord is not called in this
             // listener.
             prepareRecord();
            break;
        case MotionEvent.ACTION_UP:
        	Log.i("voice_record", "ACTION_UP");
            // A no-permission mark from sampling is replaced by RECORD_FAIL before stopping again.
            if (recordState == RECORD_NOPERMISSION) {
                Log.i("voice_record", "ACTION_UP_RECORD_NOPERMISSION");
                postRecordFail(RECORD_FAIL);
            } else {
                // If the recording popup is gone or hidden, releasing counts as a failure rather
                // than a send.
                if (VoicePopupWindow.instance == null || !VoicePopupWindow.instance.isShowing()) {
                    postRecordFail(RECORD_FAIL);
                } else {
                    Log.i("record---up", "isAllowCancel = " + isAollowCancel);
                    endY = event.getY();
                    // The last slide state decides the outcome: above the threshold cancels,
                    // otherwise the recording completes normally.
                    if (isAollowCancel) {
                        recordState = CANCLE_RECORD;
                        VoiceBiz.stopRecord();
                    } else {
                        recordState = RECORD_NORMAL;
                        VoiceBiz.stopRecord();
                    }
                }

            }
            break;
            
        case MotionEvent.ACTION_MOVE: 
        	 endY = event.getY();
             // Y shrinks upward, so scrollY is positive for a slide up. Pressing at 500 and moving
             // to 380 gives 120, which is over 100 and allows cancelling.
             scrollY = startY - endY;
             Log.d("state:", "x:" + event.getX() + "     y:" + event.getY());
             Log.d("ACTION_MOVE:", "startY:" + startY + " endY:" + endY); 
            // 上滑超过100像素时可取消录音
            if (scrollY > 100) {
                // The two flags make each cancel-bar event post once per crossing of the
                // threshold, not on every move.
                if (!VOICE_CANCLE_OK_SHOW) {
                    VOICE_CANCLE_SHOW = false;
                    VOICE_CANCLE_OK_SHOW = true;
                    isAollowCancel = true;
                    EventBus.getDefault().post(Event.WORKREPLY_VOICE_CANCLE_OK);
                }
            } else {
                if (!VOICE_CANCLE_SHOW) {
                    VOICE_CANCLE_SHOW = true;
                    VOICE_CANCLE_OK_SHOW = false;
                    isAollowCancel = false;
                    EventBus.getDefault().post(Event.WORKREPLY_VOICE_CANCLE_FAIL);
                }
            }
            Log.i("record---move", "isAllowCancel = " + isAollowCancel);
            break;
        case MotionEvent.ACTION_CANCEL:
        	Log.i("voice_record", "ACTION_CANCEL");
            // A system-cancelled gesture fails the recording and dismisses the popup if there is
            // one; with no popup the event is reported as consumed.
            postRecordFail(RECORD_FAIL);
        	 if (VoicePopupWindow.instance == null) {
                 return true;
             } else {
                 VoicePopupWindow.instance.dismiss();
             }
            break;
        }
        // Returns false so the view's own touch handling still runs.
        return false;
    }
    
    public static void restoreAudioMode() {
        // Switches back to speaker output and normal mode whether or not setAudioMode ran.
        am.setSpeakerphoneOn(true);
        am.setMode(AudioManager.MODE_NORMAL);
        // The volume is restored only when one was saved. A negative saved value other than -1
        // would fall back to 10.
        if(defaultMusicVolume != -1){
            int defaultMusicVolumeRestored = (defaultMusicVolume>=0)? defaultMusicVolume:10;
            am.setStreamVolume(AudioManager.STREAM_MUSIC, defaultMusicVolumeRestored, 0);
            // Cleared so a second restore does not change the volume again.
            defaultMusicVolume = -1;
        }
    }

    public static void setAudioMode(Context context) {
        try{
            // Reads the "receiver.mode" setting, defaulting to false. True plays through the
            // earpiece in in-call mode; false plays through the speaker on the music stream.
            boolean result = SettingsAppBiz.getSharedSettingMode(MTApplication.getContext(), "receiver.mode", false);
            Log.i("AudioMode", String.valueOf(result));
            
            if(result){
                am.setSpeakerphoneOn(false);
                ((Activity) context).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                am.setMode(AudioManager.MODE_IN_CALL);
                // The music volume is saved in both branches so restoreAudioMode can put it back.
                defaultMusicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            } else {
                am.setSpeakerphoneOn(true);
                defaultMusicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                MTApplication.getAudioPlayer().setVolume(0.9f);
                ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
            // Holds the calling thread 200 ms after the switch, before playback starts.
            Thread.sleep(200);
            Log.i("AudioMode_mode", String.valueOf(am.getMode()));
        } catch(Exception e){
            restoreAudioMode();
        }
    }

    public static int getVoiceDuration(File voiceFile) {
        int duration = 0;
        try {
            // MediaPlayer.create returns null if the file cannot be opened. The resulting
            // exception is caught, and 0 is returned, which callers treat as too short.
            MediaPlayer player = MediaPlayer.create(MTApplication.getContext(), Uri.fromFile(voiceFile.getAbsoluteFile()));
            duration = player.getDuration();
            Log.d("duration:", "" + duration);
            // Lengths at or over 60000 ms are clamped to 60000.
            if (duration >= MAX_DURATION) {
                duration = MAX_DURATION;
            }
            player.reset();
            player.release();
        } catch (Exception e) {
            return 0;
        }
        Log.i("voice_record", "duration = " + String.valueOf(duration));
        return duration;

    }

}
