/*
 * Implements all eight KeyboardView callbacks as empty methods: press, release, key, text and the
 * four swipes. A keyboard listener can extend it and override only the ones it handles, for
 * example onKey to act on a key code.
 */
package com.prirator.android.mt.parent.adapter;

import android.inputmethodservice.KeyboardView;

/**
 * KeyboardView.OnKeyboardActionListener 的空实现，子类只覆盖需要的方法
 */
public class SimpleOnKeyboardActionListener implements KeyboardView.OnKeyboardActionListener {

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
