/*
 * Holds at most one ReplyFile recording for a reply and shows its length in seconds. The view
 * stays GONE until show() is called, and goes GONE again after resetAndHide(). Taps on the bubble
 * pass the file path, and taps on the delete icon pass the file, to a MyOnClickListener, which
 * does the playing and deleting. The listener drives the blinking play icon through startAnim and
 * stopAnim. allowNewVoice is true only while no file is held.
 */
package com.prirator.android.mt.parent.view.voice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.workreply.ReplyFile;

/**
 * 回复里已录好的一段语音：显示时长，点它播放/停止，可删除。每条回复只允许一段语音。
 */
public class VoicePlayLayout extends LinearLayout implements View.OnClickListener {

    public interface MyOnClickListener {
        /**
         * 点了语音条
         *
         * @param filePath 语音文件的本地路径
         */
        void onPlayOrStop(String filePath);

        /**
         * 点了删除
         */
        void onDeleteAudio(ReplyFile audioFile);
    }

    private final ImageView mPlayIv;
    private final TextView mDurationTv;
    /**
     * The held recording; null means none, in which case clicks do nothing.
     */
    private ReplyFile mAudioFile;
    private MyOnClickListener mListener;

    public VoicePlayLayout(Context context) {
        this(context, null);
    }

    public VoicePlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.vw_voice_play_layout, this, true);
        mPlayIv = (ImageView) findViewById(R.id.vw_voice_play_iv);
        mDurationTv = (TextView) findViewById(R.id.vw_voice_duration_tv);
        findViewById(R.id.vw_voice_bubble_ll).setOnClickListener(this);
        findViewById(R.id.vw_voice_delete_iv).setOnClickListener(this);
        // Starts hidden because no recording is held yet.
        setVisibility(GONE);
    }

    public void setMyOnClickListener(MyOnClickListener listener) {
        this.mListener = listener;
    }

    /**
     * 显示一段语音
     */
    public void show(ReplyFile audioFile) {
        // Stops a blink left over from a previous recording, so the new one does not look as if it
        // is playing.
        stopAnim();
        mAudioFile = audioFile;
        // Formats the file's second count with vw_voice_seconds; a null audioFile throws
        // NullPointerException here, before any state changes.
        mDurationTv.setText(getContext().getString(R.string.vw_voice_seconds, audioFile.getSecond()));
        setVisibility(VISIBLE);
    }

    /**
     * 还没有语音时才能再录
     */
    public boolean allowNewVoice() {
        return mAudioFile == null;
    }

    public ReplyFile getAudioFile() {
        return mAudioFile;
    }

    /**
     * 删除语音后清空并隐藏
     */
    public void resetAndHide() {
        stopAnim();
        mAudioFile = null;
        mDurationTv.setText("");
        setVisibility(GONE);
    }

    /**
     * 播放中的动画
     */
    public void startAnim() {
        // Fades the icon to 30% opacity and back, 500 ms each way, repeating until stopAnim.
        // Calling it again replaces the running animation on the icon.
        AlphaAnimation blink = new AlphaAnimation(1f, 0.3f);
        blink.setDuration(500);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        mPlayIv.startAnimation(blink);
    }

    public void stopAnim() {
        mPlayIv.clearAnimation();
    }

    @Override
    public void onClick(View v) {
        // Taps with no listener, or after resetAndHide has cleared the file, are ignored.
        if (mListener == null || mAudioFile == null) {
            return;
        }
        if (v.getId() == R.id.vw_voice_bubble_ll) {
            mListener.onPlayOrStop(mAudioFile.getFilePath());
        } else if (v.getId() == R.id.vw_voice_delete_iv) {
            mListener.onDeleteAudio(mAudioFile);
        }
    }
}
