/*
 * Handles the emoticon pager below the chat input. Clicking a grid cell on the current page either
 * appends that emoticon to the input or deletes the last emoticon code at the end of the text.
 * Switching pages records the page index, updates the page indicators and attaches the click
 * listener to the new page's grid.
 */
package com.prirator.android.mt.parent.biz;

import android.text.Selection;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.prirator.android.mt.parent.adapter.ChatEmotionAdapter;
import com.prirator.android.mt.parent.adapter.ChatEmotionIndicatorsAdapter;
import com.prirator.android.mt.parent.util.GIFSpannableUtil;

import org.taptwo.android.widget.ViewFlow;

public class ChatEmotionService implements AdapterView.OnItemClickListener, ViewFlow.ViewSwitchListener {

	private ChatEmotionIndicatorsAdapter emotionIndicatorsAdapter;
	private ChatEmotionAdapter emotionAdapter;
	private EditText inputText;
	/**
	 * The page currently shown; onItemClick uses it to map a cell position to an emoticon.
	 */
	private int lastIndex = 0;

	public ChatEmotionService(ChatEmotionIndicatorsAdapter emotionIndicatorsAdapter, ChatEmotionAdapter emotionAdapter, EditText inputText) {
		this.emotionIndicatorsAdapter = emotionIndicatorsAdapter;
		this.emotionAdapter = emotionAdapter;
		this.inputText = inputText;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChatEmotionAdapter.Emotion e = emotionAdapter.getEmotion(lastIndex, position);
		if (emotionAdapter.isDelete(e)) {
			String value = getInputValue();
			if (value != null && value.length() > 0) {
				// Removes only a trailing "/:" code of lowercase letters, so "hi/:smile" becomes
				// "hi" and "hi" is left as it is; then the whole text is rebuilt.
				inputText.setText(GIFSpannableUtil.buildEmotion(value.replaceAll("/:[a-z]+$", "")));
				// Rebuilding the text resets the cursor, so it is moved back to the end.
				Selection.setSelection(inputText.getText(), inputText.getText().length());
			}
		} else if (!emotionAdapter.isEmpty(e)) {
			appendEmotion(e);
		}
	}

	public void initEmotionGrid() {
		initEmotionGrid(lastIndex);
	}

	public void initEmotionGrid(int currentIndex) {
		// Only the grid of the given page gets this listener, so each page switch must attach it
		// again.
		emotionAdapter.getGridView(currentIndex).setOnItemClickListener(this);
	}

	@Override
	public void onSwitched(View view, int index) {
		lastIndex = index;

		emotionIndicatorsAdapter.selectTo(index);
		emotionIndicatorsAdapter.notifyDataSetChanged();

		initEmotionGrid(index);
	}

	private String getInputValue() {
		return inputText.getText().toString();
	}

	private void appendEmotion(ChatEmotionAdapter.Emotion emotion) {
		inputText.getText().append(GIFSpannableUtil.buildEmotion(emotion));
	}

}
