/*
 * Plays voice clips through one shared AudioPlayer and tracks which path is playing, so callers
 * can ask whether a given clip is the one playing. play first stops whatever was playing and tells
 * listeners about that path. It then records the new path and state, picks earpiece or speaker
 * routing from a stored preference, and starts the player with a callback that turns completion
 * and errors into listener notifications. Each notify helper loops over the registered listeners
 * and then sets mCurrentState, so mCurrentPath and the state together answer isPlaying. Message
 * ids map to files through getPath.
 */
package com.prirator.android.mt.parent.util.audioManage;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.prirator.android.components.mt.sdk.support.audio.AudioPlayer;
import com.prirator.android.components.mt.sdk.support.audio.AudioPlayerCallback;
import com.prirator.android.lib.ActivityManager;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.cache.localstorage.FileProperty;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 声音管理类
 *
 */
public class AudioManage {
    private static final String TAG = "AudioManage";
    /**
     * Created eagerly when the class loads, and its instance fields call
     * MTApplication.getContext(), so the application context must already be available before this
     * class is first touched.
     */
    private static AudioManage instance = new AudioManage();
    /**
     * Together with mCurrentPath this decides isPlaying: play sets PLAY_ING, a stop or error sets
     * STOP and a completion sets PLAY_FINISHED.
     */
    private AudioState mCurrentState = AudioState.NONE;
    /**
     * 记录正在播放的
     */
    private String mCurrentPath = "";
    /**
     * 本身AudioPlayer监听不靠谱，多数情况下会不回调，所以自己写了一个监听，不过不知道是否会出现多余的回调
     */
    private List<AudioListener> mListeners = new ArrayList<>();
    /**
     * Used to switch the speakerphone and the audio mode before each start; see playInCall and
     * playInSpeaker.
     */
    private AudioManager mAudioManage = (AudioManager) MTApplication.getContext().getSystemService(Context.AUDIO_SERVICE);

    /**
     * 获取实例
     */
    public static AudioManage getInstance() {
        return instance;
    }

    /**
     * 播放器
     */
    private AudioPlayer mPlayer = new AudioPlayer(MTApplication.getContext());

    /**
     * 播放音乐
     *
     * @param path
     */
    public void play(final String path) {
        // Order matters: the old path is reported as stopped before mCurrentPath is overwritten,
        // so listeners learn which item to reset.
        try {
            stopCurrentPlaying();
            mCurrentPath = path;
            mCurrentState = AudioState.PLAY_ING;
            // Routing is applied and its stream type chosen before start, so the player opens on
            // the matching stream.
            int mode = checkPlayMode();
            // The anonymous callback keeps this call's path and reports that path, not
            // mCurrentPath, on completion or error.
            mPlayer.start(path, false, mode, new AudioPlayerCallback() {
                @Override
                public void onAudioBufferingUpdated(String id, int percent) {
                    System.out.println("onAudioBufferingUpdateds = [" + id + "], i = [" + percent + "]");
                }

                @Override
                public void onAudioPlayCompleted(String id) {
                    System.out.println("onAudioPlayCompleteds = [" + id + "]");
                    notifyPlayCompleted(path);
                }

                @Override
                public void onAudioSeekCompleted(String id) {
                    System.out.println("onAudioSeekCompleteds = [" + id + "]");
                }

                @Override
                public void onError(String id, int what, int extra, String message) {
                    System.out.println("onError s = [" + id + "], i = [" + what + "], i1 = [" + extra + "], s1 = [" + message + "]");
                    notifyPlayError(path);
                }

                @Override
                public void onInfo(String id, int what, int extra, String message) {
                    System.out.println("onInfos = [" + id + "], i = [" + what + "], i1 = [" + extra + "], s1 = [" + message + "]");
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // If starting throws, listeners get onPlayStop for the new path and the state falls
            // back to STOP, so isPlaying reports false.
            notifyPlayStop(path);
            mCurrentState = AudioState.STOP;
        }

    }

    /**
     * 根据消息id播放
     *
     * @param id
     */
    public void playWithId(String id) {
        // For id 42 this plays the file built by getPath("42"): the voice directory, then 42, then
        // the voice suffix.
        play(getPath(id));
    }

    /**
     * 结束当前播放，如果有的话
     */
    private void stopCurrentPlaying() {
        // Stops the player even when nothing is playing, but listeners are told only when a
        // previous path was recorded, so the first play after start-up notifies no one.
        mPlayer.stop();
        if (GeneralUtils.isNotNullOrEmpty(mCurrentPath)) {
            notifyPlayStop(mCurrentPath);
        }
    }

    private void notifyPlayError(String path) {
        // The loop iterates mListeners directly, so a listener must not add or remove listeners
        // inside its callback.
        for (AudioListener listener : mListeners) {
            listener.onPlayError(path);
        }
        mCurrentState = AudioState.STOP;
    }

    private void notifyPlayStop(String path) {
        for (AudioListener listener : mListeners) {
            listener.onPlayStop(path);
        }
        mCurrentState = AudioState.STOP;
    }

    private void notifyPlayCompleted(String path) {
        for (AudioListener listener : mListeners) {
            listener.onPlayCompletion(path);
        }
        // A completion leaves PLAY_FINISHED rather than STOP; either way isPlaying becomes false.
        mCurrentState = AudioState.PLAY_FINISHED;
    }

    /**
     * 通过路径判断是否正在播放
     *
     * @param path
     * @return true 正在播放，false 不在播放
     */
    public boolean isPlaying(String path) {
        // path must not be null, since equals is called on it; the result is true only while this
        // path was the last one started and no stop, error or completion has arrived.
        return (path.equals(mCurrentPath) && mCurrentState == AudioState.PLAY_ING);
    }

    /**
     * 通知所有
     */
    private void stopAll() {
        // Uses the no-argument onPlayStop, so listeners are not told which path stopped;
        // stopPlay() is its only caller.
        for (AudioListener listener : mListeners) {
            listener.onPlayStop();
        }
    }

    /**
     * 检测播放模式
     *
     * @return
     */
    private int checkPlayMode() {
        FTSharedPrefManager fTSharedPrefManager = (FTSharedPrefManager) BridgeFactory
                .getBridge("com.prirator.android.mt.parent.SHARED_PREFERENCE", MTApplication.getContext());
        // 听筒模式
        boolean isHandsetMode = fTSharedPrefManager.getKDPreferenceSetting().getHandsetMode();
        // When the stored handset setting is on, audio goes to the earpiece on the voice-call
        // stream; otherwise it goes to the speaker on the music stream.
        if (isHandsetMode) {
            return playInCall();
        } else {
            return playInSpeaker();
        }
    }

    /**
     * 根据消息id判断是否在播放
     *
     * @param id
     * @return
     */
    public boolean isPlayingWithId(String id) {
        // Same test as isPlaying, with the id first turned into a path by getPath.
        return (getPath(id).equals(mCurrentPath) && mCurrentState == AudioState.PLAY_ING);
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        // mCurrentPath is left as it was, so the next play still reports that path to listeners as
        // stopped.
        mCurrentState = AudioState.STOP;
        mPlayer.stop();
        stopAll();
    }

    /**
     * 停止播放
     */
    public void stopPlay(String path) {
        // Does nothing unless path is the recorded one, and path must not be null; on a match the
        // player stops and onPlayStop(path) also sets the state to STOP.
        if (path.equals(mCurrentPath)) {
            mPlayer.stop();
            notifyPlayStop(path);
        }
    }

    /**
     * 获取声音的位置
     *
     * @param id
     * @return
     */
    public String getPath(String id) {
        StringBuilder sb = new StringBuilder();
        // The voice directory, the id and the voice suffix are joined with no separator added
        // between them; a null id becomes the text null.
        sb.append(FileProperty.VOICE.getPath()).append(id).append(FileProperty.VOICE.getSuffix());
        return sb.toString();
    }

    /**
     * 增加一个监听
     *
     * @param listener
     */
    public void addListener(AudioListener listener) {
        // Duplicates are allowed, and a listener added twice is called twice per event.
        mListeners.add(listener);
    }

    /**
     * 移除一个监听
     *
     * @param listener
     */
    public void removeListener(AudioListener listener) {
        // Removes one occurrence only; an unknown listener is ignored.
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * 听筒模式
     *
     * @return
     */
    private int playInCall() {
        // Earpiece routing: the speakerphone is turned off, and the volume keys of the current top
        // activity, if there is one, are pointed at the voice-call stream.
        mAudioManage.setSpeakerphoneOn(false);
        Activity activity = ActivityManager.getInstance().getLastActivity();
        if (activity != null) {
            activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }
        // From Lollipop on, communication mode is used and routing is also forced through
        // AudioSystem by reflection; earlier versions use MODE_IN_CALL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAudioManage.setMode(AudioManager.MODE_IN_COMMUNICATION);
            setModeInCallWithReflact();
        } else {
            mAudioManage.setMode(AudioManager.MODE_IN_CALL);
        }
        return AudioManager.STREAM_VOICE_CALL;
    }

    private void setModeInCallWithReflact() {
        try {
            // AudioSystem is not public API, so its method and constants are looked up by name;
            // any lookup or call failure is printed and ignored, which leaves the mode already set
            // by setMode.
            Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
            Method setForceUse = audioSystemClass
                    .getDeclaredMethod("setForceUse", new Class<?>[]{Integer.TYPE, Integer.TYPE});
            setForceUse.setAccessible(true);
            Field FOR_COMMUNICATION = audioSystemClass.getField("FOR_COMMUNICATION");
            // getInt reads a static field, so the object argument passed to it is ignored.
            int forCommunication = FOR_COMMUNICATION.getInt(audioSystemClass);
            Field FORCE_HEADPHONES = audioSystemClass.getField("FORCE_HEADPHONES");
            int forceHeadphones = FORCE_HEADPHONES.getInt(audioSystemClass);
            setForceUse.invoke(null, new Integer(forCommunication), new Integer(forceHeadphones));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 揚聲器模式
     *
     * @return
     */
    private int playInSpeaker() {
        // Speaker routing only turns the speakerphone on; the audio mode is not reset here.
        mAudioManage.setSpeakerphoneOn(true);
        return AudioManager.STREAM_MUSIC;
    }
}
