/*
 * Connects the chat message list to user actions and audio playback. Pull-to-refresh remembers the
 * current first message and asks ChatService for older local messages, so resetSelection can later
 * scroll back near that message. Clicking an audio message plays it through the earpiece, and the
 * player callbacks switch back to speaker and normal mode when playback ends or fails. Views of
 * failed messages are mapped to their data; clicking one opens an OK/Cancel dialog, and OK resends
 * the message that was attached to the dialog.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.prirator.android.components.mt.sdk.android.service.pojo.MessageData;
import com.prirator.android.components.mt.sdk.android.service.pojo.MessageMeta;
import com.prirator.android.components.mt.sdk.support.audio.AudioPlayerCallback;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.adapter.ChatItemAdapter;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMConversation;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMModel;
import com.prirator.android.mt.parent.util.AlertUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息View的一些处理
 *
 */
public class ChatActionService implements View.OnClickListener, AdapterView.OnItemClickListener, AudioPlayerCallback, AlertUtil.AlertCallback,
		PtrHandler {

	private Context context;
	private ChatOpSwitchService opSwitchService;
	private ListView listView;

	// 消息失败时点击发送
	private Map<View, MessageData> failedData = new HashMap<View, MessageData>();
	private ChatItemAdapter adapter;
	private AudioManager audioManager;

	/**
	 * 保存刷新之前第一条数据，加载更多之后设置到最上面
	 */
	private MessageData last;

	/**
	 * The adapter gets a reference to this service first, before the other fields are assigned.
	 */
	public ChatActionService(ChatItemAdapter adapter, Context context, ChatOpSwitchService opSwitchService, ListView listView) {
		this.adapter = adapter;
		this.adapter.setActionService(this);
		this.context = context;
		this.opSwitchService = opSwitchService;
		this.listView = listView;

		// Used to move playback between earpiece and speaker and to switch the audio mode.
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
		IMModel model = MTApplication.getModel();
		IMConversation conversation = model.getCurrentConversation();
		List<MessageData> list = model.getConversationMessageList(conversation.getType(), conversation.getContactId());
		// An empty conversation stores null, so a later resetSelection leaves the list where it
		// is.
		if(list.size() > 0){
			last = list.get(0);
		} else {
			last = null;
		}
		// The load is only requested here; scrolling back to the remembered message is left to
		// resetSelection.
		ChatService.getInstance().loadLocalMessageList();
	}

	@Override
	public void onAudioBufferingUpdated(String audioId, int percent) {
	}

	@Override
	public void onAudioPlayCompleted(String audioId) {
		// Undoes the earpiece routing set before playback, so the next sound uses the speaker
		// again.
		audioManager.setSpeakerphoneOn(true);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	@Override
	public void onAudioSeekCompleted(String audioId) {
	}

	@Override
	public void onCancelClicked() {
	}

	@Override
	public void onClick(View v) {
		MessageData data = failedData.get(v);
		if (data != null) {
			opSwitchService.hiddenSoftKeyboard();
			// The message itself goes to the dialog, and onOKClicked reads it back from the dialog
			// options.
			AlertUtil.alertOKAndCancel(context, context.getString(R.string.msg_recent), this, data);
		}
	}

	@Override
	public void onError(String audioId, int what, int extra, String message) {
		audioManager.setSpeakerphoneOn(true);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	@Override
	public void onInfo(String audioId, int what, int extra, String message) {
		// Any info event from the player puts audio back into in-call mode.
		audioManager.setMode(AudioManager.MODE_IN_CALL);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = adapter.getItem(position);

		// Long entries are list rows that are not messages and have no click action.
		if (obj instanceof Long) {
			return;
		}

		MessageData data = (MessageData) obj;

		// Messages with no meta and text messages have no click action; only audio is handled
		// below.
		if (data == null || data.getMsgMeta() == null || data.getMsgMeta().isText()) {
			return;
		}

		MessageMeta meta = data.getMsgMeta();
		if (meta.isAudio()) {
			// Only the first media descriptor is used, so the list must hold at least one entry.
			MessageMeta.MultiMediaDescriptor md = meta.getCustomMeta().getMultiMedias().get(0);
			// 本地已有音频文件时直接播放本地文件
			if (md.getFile() != null) {
				String fileId = md.getFile();
				// Clicking a file that is already playing stops it, so a second click works as a
				// toggle.
				if (MTApplication.getAudioPlayer().isPlaying(fileId)) {
					MTApplication.getAudioPlayer().stop(fileId);
				} else {
					try {
						// 切换到听筒模式播放
						audioManager.setSpeakerphoneOn(false);
						((Activity) context).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
						audioManager.setMode(AudioManager.MODE_IN_CALL);
						// 切换模式后暂停200ms再开始播放
						Thread.sleep(200);
						MTApplication.getAudioPlayer().start(fileId, md.getFile(), false, 0, this);
					} catch (Exception e) {
						// If switching modes or starting playback throws, speaker and normal mode
						// are restored.
						audioManager.setSpeakerphoneOn(true);
						audioManager.setMode(AudioManager.MODE_NORMAL);
					}
				}
			} else {
				// These calls take no file id, so they check and stop whatever the player is
				// playing.
				if (MTApplication.getAudioPlayer().isPlaying()) {
					MTApplication.getAudioPlayer().stop();
				} else {
					try {
						// The URL is fetched synchronously on the click. On failure nothing plays
						// and a short message is shown.
						String url = MtSdkServiceManager.getSdkService().syncGetAudioImageDownloadURL(md.getFileId());
						MTApplication.getAudioPlayer().start(url, false, 0, this);
					} catch (Exception e) {
						Log.e("ChatActionService", "audio playback failed", e);
						Toast.makeText(context, "Unable to play audio", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	public void onOKClicked() {
		// Relies on onClick having passed a MessageData to the dialog before OK was pressed.
		MessageData data = (MessageData) AlertUtil.getOptions().getData();
		ChatService.getInstance().resend(data);
	}

	public void addFailAction(View view, MessageData data) {
		failedData.put(view, data);
	}
	
	public void resetSelection(){
		if(this.last != null){
			IMModel model = MTApplication.getModel();
			IMConversation conversation = model.getCurrentConversation();
			List<MessageData> list = model.getConversationMessageList(conversation.getType(), conversation.getContactId());
			int index = list.indexOf(last);
			if(index != -1){
				// Centres the remembered message: with 7 rows visible, count becomes 3, so a
				// message at index 10 becomes 7.
				int count = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1;
				if(count % 2 == 0){
					count = count / 2;
				} else {
					count = (count - 1) / 2;
				}
				index = index - count;
				if(index < 0){
					index = 0;
				}
				// The message index is doubled to get a list position; in the example above, 7
				// selects row 14.
				listView.setSelection(index * 2);
			}
		}
	}

}
