package com.prirator.android.mt.parent.view;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import com.prirator.android.mt.parent.util.EmojiFilter;

/**
 * 输入框的TextWatcher：去掉输入的表情符号，并把过滤后文字的长度告诉回调
 */
public class EmojiTextWatcher implements TextWatcher {

    public interface CallBack {
        /**
         * @param length 过滤表情后输入框中文字的长度
         */
        void afterTextChanged(int length);
    }

    private final EditText mEditText;
    private final CallBack mCallBack;

    public EmojiTextWatcher(EditText editText) {
        this(editText, null);
    }

    public EmojiTextWatcher(EditText editText, CallBack callBack) {
        this.mEditText = editText;
        this.mCallBack = callBack;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int firstEmoji = -1;
        for (int i = 0; i < text.length(); i++) {
            if (EmojiFilter.isEmojiCharacter(text.charAt(i))) {
                firstEmoji = i;
                break;
            }
        }
        if (firstEmoji >= 0) {
            // setText runs this watcher again with the clean text, which then reports the length.
            String filtered = EmojiFilter.filterEmoji(text);
            mEditText.setText(filtered == null ? "" : filtered);
            Selection.setSelection(mEditText.getText(), Math.min(firstEmoji, mEditText.getText().length()));
            return;
        }
        if (mCallBack != null) {
            mCallBack.afterTextChanged(s.length());
        }
    }
}
