/*
 * Keeps the chat input bar in one of three modes: plain text, the multimedia panel or the emoticon
 * panel. A two-bit BitSet records which panel is open. Opening a panel clears the other bit, shows
 * that panel, swaps the icons and hides the keyboard by setting the input type to none. Closing it
 * restores the saved input type and reopens the keyboard only if there is already text.
 */
package com.prirator.android.mt.parent.biz;

import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;

import java.util.BitSet;

public class ChatOpSwitchService {

	private TextView input;
	/**
	 * Bit 0 means the multimedia panel is open and bit 1 means the emoticon panel is open; both
	 * clear means text mode.
	 */
	private BitSet state = new BitSet(2);
	private ViewGroup viewGroupEmotion;
	private ViewGroup viewGroupMultiMedia;
	private ImageView opMultiMedia;
	private ImageView opEmotion;
	private InputMethodManager inputMethodManager;
	private int inputType;

	public ChatOpSwitchService(TextView input, ViewGroup viewGroupEmotion, ViewGroup viewGroupMultiMedia, ImageView opMultiMedia, ImageView opEmotion,
			InputMethodManager inputMethodManager) {
		this.input = input;
		this.viewGroupEmotion = viewGroupEmotion;
		this.viewGroupMultiMedia = viewGroupMultiMedia;
		this.opMultiMedia = opMultiMedia;
		this.opEmotion = opEmotion;
		this.inputMethodManager = inputMethodManager;
		// Saved once here because hiddenSoftKeyboard changes the input type to TYPE_NULL and reset
		// must put it back.
		this.inputType = input.getInputType();
	}

	public boolean isTextOp() {
		return !state.get(0) && !state.get(1);
	}

	public void opMultiMedia() {
		// Bit 0 flips and bit 1 is cleared, so at most one panel is open and isTextOp is true
		// once bit 0 is clear.
		state.set(0, !state.get(0));
		state.clear(1);

		if (!state.get(0)) {
			reset();
		} else {
			toMultiMediaPressed();
			hiddenSoftKeyboard();
		}
	}

	public void opEmotion() {
		// Works like opMultiMedia with the bits swapped, so opening emoticons closes the
		// multimedia panel.
		state.set(1, !state.get(1));
		state.clear(0);

		if (!state.get(1)) {
			reset();
		} else {
			toEmotionPressed();
			hiddenSoftKeyboard();
		}
	}

	private void reset() {
		viewGroupEmotion.setVisibility(View.GONE);
		viewGroupMultiMedia.setVisibility(View.GONE);

		opMultiMedia.setImageResource(R.drawable.common_bt_more_inputbar_normal);
		opEmotion.setImageResource(R.drawable.common_bt_expression_inputbar_normal);

		input.setInputType(inputType);

		// With empty input the keyboard stays hidden after a panel closes.
		if (input.getText().length() > 0) {
			openSoftKeyboard();
		}
	}

	private void toMultiMediaPressed() {
		opEmotion.setImageResource(R.drawable.common_bt_expression_inputbar_normal);
		opMultiMedia.setImageResource(R.drawable.common_bt_keyboard_inputbar_normal);
		viewGroupMultiMedia.setVisibility(View.VISIBLE);
		viewGroupEmotion.setVisibility(View.GONE);
	}

	private void toEmotionPressed() {
		opMultiMedia.setImageResource(R.drawable.common_bt_more_inputbar_normal);
		opEmotion.setImageResource(R.drawable.common_bt_keyboard_inputbar_normal);
		viewGroupEmotion.setVisibility(View.VISIBLE);
		viewGroupMultiMedia.setVisibility(View.GONE);
	}

	public void hiddenSoftKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
		// TYPE_NULL keeps the field from calling up the keyboard while a panel is open.
		input.setInputType(InputType.TYPE_NULL);
	}

	public void openSoftKeyboard() {
		inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_FORCED);
		// The cast needs the input to hold Spannable text, as an EditText does; the cursor is put
		// at the end.
		Selection.setSelection((Spannable) input.getText(), input.getText().length());
	}

}
