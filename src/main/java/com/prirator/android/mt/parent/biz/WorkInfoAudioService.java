/*
 * Drives the view for one voice attachment: it shows the row, switches between the duration text
 * and a loading icon, animates the play button's background, and plays, stops or downloads the
 * clip keyed by mediaFileId through the app-wide audio player. onAudio is the entry point. A
 * cached file toggles playback; otherwise only a download starts, and it reports the result
 * through EventBus events, so playing needs another onAudio call. Playback is wrapped in
 * VoiceBiz.setAudioMode and restoreAudioMode, and files share the cache path scheme VoiceBiz uses
 * for recordings.
 */
package com.prirator.android.mt.parent.biz;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.support.audio.AudioPlayerCallback;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class WorkInfoAudioService {
    private Context mContext;

    private LinearLayout llWorkInfoVoice;

    private TextView tvVoice;

    private ImageButton ibVoice;

    private ImageView ivVoiceState;

    private AnimationDrawable voiceAnimation;

    /**
     * The button's background must be an AnimationDrawable, because initAnimation casts it.
     */
    public WorkInfoAudioService(Context context, LinearLayout llWorkInfoVoice, TextView tvVoice, ImageButton ibVoice, ImageView ivVoiceState) {
        this.mContext = context;
        this.llWorkInfoVoice = llWorkInfoVoice;
        this.tvVoice = tvVoice;
        this.ibVoice = ibVoice;
        this.ivVoiceState = ivVoiceState;
        initAnimation();
    }

    public void addWorkInfoVoice() {
        this.llWorkInfoVoice.setVisibility(View.VISIBLE);
    }

    public void setVoiceTimeOut(int time) {
        // Shows the time followed by a ” mark, for example 12 becomes 12”.
        this.tvVoice.setText(String.valueOf(time) + "”");
    }

    public void setVoiceLoading() {
        this.tvVoice.setVisibility(View.GONE);
        this.ivVoiceState.setVisibility(View.VISIBLE);
        this.startLoadingAnimation();
    }

    public void setVoiceLoadingFinish() {
        this.tvVoice.setVisibility(View.VISIBLE);
        this.ivVoiceState.setVisibility(View.GONE);
        this.stopLoadingAnimation();
    }

    /**
     * Hides both the text and the loading icon, leaving neither visible.
     */
    public void setVoiceLoadingFail() {
        this.tvVoice.setVisibility(View.GONE);
        this.ivVoiceState.setVisibility(View.GONE);
    }

    public void startLoadingAnimation() {
        // Runs the R.anim.loading_rote animation on the state icon; stopLoadingAnimation clears
        // it.
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.loading_rote);
        this.ivVoiceState.startAnimation(anim);
    }

    public void stopLoadingAnimation() {
        this.ivVoiceState.clearAnimation();
    }

    public void startVoiceAnimation() {
        this.voiceAnimation.start();
    }

    public void stopVoiceAnimation() {
        this.voiceAnimation.stop();
        // Resets to the first frame so the idle button does not freeze on a middle frame.
        this.voiceAnimation.selectDrawable(0);
    }

    public void onVolumeChanged(int keyCode, KeyEvent event, String mediaFileId) {
        if (mediaFileId == null || mediaFileId.length() == 0) {
            return;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {// 音量减小
            Log.d("voicePlay", "KEYCODE_VOLUME_DOWN");
            // Either volume key pauses and at once resumes the same clip; other keys do nothing.
            MTApplication.getAudioPlayer().pause(mediaFileId);
            Log.d("voicePlay", "pause");
            MTApplication.getAudioPlayer().resume(mediaFileId);
            Log.d("voicePlay", "resume");
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {// 音量增大
            Log.d("voicePlay", "KEYCODE_VOLUME_UP");
            MTApplication.getAudioPlayer().pause(mediaFileId);
            Log.d("voicePlay", "pause");
            MTApplication.getAudioPlayer().resume(mediaFileId);
            Log.d("voicePlay", "resume");

        }

    }

    public void onAudio(WorkInfoBiz workInfoBiz) {
        if (workInfoBiz == null) {
            return;
        }
        String mediaFileId = workInfoBiz.getMediaFileId();
        if (mediaFileId == null || mediaFileId.equals("")) {
            return;
        }
        if (this.hasVoiceCache(mediaFileId)) {
            // Any playback, even of another clip, counts as playing, so this tap stops this id and
            // restores audio instead of starting.
            if (this.isVoicePlaying() || this.isVoicePlaying(mediaFileId)) {
                this.stopVoiceAnimation();
                this.stopWorkInfoVoice(mediaFileId);
            } else {
                this.startVoiceAnimation();
                this.playWorkInfoAudio(mediaFileId);
            }
        } else {
            // A missing file is only downloaded. Playing needs another call to onAudio after the
            // success event.
            this.downloadAudioFile(mediaFileId);
        }
    }

    private void initAnimation() {
        this.voiceAnimation = (AnimationDrawable) this.ibVoice.getBackground();
    }

    /**
     * Only checks that the file exists, so a zero-byte file would count as cached;
     * downloadAudioFile deletes such files.
     */
    public Boolean hasVoiceCache(String mediaFileId) {
        File voiceFile = new File(getVoiceFilePath(mediaFileId));
        if (voiceFile.exists()) {
            return true;
        }
        return false;
    }

    public static String getVoiceFilePath(String mediaFileId) {
        // Same <audio cache dir>/<id>.amr scheme as VoiceBiz.startRecord, so a local recording is
        // found by its message id.
        return MTApplication.getAudioCacheDir().getAbsolutePath() + File.separator + mediaFileId + ".amr";
    }

    public Boolean isVoicePlaying(String mediaFileId) {
        return MTApplication.getAudioPlayer().isPlaying(mediaFileId);
    }

    public Boolean isVoicePlaying() {
        Log.d("WorkInfoAudioService", "voiceplaying:"+String.valueOf(MTApplication.getAudioPlayer().isPlaying()));
        return MTApplication.getAudioPlayer().isPlaying();
    }

    public void playWorkInfoAudio(String mediaFileId) {
        String voiceFilePath = getVoiceFilePath(mediaFileId);
        // Audio routing is switched before playback starts; if start throws IOException, the
        // animation stops and routing is restored.
        VoiceBiz.setAudioMode(mContext);
        try {
            playAudio(mediaFileId, voiceFilePath);
        } catch (IOException e) {
            e.printStackTrace();
            stopVoiceAnimation();
            VoiceBiz.restoreAudioMode();
        }
    }

    private void playAudio(final String audioId, String filePath) throws IOException {
        if (audioId != null) {
            // When playback completes, the callback stops the clip, which also restores audio
            // mode, and resets the button animation.
            MTApplication.getAudioPlayer().start(audioId, new File(filePath), false, AudioManager.STREAM_MUSIC, new AudioPlayerCallback() {

                @Override
                public void onAudioSeekCompleted(String seekedId) { 
                }

                @Override
                public void onAudioPlayCompleted(String completedId) {
                    Log.d("WorkInfoAudioService", "onAudioPlayCompleted");
                    stopWorkInfoVoice(audioId);
                    stopVoiceAnimation();
                }

                @Override
                public void onAudioBufferingUpdated(String bufferingId, int percent) {
                }

                @Override
                public void onError(String errorId, int what, int extra, String cause) {
                }

                @Override
                public void onInfo(String infoId, int what, int extra, String cause) {
                }

            });
        }
    }

    public void stopWorkInfoVoice(String audioId) {
        if (audioId == null || audioId.equals("")) {
            return;
        }
        // Stops the clip and then restores speaker and normal audio mode.
        MTApplication.getAudioPlayer().stop(audioId);
        VoiceBiz.restoreAudioMode();
    }

    public void stopWorkInfoVoice() {
        // Stops every clip; unlike the id version it leaves the audio mode unchanged.
        MTApplication.getAudioPlayer().stopAll();
    }

    public void downloadAudioFile(final String mediaFileId) {
        // The request carries the user's token and a fixed type parameter; the URL is the download
        // base URL plus "/" and the id.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("token", MTApplication.getModel().getEduToken()));
        params.add(new BasicNameValuePair("type", "4"));
        StringBuffer sbURL = new StringBuffer();
        sbURL.append(APPConfiguration.getDownloadVoiceURL());
        sbURL.append("/" + mediaFileId);

        String requestURL = sbURL.toString();
        // The result arrives asynchronously and is reported only through EventBus events.
        OkHttpClientRequest.requestGet(requestURL, params, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                Log.d("audioService", "fail");
                EventBus.getDefault().post(Event.WORKINFO_DOWNLOAD_VOICE_FAIL);
            }

            @Override
            public void onResponse(Response respone) throws IOException {
                String voiceFilePath = getVoiceFilePath(mediaFileId);
                OutputStream outputStream = null;
                File voiceFile = new File(voiceFilePath);
                if (respone.isSuccessful()) {
                    // If the file already exists, the body is closed and no event is posted.
                    if (!voiceFile.exists()) {
                        // The whole response is read into memory before anything is written.
                        byte[] audioData = respone.body().bytes();
                        try {
                            outputStream = new FileOutputStream(voiceFile);
                            outputStream.write(audioData);
                            outputStream.flush();

                            // A zero-length result is deleted and reported as failure, so
                            // hasVoiceCache never sees an empty download.
                            if (voiceFile.length() > 0) {
                                Log.d("WorkInfoAudioService", "downloadVoiceOk");
                                EventBus.getDefault().post(Event.WORKINFO_DOWNLOAD_VOICE_SUCCESS);
                            } else {
                                // 下载的文件为空，删除
                                if (voiceFile.exists()) {
                                    voiceFile.delete();
                                }
                                EventBus.getDefault().post(Event.WORKINFO_DOWNLOAD_VOICE_FAIL);
                            }
                        } catch (Exception e) {
                            // A failed write deletes the partial file so it is not later taken as
                            // cached.
                            if (voiceFile.exists()) {
                                voiceFile.delete();
                            }
                            EventBus.getDefault().post(Event.WORKINFO_DOWNLOAD_VOICE_FAIL);
                        } finally {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        }
                    } else {
                        respone.body().close();
                    }
                } else {
                    // A non-2xx response posts failure and closes the body without touching the
                    // file.
                    EventBus.getDefault().post(Event.WORKINFO_DOWNLOAD_VOICE_FAIL);
                    respone.body().close();
                }

            }
        });
    }

}
