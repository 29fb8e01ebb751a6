/*
 * Shows voice replies as list rows of up to three cells each, with cell i of row p tied to flat
 * index 3*p+i in both the label list and the file list. initData groups the labels into rows, and
 * getView binds each row's cells. Tapping a cell plays its file with a frame animation through the
 * app's shared audio player, and tapping again stops it. Delete stops that file, removes its
 * entry, decrements WorkReplyBiz.mVoiceCount, regroups the rows and posts an event. playVoicePath
 * and runAnimation hold the one current playback, which startPlayVoice, stopPlayingVoice and
 * addVolumeListener share.
 */
package com.prirator.android.mt.parent.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.support.audio.AudioPlayerCallback;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.biz.VoiceBiz;
import com.prirator.android.mt.parent.biz.WorkReplyBiz;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.model.FocusTeachData;
import com.prirator.android.mt.parent.model.ReplyFile;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WorkReplyVoiceAdapter extends BaseAdapter {

    /**
     * Values shown as cell text; the value at each flat index belongs with the ReplyFile at the
     * same index of pathList.
     */
    private List<Long> list = null;
    private List<ReplyFile> pathList = new ArrayList<ReplyFile>();
    /**
     * Rows built by initData; getCount and getItem read this list.
     */
    private List<List<Long>> mList = new ArrayList<List<Long>>();
    /**
     * Scratch field: initChildView sets it to the row being bound and initChildViewValue reads it,
     * so the two must run in that order.
     */
    private List<Long> childList = null;
    private LayoutInflater inflater = null;
    /**
     * Number of full rows of three.
     */
    private int mTag = 0;
    /**
     * Cells left over for a last, shorter row.
     */
    private int mIndex = 0;
    private int mSize = 0;
    /**
     * Animation and path of the voice now playing, recorded on tap so a stop from any caller acts
     * on the same playback.
     */
    private AnimationDrawable runAnimation = null;
    private String playVoicePath = "";
    private Context mContext;

    public WorkReplyVoiceAdapter(Context context, List<Long> tList, List<ReplyFile> tPathList) {
        this.list = tList;
        this.pathList = tPathList;
        this.mContext = context;
        initData();
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * The row count comes from pathList's size, and the values come from list at the same indexes.
     * For example, 7 files give mTag 2 and mIndex 1, so the rows are [0,1,2], [3,4,5] and [6].
     */
    private void initData(){
        // Cleared first so a resetData call rebuilds the rows instead of appending duplicates.
        mList.clear();
        mSize = pathList.size();
        mTag = (mSize)/3;
        mIndex = (mSize)%3;
        if (mTag > 0){
            for (int i=0; i<mTag; i++){
                childList = new ArrayList<Long>();
                childList.add(list.get(3*i+0));
                childList.add(list.get(3*i+1));
                childList.add(list.get(3*i+2));
                mList.add(childList);
            }
        }
        if (mIndex > 0){
            childList = new ArrayList<Long>();
            for (int j=1; j<=mIndex; j++){
                childList.add(list.get(3*mTag + (j-1)));
            }
            mList.add(childList);
        }
    }

    /**
     * Regroups before notifying, so getCount already reflects the new rows when the list redraws.
     */
    public void resetData(List<Long> tList, List<ReplyFile> tPathList){
        this.list = tList;
        this.pathList = tPathList;
        initData();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_replyvoice, parent, false);
            holder.item_left = (LinearLayout) convertView.findViewById(R.id.item_left);
            holder.item_center = (LinearLayout) convertView.findViewById(R.id.item_center);
            holder.item_right = (LinearLayout) convertView.findViewById(R.id.item_right);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initChildView(holder, position);
        return convertView;
    }

    private void initChildView(ViewHolder holder, int position){
        childList = mList.get(position);
        // All three cells are hidden first because a recycled view may still show cells from a
        // longer row. INVISIBLE keeps the remaining cells in their left and center slots.
        holder.item_left.setVisibility(View.INVISIBLE);
        holder.item_center.setVisibility(View.INVISIBLE);
        holder.item_right.setVisibility(View.INVISIBLE);
        for (int i=0; i<childList.size(); i++){
            switch (i) {
                case 0:
                    holder.item_left.setVisibility(View.VISIBLE);
                    initChildViewValue(position, 0, holder);
                    break;
                case 1:
                    holder.item_center.setVisibility(View.VISIBLE);
                    initChildViewValue(position, 1, holder);
                    break;
                case 2:
                    holder.item_right.setVisibility(View.VISIBLE);
                    initChildViewValue(position, 2, holder);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binds cell i of row position. The file index is position*3+i; for example, row 1, cell 2
     * reads file 5.
     */
    private void initChildViewValue(final int position, final int i, ViewHolder holder){
        // Each cell has its own voice views, found inside the cell.
        View cell = i == 0 ? holder.item_left : i == 1 ? holder.item_center : holder.item_right;
        TextView tv_vioce = (TextView) cell.findViewById(R.id.tv_vioce);
        ImageButton ib_delete = (ImageButton) cell.findViewById(R.id.ib_delete);
        tv_vioce.setText(childList.get(i).toString());
        ib_delete.setImageResource(R.drawable.selector_button_tools_delete);
        final AnimationDrawable animation = (AnimationDrawable) cell.findViewById(R.id.ib_vioce).getBackground();
        final String voicePath = pathList.get(position*3+i).getFilePath();
        // 删除
        ib_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any playback of this file before its entry leaves the list.
                MTApplication.getAudioPlayer().stop(voicePath);
                // The entry is handed to FocusTeachData before removal, while the index still
                // points at it.
                FocusTeachData.getInstance().set_Obj(pathList.get(position*3+i));
                pathList.remove(position*3+i);
                WorkReplyBiz.mVoiceCount = WorkReplyBiz.mVoiceCount - 1;
                // Regroups the shrunk pathList, so every later cell shifts one slot back.
                resetData(list, pathList);
                EventBus.getDefault().post(Event.WORKREPLY_FILE_DELETE);
            }
        });

        cell.findViewById(R.id.layout_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation's running state serves as the playing flag, so a second tap on a
                // playing cell stops it.
                if (animation.isRunning()) {
                    stopPlayingVoice();
                } else {
                    runAnimation = animation;
                    playVoicePath = voicePath;
                    startPlayVoice();
                }
            }
        });
    }

    /**
     * Switches the audio mode, starts the animation, then plays the file keyed by its path. Only
     * completion is handled, and it ends in stopPlayingVoice; the other callbacks do nothing.
     */
    private void startPlayVoice() {
        try {
            VoiceBiz.setAudioMode(mContext);
            runAnimation.start();
            MTApplication.getAudioPlayer().start(playVoicePath, new File(playVoicePath), false, AudioManager.STREAM_MUSIC, new AudioPlayerCallback() {
                @Override
                public void onAudioPlayCompleted(String audioGuid) {
                    stopPlayingVoice();
                }

                @Override
                public void onAudioBufferingUpdated(String audioGuid, int percent) {
                }

                @Override
                public void onAudioSeekCompleted(String audioGuid) {
                }

                @Override
                public void onError(String audioGuid, int what, int extra, String errorMessage) {
                }

                @Override
                public void onInfo(String audioGuid, int what, int extra, String infoMessage) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, the animation and audio mode are reset the same way as after a normal
            // stop.
            stopPlayingVoice();
        }
    }

    /**
     * Stops the recorded path, rewinds the animation to its first frame so the icon looks idle,
     * and restores the audio mode. The null check covers the case where nothing has played yet.
     */
    public void stopPlayingVoice() {
        // stop current audio message
        try {
            MTApplication.getAudioPlayer().stop(playVoicePath);
            if (runAnimation != null) {
                runAnimation.stop();
                runAnimation.selectDrawable(0);
            }
            VoiceBiz.restoreAudioMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For either volume key, it pauses and then resumes the current path; any other key is
     * ignored.
     */
    public void addVolumeListener(int keyCode,KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
            Log.d("voicePlay", "KEYCODE_VOLUME_DOWN");
            MTApplication.getAudioPlayer().pause(playVoicePath);
            Log.d("voicePlay", "pause");
            MTApplication.getAudioPlayer().resume(playVoicePath);
            Log.d("voicePlay", "resume");
        }else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            Log.d("voicePlay", "KEYCODE_VOLUME_UP");
            MTApplication.getAudioPlayer().pause(playVoicePath);
            Log.d("voicePlay", "pause");
            MTApplication.getAudioPlayer().resume(playVoicePath);
            Log.d("voicePlay", "resume");
        }
    }

    /**
     * Cached in the view tag so that recycled row views skip finding their three cells.
     */
    static class ViewHolder {
        LinearLayout item_left;
        LinearLayout item_center;
        LinearLayout item_right;
    }
}
