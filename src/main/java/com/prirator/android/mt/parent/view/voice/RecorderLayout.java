/*
 * A vertical, centred panel inflated from vw_recorder_layout. The record button is the only view
 * it registers for clicks, and a tap on it is passed to an OnRecordClickListener. The panel does
 * no recording itself; the listener starts it.
 */
package com.prirator.android.mt.parent.view.voice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.prirator.android.mt.parent.R;

/**
 * 回复页底部代替键盘显示的录音面板，点录音按钮后由页面开始录音
 */
public class RecorderLayout extends LinearLayout implements View.OnClickListener {

    /**
     * A single callback, fired when the record button is tapped while a listener is set.
     */
    public interface OnRecordClickListener {
        /** 点了录音按钮 */
        void openRecorder();
    }

    /**
     * Null until set; taps made before then are ignored.
     */
    private OnRecordClickListener mListener;

    public RecorderLayout(Context context) {
        this(context, null);
    }

    public RecorderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.vw_recorder_layout, this, true);
        findViewById(R.id.vw_recorder_btn).setOnClickListener(this);
    }

    public void setOnRecordClickListener(OnRecordClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vw_recorder_btn && mListener != null) {
            mListener.openRecorder();
        }
    }
}
