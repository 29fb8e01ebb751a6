/*
 * Handles press-and-hold voice messages and switching between text and voice input. A long press
 * on the record button starts a capture into an AMR file in the audio cache, capped at one minute,
 * and shows the prompt toast. Releasing or cancelling the touch stops the capture. The completion
 * callback then sends the file with its length in seconds and switches the bar back to text. While
 * recording, loudness samples become one of four level events on EventBus, and run with audioInput
 * makes a one-second tick that repeats while audioRunning stays true.
 */
package com.prirator.android.mt.parent.biz;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.prirator.android.components.mt.sdk.support.audio.AudioCapture;
import com.prirator.android.components.mt.sdk.support.audio.AudioCaptureCallback;
import com.prirator.android.components.mt.sdk.support.audio.AudioCaptureConfig;
import com.prirator.android.components.mt.sdk.util.IDGenerator;
import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.view.toast.FreedomToast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class ChatAudioService extends AbstractChatSendService implements View.OnLongClickListener, View.OnTouchListener, AudioCaptureCallback,
		Runnable {

	private View inputText;
	private View opEmotion;
	private View inputAudio;
	private ImageView opAudio;
	private View audioPrompt;
	private FreedomToast audioPromptToast;
	/**
	 * The capture reports its callbacks to this instance, which is passed in its config.
	 */
	private AudioCapture capture = new AudioCapture(new AudioCaptureConfig(false, this, true, 100l));

	/**
	 * True from the long press until the touch is released or cancelled; it also stops the
	 * one-second tick.
	 */
	private boolean audioRunning = false;
	/**
	 * True while the voice bar is showing; opAudio uses it to choose which way to switch.
	 */
	private boolean onAudio = false;

	public ChatAudioService(View inputText, View opEmotion, View inputAudio, ImageView opAudio, View audioPrompt, FreedomToast audioPromptToast) {
		this.inputText = inputText;
		this.opEmotion = opEmotion;
		this.inputAudio = inputAudio;
		this.opAudio = opAudio;
		this.audioPrompt = audioPrompt;
		this.audioPromptToast = audioPromptToast;
	}

	@Override
	public void onAudioComplete(String audioId, File audioFile, long startTimestamp, long endTimestamp) {
		// The duration is rounded to whole seconds: a recording of 2600 ms gives 2.6, which is
		// sent as 3.
		sendAudioMessage(audioFile.getAbsolutePath(), Math.round((endTimestamp - startTimestamp) / 1000f));
		// Recording only happens in voice mode, so this toggle puts the bar back into text mode
		// after sending.
		opAudio();
	}

	
	@Override
	public void onError(String audioId, int what, int extra) {
	}

	
	@Override
	public void onError(String audioId, Throwable cause) {
	}

	@Override
	public void onPrepareSuccessful(String audioId) {
	}

	@Override
	public void onSamplingOfDB(String audioId, double db) {
		Log.e("audio-db", db + "");

		// Example: 45 dB posts AUDIO_DB_0, 60 posts DB_1, 80 posts DB_2, and 90 or more posts
		// DB_3.
		if (db < 50.0) {
			EventBus.getDefault().post(Event.AUDIO_DB_0);
		} else if (db < 70.0) {
			EventBus.getDefault().post(Event.AUDIO_DB_1);
		} else if (db < 85.0) {
			EventBus.getDefault().post(Event.AUDIO_DB_2);
		} else {
			EventBus.getDefault().post(Event.AUDIO_DB_3);
		}

	}

	public void opAudio() {
		if (onAudio) {
			reset();
		} else {
			toAudio();
		}

		onAudio = !onAudio;
	}

	@Override
	public void run() {
		// Scheduling again only while recording keeps the tick going each second; the tick stops
		// once the touch is released.
		if (audioRunning) {
			audioInput();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (v.getId() == R.id.chat_input_audio) {
			audioRunning = true;
			String id = IDGenerator.getLocalMessageId();
			// The same generated id names both the capture and its cache file.
			capture.start(id, new File(MTApplication.getAudioCacheDir(), id + ".amr"), 1, TimeUnit.MINUTES);
			audioPromptToast.cancel();
			// An alpha of 127 out of 255 draws the prompt background at about half opacity.
			audioPrompt.getBackground().setAlpha(127);
			audioPromptToast.show();
			audioInput();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean res = false;
		if (v.getId() == R.id.chat_input_audio) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 不消费按下事件，以便触发长按
					v.setPressed(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// An up or cancel that was never a long press does not stop a capture, because
					// none was started.
					if (audioRunning) {
						audioRunning = false;
						capture.stop();
						audioPromptToast.cancel();
					}
					// Up, cancel and move events are consumed, so only the down event reaches the
					// long-press detection.
					res = true;
					v.setPressed(false);
					break;
				default:
					res = true;
					break;
			}
		}
		return res;
	}

	private void toAudio() {
		inputText.setVisibility(View.GONE);
		opEmotion.setVisibility(View.GONE);

		inputAudio.setVisibility(View.VISIBLE);
		opAudio.setImageResource(R.drawable.common_bt_keyboard_inputbar_normal);
	}

	private void reset() {
		inputText.setVisibility(View.VISIBLE);
		opEmotion.setVisibility(View.VISIBLE);

		inputAudio.setVisibility(View.GONE);
		opAudio.setImageResource(R.drawable.common_bt_vioce_inputbar_normal);

		audioPromptToast.cancel();
	}

	private void audioInput() {
		TaskUtil.schedule(this, 1, TimeUnit.SECONDS);
	}

}
