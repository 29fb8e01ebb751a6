/*
 * Limits a signature EditText to 120 length units, counting each CJK ideograph as 3 and any other
 * character as 1. It shows the running count in a TextView, strips emoji characters, and sends the
 * text to the SDK service. getTextWatcher only returns the watcher; nothing in this class attaches
 * it to etInput. Both watcher callbacks may call etInput.setText, which re-enters the watcher, and
 * state kept across those calls lets the follow-up pass place the caret. updateAutograph sends
 * etInput's current text, so it carries whatever trimming the watcher has already done.
 */
package com.prirator.android.mt.parent.biz;

import android.app.Activity;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.MTRuntime;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.EmojiFilter;
import com.prirator.android.mt.parent.util.TurnMessageUtil;

import java.util.regex.Pattern;

public class PersonalAutographBiz {
    private EditText etInput;
    private TextView tvInputLength;

    private Activity activity;
    /**
     * Caret index worked out during a truncation, held until the next onTextChanged pass applies
     * it; 0 means nothing is pending, so a truncation that leaves the caret at 0 is never applied.
     */
    private int cursorPosition = 0;

    public PersonalAutographBiz(Activity activity, EditText etInput, TextView tvInputLength) {
        this.activity = activity;
        this.etInput = etInput;
        this.tvInputLength = tvInputLength;
    }

    /**
     * 拼接后的字符串总长度，汉字按3计
     */
    public int getStrLength(String temp) {
        // Sums units over the elements of temp.split(""), skipping an empty element 0. Each other
        // element adds 3 if it is one character in U+4E00–U+9FA5, otherwise 1. An empty string
        // yields 0.
        int strlength = 0;
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        String[] strs = temp.split("");
        for (int i = 0; i < strs.length; i++) {
            if (i != 0 || !strs[i].isEmpty()) {
                if (p.matcher(strs[i]).matches())
                    strlength += 3;
                else
                    strlength++;
            }
        }
        // Worked example: "ab中" counts 1 + 1 + 3 = 5, and 40 ideographs give exactly 120, the
        // limit the watcher enforces.
        return strlength;
    }

    public TextWatcher getTextWatcher() {
        TextWatcher textWatcher = new TextWatcher() {
            // Index of the first emoji found in the text before filtering, kept for the re-entrant
            // pass that restores the caret.
            private int start = 0;
            // Set when afterTextChanged has rewritten the text to drop emoji, so the next pass
            // with no emoji left knows to move the caret.
            private boolean isEmoji = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Does nothing beyond printing an empty line.
                System.out.println();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String temp = s.toString();
                String newStr = null;
                // Units of the whole new text; above 120, only as much of the just-inserted text
                // is kept as still fits.
                int strlength = getStrLength(temp);

                // 字数超过限制
                if (strlength > 120) {
                    // The caret starts at the insertion point and moves one step for each inserted
                    // character that is kept.
                    cursorPosition = start;
                    String futureText = temp.substring(start, start + count);
                    String previousText = temp.substring(0, start); // 当前已有且将要存在的文本内容
                    String laterText = temp.substring(start + count, temp.length()); // 新输入内容之后的文本内容

                    // t starts as the units of the text outside the insertion, then grows as
                    // inserted characters are accepted.
                    int t = getStrLength(previousText + laterText);

                    // 做出修改
                    Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
                    String[] strs = futureText.split("");
                    newStr = previousText;

                    // Inserted characters are tried in order and any that would push t past 120 is
                    // skipped, so a later narrower one can still fit. Example: 118 outside units,
                    // insert "中a": "中" gives 121 and is dropped back to 118, "a" gives 119 and is
                    // kept, and the caret ends at start + 1.
                    for (int i = 0; i < strs.length; i++) {
                        if (i != 0 || !strs[i].isEmpty()) {
                            if (p.matcher(strs[i]).matches()) {
                                t += 3;
                                if (t <= 120) {
                                    newStr += strs[i];
                                    cursorPosition++;
                                }
                                else
                                    t -= 3;
                            }
                            else {
                                if (++t <= 120) {
                                    newStr += strs[i];
                                    cursorPosition++;
                                }
                                else {
                                    t--;
                                }
                            }
                        }
                    }
                    tvInputLength.setText(t + "");
                    etInput.setSelection(cursorPosition);
                    // This setText re-enters onTextChanged; if the new text is within 120 units,
                    // the else branch moves the caret to cursorPosition, just past the last kept
                    // character.
                    etInput.setText(newStr + laterText);
                } else {
                    // Only a truncation sets cursorPosition above 0, so this runs on the pass
                    // caused by the truncating setText and then clears the pending position.
                    if (cursorPosition > 0) {
                        etInput.setSelection(cursorPosition);
                        cursorPosition = 0;
                    }
                    tvInputLength.setText(strlength + "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field also drops any pending emoji caret restore.
                if (s.length() <= 0) {
                    isEmoji = false;
                    return;
                }
                //如果包含不支持显示的emoji表情符号则去掉，且光标移动到emoji字符之前
                for (int i = 0; i < s.length(); i++) {
                    // Only the first emoji is recorded before the whole text is replaced. That
                    // setText re-enters the watcher, and a later pass that finds no emoji uses
                    // start.
                    if (EmojiFilter.isEmojiCharacter(s.charAt(i))) {
                        start = i;
                        isEmoji = true;
                        etInput.setText(EmojiFilter.filterEmoji(s.toString()));
                        return;
                    }
                }
                if (isEmoji) {
                    // s is the Editable after filtering, so the caret goes to the recorded index
                    // in the new text.
                    Selection.setSelection(s, start);
                    isEmoji = false;
                }
            }
        };
        return textWatcher;
    }

    /**
     * 更新个人签名
     */
    public void updateAutograph() {
        // With no network, the request is skipped; the user gets a toast and the progress message
        // is hidden.
        if (MTRuntime.getNetwork() == MTRuntime.Network.NULL) {
            DialogMessage.showToast(activity, activity.getString(R.string.connect_service_fail));
            TurnMessageUtil.hideTurnMessage();
            return;
        }
        try {
            // The call is asynchronous and its outcome is not handled here; only a RemoteException
            // thrown by the call is reported.
            MtSdkServiceManager.getSdkService().asyncUpdateMySignature(etInput.getText().toString());
        }
        catch (RemoteException e1) {
            e1.printStackTrace();
            DialogMessage.showToast(activity, activity.getString(R.string.connect_service_fail));
            TurnMessageUtil.hideTurnMessage();
        }
    }
}
