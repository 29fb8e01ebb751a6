/*
 * Drives an in-app keyboard view found in the activity layout and types into one EditText instead
 * of the system input method. The constructor loads three key layouts and attaches the key
 * listener. Each key press either edits the text at the cursor or switches layout, and the shift
 * key relabels the letter layout in place through changeKey. showKeyboard and hideKeyboard slide
 * and fade the view, using the height read in the constructor as the slide distance.
 */
package com.prirator.android.mt.parent.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.text.Editable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.adapter.SimpleAnimatorListener;
import com.prirator.android.mt.parent.adapter.SimpleOnKeyboardActionListener;

import java.util.List;

public class KeyboardUtil {

    // 将屏幕设定成三个界面  数字 字母 字符
    private Context           context;
    private Activity          activity;
    private Keyboard          k1, k2, k3;// 字母键盘、数字键盘、符号键盘
    private KeyboardView      keyboardView;
    private EditText          et;
    public boolean            isnun   = false;// 数字键盘切换，默认是字母键盘
    public boolean            isSec   = false;// 符号键盘切换
    public boolean            isupper = false;// 小写切换成大写

    /**
     * Slide distance for both show and hide. It is set only in the constructor, so it keeps the
     * view's height from that moment.
     */
    private int               height = 0;

    public KeyboardUtil(Context context, Activity activity, EditText edittext) {
        this.context = context;
        this.activity = activity;
        this.et = edittext;

        // 生成键盘
        k1 = new Keyboard(context, R.xml.qwerty);
        k2 = new Keyboard(context, R.xml.symbols);
        k3 = new Keyboard(context, R.xml.sec_symbols);

        // 自定义键盘view
        keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);

        keyboardView.setKeyboard(k1);// 设置当前的键盘
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(true);// 按键预览
        keyboardView.setOnKeyboardActionListener(listener);

        height = keyboardView.getHeight();
    }

    /**
     * Every edit uses the selection start as the cursor, so text that is selected stays and new
     * input goes in at its front.
     */
    private OnKeyboardActionListener listener = new SimpleOnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = et.getText();
            int start = et.getSelectionStart();
            switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE:// 回退
            {
                if (editable != null && editable.length() > 0) {
                    // Removes only the character just before the cursor. For example, with "abcd"
                    // and the cursor at 3, delete(2, 3) drops "c". At position 0 nothing is
                    // removed.
                    if (start > 0) {
                        editable.delete(start - 1, start);
                    }
                }
                break;
            }
            case Keyboard.KEYCODE_CANCEL:// 关闭软键盘
            {
                hideKeyboard();
                break;
            }
            case Keyboard.KEYCODE_SHIFT:// 大小写切换
            {
                changeKey();
                // Setting the letter layout again makes the view show the relabeled keys, and it
                // also returns to letters if another layout was showing.
                keyboardView.setKeyboard(k1);
            }
                break;
            case Keyboard.KEYCODE_MODE_CHANGE:// 数字键盘切换
            {
                // isnun only toggles between the letter and number layouts. isSec separately
                // toggles between the number and symbol layouts, and neither flag reads the other.
                if (isnun) {
                    isnun = false;
                    keyboardView.setKeyboard(k1);
                } else {
                    isnun = true;
                    keyboardView.setKeyboard(k2);
                }
            }
                break;
            case 57419:// 符号切换
            {
                if (isSec) {
                    isSec = false;
                    keyboardView.setKeyboard(k2);
                } else {
                    isSec = true;
                    keyboardView.setKeyboard(k3);
                }
            }
                break;
            case 238:// 欧元
                editable.insert(start, "€");
                break;
            case 156:// 英镑
                editable.insert(start, "￡");
                break;
            case 157:// 人民币/日元
                editable.insert(start, "￥");
                break;
            case 250:// 连接号
                editable.insert(start, "·");
                break;
            default:
                // Other codes below 128 are inserted as that character, so 97 gives "a". Higher
                // codes that no case above matches are ignored.
                if (primaryCode < 128) {// 普通字符
                    editable.insert(start, Character.toString((char) primaryCode));
                }
                break;
            }
        }
    };
    
    /**
     * 大小写切换
     */
    private void changeKey() {
        // Changes the Key objects of the letter layout in place, so the new case lasts until the
        // next shift press.
        List<Key> keylist = k1.getKeys();
        if (isupper) {
            isupper = false;
            for (Key key : keylist) {
                if (key.label != null && isword(key.label.toString())) {
                    key.label = key.label.toString().toLowerCase();
                    // Letter codes differ by 32 between cases ('A' is 65 and 'a' is 97), so the
                    // typed character follows the label.
                    key.codes[0] = key.codes[0] + 32;
                } else if (key.label != null && key.label.toString().equals("小写")) {
                    // The case key's label names the case that the next press switches to.
                    key.label = "大写";
                }
            }
        } else {
            isupper = true;
            for (Key key : keylist) {
                if (key.label != null && isword(key.label.toString())) {
                    key.label = key.label.toString().toUpperCase();
                    key.codes[0] = key.codes[0] - 32;
                } else if (key.label != null && key.label.toString().equals("大写")) {
                    key.label = "小写";
                }
            }
        }
    }

    /**
     * 显示键盘
     */
    public void showKeyboard() {
        int visibility = keyboardView.getVisibility();
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            final AnimatorSet set = new AnimatorSet();
            // Moves up from height below its resting place to 0 while fading from transparent to
            // opaque.
            set.playTogether(ObjectAnimator.ofFloat(keyboardView, "translationY", height, 0),
                             ObjectAnimator.ofFloat(keyboardView, "alpha", 0f, 1f));
            set.setInterpolator(new DecelerateInterpolator());
            set.setDuration(200L);
            set.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view is already marked visible before the 200 ms animation starts.
                    keyboardView.setVisibility(View.VISIBLE);
                }
            });
            keyboardView.setVisibility(View.VISIBLE);
            set.start();
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard(){
        int visibility = keyboardView.getVisibility();
        // Ends INVISIBLE rather than GONE, so the view keeps its layout space, and showKeyboard
        // accepts either state.
        if (visibility == View.VISIBLE) {
            final AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(keyboardView, "translationY", 0, height),
                             ObjectAnimator.ofFloat(keyboardView, "alpha", 1f, 0f));
            set.setInterpolator(new AccelerateInterpolator());
            set.setDuration(200L);
            set.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    keyboardView.setVisibility(View.INVISIBLE);
                }
            });
            set.start();
        }
    }

    /** 判断是否是字符 */
    private boolean isword(String str) {
        String wordstr = "abcdefghijklmnopqrstuvwxyz";
        // Matches when the lowercased label occurs anywhere in the alphabet string. Single letters
        // pass, but so does any consecutive run such as "abc", while labels like "大写" fail.
        if (wordstr.contains(str.toLowerCase())) {
            return true;
        }
        return false;
    }
}
