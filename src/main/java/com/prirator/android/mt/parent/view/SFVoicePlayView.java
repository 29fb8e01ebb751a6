/*
 * Shows one voice clip as a tappable bar with its length, a spinner while it downloads, or an
 * error icon, and plays or stops it on tap. setVoiceId derives the download URL and local file
 * path and calls dealState, which either reads the length from the local file or starts a download
 * through DownloadManage. While attached, the view listens to the shared DownloadManage and
 * AudioManage singletons. Their callbacks reach every attached view, so each handler acts only
 * when the URL or path matches this view's own. Download callbacks re-run dealState or show the
 * failure icon, and playback callbacks reset the play icon.
 */
package com.prirator.android.mt.parent.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.request.http.OkHttpUtil;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bridge.cache.localstorage.FileProperty;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.audioManage.AudioListener;
import com.prirator.android.mt.parent.util.audioManage.AudioManage;
import com.prirator.android.mt.parent.util.downloadManage.DownloadListener;
import com.prirator.android.mt.parent.util.downloadManage.DownloadManage;
import com.prirator.android.mt.parent.util.downloadManage.FileDownloadState;

import java.io.File;

/**
 * 语音播放组件
 */
public class SFVoicePlayView extends FrameLayout implements View.OnClickListener, AudioListener, DownloadListener {
    private String TAG = SFVoicePlayView.class.getSimpleName();

    private L l = new L(TAG);

    private LinearLayout voiceLl;
    private ImageView voiceStateIv, voiceLoadStateIv;
    private TextView voiceTimeLengthTv;
    private String voiceId;

    /**
     * Both start as empty strings, so the equals checks in the callbacks return false instead of
     * throwing before setVoiceId has run.
     */
    private String voiceUrl = "", voiceSavePath = "";

    private Context mContext;
    /**
     * Length in seconds supplied by the caller; -1 means unset, and the length is then measured
     * from the file.
     */
    private int mDuration = -1;

    public SFVoicePlayView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SFVoicePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public SFVoicePlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public String getVoiceSavePath() {
        return voiceSavePath;
    }

    private void init() {
        // Inflated without a parent and then added with addView, so the layout's own root layout
        // attributes are not applied.
        voiceLl = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.voice_play_layout, null);
        voiceStateIv = (ImageView) voiceLl.findViewById(R.id.voice_state_iv);
        voiceTimeLengthTv = (TextView) voiceLl.findViewById(R.id.voice_time_length_tv);
        voiceLoadStateIv = (ImageView) voiceLl.findViewById(R.id.voice_load_state_iv);
        addView(voiceLl);

        // The listener sits on the inner layout, not on this frame, which is why onClick compares
        // the view against voiceLl.
        voiceLl.setOnClickListener(this);
    }


    @Override
    public void downloadSuccess(String url) {
        if (voiceUrl.equals(url)) {
            // The file now exists, so dealState takes its first branch and replaces the spinner
            // with the clip length.
            dealState();
            l.i("downloadSuccess:" + url);
        }
    }

    @Override
    public void downloadFail(String url) {
        if (voiceUrl.equals(url)) {
            showLoadFailState();
            l.i("downloadFail:" + url);
        }
    }

    public void process(int process) {

    }

    @Override
    protected void onAttachedToWindow() {
        l.i("onAttachedToWindow");
        super.onAttachedToWindow();
        // Registration is paired with removal on detach, so the singletons stop calling back into
        // a view that is no longer shown.
        DownloadManage.getInstance().addListener(this);
        AudioManage.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        l.i("onDetachedFromWindow");
        super.onDetachedFromWindow();
        DownloadManage.getInstance().removeListener(this);
        AudioManage.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(voiceLl)) {
            // If this clip is already playing, a tap stops it; otherwise it plays a local file or
            // retries a failed download.
            if (!AudioManage.getInstance().isPlaying(voiceSavePath)) {
                if (voiceIsExists()) {
                    AudioManage.getInstance().play(voiceSavePath);
                    showVoicePlayAni();
                } else {
                    // Retries only when the manager knows the URL and it failed; a tap during a
                    // download, or for an unknown URL, does nothing.
                    if (DownloadManage.getInstance().fileIsIn(voiceUrl)
                            && FileDownloadState.DOWNLOAD_FAIL == DownloadManage.getInstance().getFileState(voiceUrl))
                        dealState();
                }
            } else {
                AudioManage.getInstance().stopPlay();
                stopVoicePlayAni();
            }
        }
    }

    private void showVoicePlayAni() {
        // While playing, the icon shows pause, offering the stop action.
        voiceStateIv.setImageResource(R.drawable.assignment_vioce_pause_normal);
    }

    private void stopVoicePlayAni() {
        voiceStateIv.setImageResource(R.drawable.assignment_vioce_play_normal);
    }

    private boolean voiceIsExists() {
        File voiceFile = new File(voiceSavePath);
        return voiceFile.exists();
    }

    /**
     * Must be called before a tap, since the click and callback paths depend on the URL and path
     * built here. mDuration is not reset here.
     */
    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
        voiceUrl = DownloadManage.getInstance().constructDownloadUrl(voiceId, FileProperty.VOICE);
        // For example, voiceId "abc" gives the VOICE directory followed by "abc" and the VOICE
        // suffix.
        voiceSavePath = FileProperty.VOICE.getPath() + voiceId + FileProperty.VOICE.getSuffix();
        dealState();
    }

    public void setVoiceDuration(int duration) {
        mDuration = duration;
    }

    /**
     * 构建完整的Url
     */
    private String constructUrl(String voiceId) {
        UserSession userSession = UserSession.getInstance();
        String url = APPConfiguration.getDownloadFilesURL() + "/" + voiceId;

        url = OkHttpUtil.getInstance().constructUrl(url,
            new Param("token", userSession.getEduToken()),
            new Param("type", 4));

        return url;
    }

    private void dealState() {
        l.i("dealState");
        File voiceFile = new File(voiceSavePath);
        if (voiceFile.exists()) {
            l.i("voiceFile exists");
            // 显示时长
            showVoiceTimeLength(getVoiceDuration(voiceFile));
        } else {
            showLoadingState();
            // The spinner is shown first, but no second download starts if this URL is already
            // downloading; its success or failure callback updates the view later.
            if (DownloadManage.getInstance().fileIsIn(voiceUrl)
                    && FileDownloadState.DOWNLOAD_ING == DownloadManage.getInstance().getFileState(voiceUrl))
                return;
            // 下载
            DownloadManage.getInstance().download(voiceUrl, FileProperty.VOICE, voiceId);
        }
    }

    private void showLoadFailState() {
        voiceTimeLengthTv.setText("");
        voiceTimeLengthTv.setVisibility(View.GONE);

        // Stops the spinner started by showLoadingState before the error icon replaces it.
        voiceLoadStateIv.clearAnimation();
        // Context.getDrawable(int) exists only from Lollipop on; older versions go through
        // Resources.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            voiceLoadStateIv.setBackgroundDrawable(mContext.getDrawable(R.drawable.assignment_vioce_loading_erro));
        } else {
            voiceLoadStateIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.assignment_vioce_loading_erro));
        }
        voiceLoadStateIv.setVisibility(View.VISIBLE);
    }

    private void showLoadingState() {
        voiceTimeLengthTv.setText("");
        voiceTimeLengthTv.setVisibility(View.GONE);

        voiceLoadStateIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.assignment_vioce_loading));
        Animation loadingAnim = AnimationUtils.loadAnimation(mContext, R.anim.loading_roate);
        voiceLoadStateIv.startAnimation(loadingAnim);
        voiceLoadStateIv.setVisibility(View.VISIBLE);
    }

    private void showVoiceTimeLength(int duration) {
        // The caller's length in seconds wins over the measured milliseconds: setVoiceDuration(5)
        // gives 5000 ms and shows 5". If both are -1, -1/1000 is 0 and 0" is shown.
        voiceTimeLengthTv.setText(getShowTime(mDuration != -1 ? mDuration * 1000 : duration));
        voiceTimeLengthTv.setVisibility(View.VISIBLE);

        voiceLoadStateIv.clearAnimation();
        voiceLoadStateIv.setVisibility(View.GONE);
    }

    /**
     * Takes milliseconds. Up to 60 seconds it shows seconds only, so 60000 gives 60"; above that
     * it shows minutes and seconds, so 75000 gives 1'15".
     */
    private String getShowTime(int duration) {
        duration = duration / 1000;
        StringBuilder builder = new StringBuilder();
        if (duration <= 60) {
            return builder.append(duration + "\"").toString();
        } else {
            builder.append(duration / 60).append("'").append(duration % 60).append("\"");
        }
        return builder.toString();
    }

    private int getVoiceDuration(File file) {
        System.out.println("file = [get time start]");
        MediaPlayer mediaPlayer = null;
        int duration = -1;
        try {
            // A MediaPlayer is created only to read the length. If create returns null, the
            // exception from getDuration is caught and -1 is returned.
            mediaPlayer = MediaPlayer.create(mContext, Uri.fromFile(file));
            duration = mediaPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (GeneralUtils.isNotNull(mediaPlayer)) {
                // Released in finally so the player's resources are freed whether or not reading
                // the length succeeded.
                mediaPlayer.reset();
                mediaPlayer.release();
            }
            System.out.println("file = [get time start]");
        }
        return duration;
    }

    @Override
    public void onPlayError(String savePath) {
        if (voiceSavePath.equals(savePath)) {
            stopVoicePlayAni();
        }
    }

    @Override
    public void onPlayCompletion(String savePath) {
        if (voiceSavePath.equals(savePath)) {
            stopVoicePlayAni();
        }
    }

    @Override
    public void onPlayStop(String savePath) {
        if (voiceSavePath.equals(savePath)) {
            stopVoicePlayAni();
        }
    }

    @Override
    public void onPlayStop() {
        stopVoicePlayAni();
    }
}
