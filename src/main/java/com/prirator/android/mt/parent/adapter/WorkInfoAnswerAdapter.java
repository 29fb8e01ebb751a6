/*
 * Feeds a ListView with one row per answer, showing its text, publish time, photo thumbnails and
 * voice clips built from the answer's file list, plus a delete control when the answer is the
 * current user's or has no author. Rows are recycled through a ViewHolder, and on reuse the photo
 * and voice containers are emptied before initData fills them again. Voice playback goes through
 * the shared audio player from MTApplication, keyed by playAnswerId. runAnimation holds the
 * drawable of the clip last started, and the animations map keeps a running drawable per list
 * position so that a rebuilt row can restart it. WorkInfoBiz gets this adapter and the row
 * container when it downloads a clip or deletes an answer, and updateView and updateDeleteView
 * clear the spinners those containers show.
 */
package com.prirator.android.mt.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.support.audio.AudioPlayerCallback;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.DownloadImgActivity;
import com.prirator.android.mt.parent.biz.VoiceBiz;
import com.prirator.android.mt.parent.biz.WorkInfoBiz;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.main.ResourceFile;
import com.prirator.android.mt.parent.bean.main.WorkAnswerEntity;
import com.prirator.android.mt.parent.util.AlertUtil;
import com.prirator.android.mt.parent.util.ImgLoaderUtil;
import com.prirator.android.mt.parent.util.TempFileIdToLoclPathUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkInfoAnswerAdapter extends BaseAdapter {

    private Context context;
    private ListView listView;
    /**
     * Replaced by the constructor's argument, so a null list passed in makes getCount and getView
     * throw.
     */
    private List<WorkAnswerEntity> list = new ArrayList<WorkAnswerEntity>();
    private LayoutInflater inflater;
    /**
     * Drawable of the voice clip most recently started; stopVoicePlay only stops it when it is
     * still running.
     */
    private AnimationDrawable runAnimation = null;
    /**
     * Answer id used as the audio id for the player's start, stop, pause and resume; stays empty
     * until a clip is first played.
     */
    private String playAnswerId = "";
    private WorkInfoBiz workInfoBiz;

    /**
     * Keys are list positions, not answer ids, and an entry means the clip at that position was
     * playing when the map was last updated.
     */
    private HashMap<Integer, AnimationDrawable> animations = new HashMap<Integer, AnimationDrawable>();

    public WorkInfoAnswerAdapter(Context context, ListView listView, WorkInfoBiz workInfoBiz,
                                 List<WorkAnswerEntity> list) {
        this.context = context;
        this.listView = listView;
        this.list = list;
        this.workInfoBiz = workInfoBiz;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list instead of copying it and leaves the animations map untouched, so
     * its position keys refer to the new rows.
     */
    public void resetData(List<WorkAnswerEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an answer across resetData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_workinfo_replied, parent, false);
            holder.tv_replied_txt = (TextView) convertView.findViewById(R.id.tv_replied_txt);
            holder.layout_replied_voice = (LinearLayout) convertView
                .findViewById(R.id.layout_replied_voice);
            holder.layout_replied_photo = (LinearLayout) convertView
                .findViewById(R.id.layout_replied_photo);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_myself_answer = (TextView) convertView.findViewById(R.id.tv_myself_answer);
            holder.layout_delete = (LinearLayout) convertView.findViewById(R.id.layout_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

            // initData only ever adds child views, so without these calls a reused row would also
            // show the previous answer's photos and clips.
            holder.layout_replied_voice.removeAllViews();
            holder.layout_replied_voice.setVisibility(View.GONE);

            holder.layout_replied_photo.removeAllViews();
            holder.layout_replied_photo.setVisibility(View.GONE);

        }
        initData(holder, position);
        return convertView;
    }

    /**
     * Only forgets the recorded drawables; it neither stops them nor stops the audio.
     */
    public void stopVoiceAni() {
        animations.clear();
    }

    static class ViewHolder {
        TextView tv_replied_txt;
        LinearLayout layout_replied_photo;
        LinearLayout layout_replied_voice;
        TextView tv_time;
        TextView tv_myself_answer;
        LinearLayout layout_delete;
    }

    private void initData(final ViewHolder holder, final int position) {

        // Fills one row from the answer at this position: text, time, one child view per photo or
        // voice file, then the owner-only delete control.
        final WorkAnswerEntity answer = list.get(position);

        String answerContent = answer.getAnswerContent();
        if (answerContent != null && answerContent.length() > 0) {
            holder.tv_replied_txt.setVisibility(View.VISIBLE);
            holder.tv_replied_txt.setText(answerContent);
        } else {
            holder.tv_replied_txt.setVisibility(View.GONE);
        }

        // The pattern has no year, so answers from different years that share a month, day and
        // time show the same text.
        holder.tv_time.setText(new SimpleDateFormat("MM-dd HH:mm").format(answer.getPublishTime()));

        // The file list must not be null; an empty list leaves both the photo and voice containers
        // hidden.
        List<ResourceFile> files = answer.getFileIds();
        for (int i = 0; i < files.size(); i++) {
            final ResourceFile file = files.get(i);
            // Type 1 is a photo and type 2 a voice clip; any other type adds nothing to the row.
            switch (file.getFileType()) {
                case 1:
                    holder.layout_replied_photo.setVisibility(View.VISIBLE);

                    View pView = inflater.inflate(R.layout.view_workinfo_photo, null);
                    ImageView iv_photo = (ImageView) pView.findViewById(R.id.iv_photo);

                    holder.layout_replied_photo.addView(pView);

                    String imgUri = TempFileIdToLoclPathUtil.getLocalPath(file.getFileId());
                    if (null == imgUri) {
                        imgUri = APPConfiguration.getDownloadImgURL() + "/" + file.getFileId();
                    } else {
                        File temp = new File(imgUri);
                        if (temp.exists()) {
                            imgUri = "file://" + imgUri;
                            temp.length();
                        } else {
                            imgUri = APPConfiguration.getDownloadImgURL() + "/" + file.getFileId();
                        }
                    }
                    ImgLoaderUtil.displayTaskPostProcess(imgUri, iv_photo, true);

                    iv_photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The viewer opens only when the biz has content file ids, and it gets
                            // that whole list with this file's id as the first to show; the cast
                            // needs the returned list to be an ArrayList at runtime.
                            if (workInfoBiz.getContentFileIds() != null
                                && workInfoBiz.getContentFileIds().size() != 0) {
                                Bundle bd = new Bundle();
                                Intent it = new Intent();
                                bd.putString("firstFileId", file.getFileId());
                                bd.putStringArrayList("fileIds",
                                    (ArrayList<String>) workInfoBiz.getContentFileIds());
                                it.putExtras(bd);
                                it.setClass(context, DownloadImgActivity.class);
                                context.startActivity(it);
                            }

                        }
                    });

                    break;
                case 2:
                    holder.layout_replied_voice.setVisibility(View.VISIBLE);
                    View vView = inflater.inflate(R.layout.view_workinfo_voice, null);

                    final LinearLayout layout_voice = (LinearLayout) vView
                        .findViewById(R.id.layout_voice);
                    final ImageButton ib_vioce = (ImageButton) vView.findViewById(R.id.ib_vioce);
                    final ImageView iv_replied_state = (ImageView) vView
                        .findViewById(R.id.iv_replied_state);

                    holder.layout_replied_voice.addView(vView);

                    // The rotating spinner stays on until something calls updateView on this voice
                    // container.
                    iv_replied_state.startAnimation(AnimationUtils.loadAnimation(context,
                        R.anim.loading_rote));
                    iv_replied_state.setVisibility(View.VISIBLE);

                    workInfoBiz.downloadVoice(this, position, file.getFileId(),
                        holder.layout_replied_voice);

                    // The button's background must be an AnimationDrawable, or this cast throws
                    // while the row is built.
                    final AnimationDrawable animation = (AnimationDrawable) ib_vioce
                        .getBackground();
                    // An entry here means this position was playing when its row was rebuilt, so
                    // the new row's drawable is started and replaces the stale one, and later stop
                    // calls then reach the visible drawable.
                    if (animations.get(position) != null) {
                        animation.start();
                        animations.remove(position);
                        animations.put(position, animation);
                    }
                    layout_voice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the clip that is playing stops it; tapping any other clip
                            // first stops whatever is playing, then records this drawable and
                            // answer id, which startVoicePlay reads.
                            if (MTApplication.getAudioPlayer().isPlaying(answer.getAnswerId())) {
                                stopVoicePlay();
                                animations.remove(position);
                            } else {
                                stopVoicePlay();
                                animations.clear();
                                runAnimation = animation;
                                playAnswerId = answer.getAnswerId();
                                startVoicePlay(workInfoBiz.getVoiceFile(position), position);
                                // The drawable is still running only if startVoicePlay got through
                                // without its catch block calling stopVoicePlay, so only a
                                // successful start is recorded and announced on the EventBus.
                                if (runAnimation.isRunning()) {
                                    animations.put(position, runAnimation);
                                    EventBus.getDefault().post(Event.WORKINFO_STOP_INFO_VOICE);
                                }
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        // An answer with no author id is treated as the current user's own and gets the delete
        // control.
        if (answer.getAddUserId() == null
            || answer.getAddUserId().equals(MTApplication.getModel().getUserId())) {
            holder.tv_myself_answer.setVisibility(View.VISIBLE);
            holder.layout_delete.setVisibility(View.VISIBLE);
            holder.layout_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertUtil.alertOKAndCancel(context, "删除作业回复？", "删除", "取消", true,
                        new AlertUtil.AlertCallback() {
                            @Override
                            public void onOKClicked() {
                                try {
                                    // On confirmation the delete button is swapped for a spinner
                                    // and playback is stopped before the biz deletes;
                                    // updateDeleteView undoes the swap.
                                    if (animations.get(position) != null) {
                                        animations.remove(position);
                                    }
                                    holder.layout_delete.findViewById(R.id.ib_delete).setVisibility(
                                        View.GONE);
                                    ImageView iv_delete_state = (ImageView) holder.layout_delete
                                        .findViewById(R.id.iv_delete_state);
                                    iv_delete_state.startAnimation(AnimationUtils.loadAnimation(
                                        context, R.anim.loading_rote));
                                    iv_delete_state.setVisibility(View.VISIBLE);

                                    stopVoicePlay();
                                    workInfoBiz.deleteWorkAnswer(answer.getAnswerId(),
                                        WorkInfoAnswerAdapter.this, holder.layout_delete);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCancelClicked() {
                            }
                        }, null);
                }
            });
        } else {
            holder.tv_myself_answer.setVisibility(View.GONE);
            // Rows of other users' answers hide the "my answer" label and the delete control.
            holder.layout_delete.setClickable(false);
            holder.layout_delete.setVisibility(View.GONE);
        }
    }

    public void addVolumeListener(int keyCode, KeyEvent event) {
        // Either volume key pauses and at once resumes the current clip; any other key code does
        // nothing.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Log.d("voicePlay", "KEYCODE_VOLUME_DOWN");
            MTApplication.getAudioPlayer().pause(playAnswerId);
            Log.d("voicePlay", "pause");
            MTApplication.getAudioPlayer().resume(playAnswerId);
            Log.d("voicePlay", "resume");
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Log.d("voicePlay", "KEYCODE_VOLUME_UP");
            MTApplication.getAudioPlayer().pause(playAnswerId);
            Log.d("voicePlay", "pause");
            MTApplication.getAudioPlayer().resume(playAnswerId);
            Log.d("voicePlay", "resume");
        }
    }

    /**
     * Switches the audio mode and starts the row drawable before asking the player to play the
     * file on the music stream under playAnswerId.
     */
    private void startVoicePlay(File voiceFile, final int position) {
        try {
            VoiceBiz.setAudioMode(context);
            runAnimation.start();
            MTApplication.getAudioPlayer().start(playAnswerId, voiceFile, false,
                AudioManager.STREAM_MUSIC, new AudioPlayerCallback() {
                    @Override
                    public void onAudioBufferingUpdated(String audioId, int percent) {
                        Log.i("VOICE ANIMATION", "onAudioBufferingUpdated[S:" + audioId + ";i:"
                                                 + percent);
                    }

                    @Override
                    public void onAudioPlayCompleted(String audioId) {
                        Log.i("VOICE ANIMATION", "onAudioPlayCompleted[S:" + audioId);
                        // When playback ends, the drawable recorded for this position is stopped,
                        // shown at its first frame again and dropped from the map.
                        stopVoicePlay();
                        if (animations.get(position) != null) {
                            animations.get(position).stop();
                            animations.get(position).selectDrawable(0);
                            animations.remove(position);
                        }
                    }

                    @Override
                    public void onAudioSeekCompleted(String audioId) {
                        Log.i("VOICE ANIMATION", "onAudioSeekCompleted[S:" + audioId);
                    }

                    @Override
                    public void onError(String audioId, int what, int extra, String message) {
                        Log.i("VOICE ANIMATION", "onError[S:" + audioId + ";i:" + what + ";i2:" + extra
                                                 + ";s2:" + message);
                        // An error resets the drawable the same way as completion, and the map
                        // entry is removed even when there was none.
                        stopVoicePlay();
                        if (animations.get(position) != null) {
                            animations.get(position).stop();
                            animations.get(position).selectDrawable(0);
                        }
                        animations.remove(position);
                    }

                    @Override
                    public void onInfo(String audioId, int what, int extra, String message) {
                        Log.i("VOICE ANIMATION", "onInfo[S:" + audioId + ";i:" + what + ";i2:" + extra
                                                 + ";s2:" + message);
                    }
                });
        } catch (Exception e) {
            // Any exception while starting stops the animation and restores the audio mode,
            // leaving runAnimation not running.
            stopVoicePlay();
            e.printStackTrace();
        }
    }

    private void stopPlayingVoice(AnimationDrawable runAnimation, String answerId) {
        try {
            // Stops the given id and then every clip, and shows the drawable at its first frame
            // again.
            MTApplication.getAudioPlayer().stop(answerId);
            MTApplication.getAudioPlayer().stopAll();
            runAnimation.stop();
            runAnimation.selectDrawable(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopVoicePlay() {
        // The audio mode is restored on every call, even when nothing was playing.
        if (runAnimation != null && runAnimation.isRunning()) { // 如果前一个是播放状态则将其停止
            stopPlayingVoice(runAnimation, playAnswerId);
        }

        VoiceBiz.restoreAudioMode();
    }

    @SuppressWarnings("deprecation")
    public void updateView(LinearLayout voiceView, String time) {
        try {
            // The container's first child is taken as the voice view, so with several clips in one
            // answer only the first gets the time text; exceptions such as an empty container are
            // only printed.
            View view_voice = voiceView.getChildAt(0);
            TextView tv_voice = (TextView) view_voice.findViewById(R.id.tv_vioce);
            tv_voice.setText(time);
            ImageView iv_replied_state = (ImageView) view_voice.findViewById(R.id.iv_replied_state);
            iv_replied_state.clearAnimation();
            iv_replied_state.setVisibility(View.GONE);
            tv_voice.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新语音的加载状态视图
     */

    @SuppressWarnings({"unused", "deprecation"})
    public void updateView(LinearLayout voiceView) {
        // Unlike the overload that takes a time, it has no try block, so a container with no child
        // views throws here.
        View view_voice = voiceView.getChildAt(0);
        ImageView iv_replied_state = (ImageView) view_voice.findViewById(R.id.iv_replied_state);
        iv_replied_state.clearAnimation();
        iv_replied_state.setVisibility(View.GONE);
    }

    /**
     * 更新删除按钮的状态视图
     */
    @SuppressWarnings("deprecation")
    public void updateDeleteView(LinearLayout deleteView) {
        // Undoes the spinner that onOKClicked put in place of the delete button.
        ImageView iv_delete_state = (ImageView) deleteView.findViewById(R.id.iv_delete_state);
        iv_delete_state.clearAnimation();
        iv_delete_state.setVisibility(View.GONE);
        deleteView.findViewById(R.id.ib_delete).setVisibility(View.VISIBLE);
    }

}
