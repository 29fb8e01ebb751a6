/*
 * Animates loading labels by cycling a TextView through four strings every 400 ms on the calling
 * thread's looper, and also measures text width. Each playTextView call gets its own handler and
 * runnable. One static counter, shared with stopPlayTv, decides which cycles are still running. A
 * stopped cycle sends a stop message that makes its handler ignore any later frames.
 */
package com.prirator.android.mt.parent.view;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * TextView控制加载更多,刷新字体
 */
public class TextViewUtil {

    /**
     * One static count serves every cycle. stopPlayTv stops every cycle started before it, and a
     * later playTextView call does not restart those cycles.
     */
    private static int stopCount = 0;


    public static void playTextView(final TextView textView, final String[] ss) {
        // Captures the counter when the cycle starts. Any later stopPlayTv makes the two values
        // differ, which is how this cycle learns it has been stopped.
        final int startStopCount = stopCount;
        final MyHandler handler = new MyHandler(textView, ss);
        Runnable runnable = new Runnable() {
            int index = 0;

            @Override
            public void run() {
                boolean active = startStopCount == stopCount;
                if (!active) {
                    // When stopped, -1 is queued first so the handler sets its stop flag before
                    // the frame message that follows, and that frame then changes nothing.
                    handler.sendEmptyMessage(-1);
                }
                // Wraps after index 3, so ss must hold at least four entries; the frames go 0, 1,
                // 2, 3, 0 and so on.
                if (index > 3) {
                    index = 0;
                }
                handler.sendEmptyMessage(index++);

                if (active) {
                    // Reposts every 400 ms. Once this cycle is stopped this runnable ends and is not
                    // restarted.
                    handler.postDelayed(this, 400);
                }
            }

        };
        handler.post(runnable);
    }

    public static void stopPlayTv() {
        stopCount++;
    }

    /**
     * Measures with the view's own paint, so the result reflects its current text size and
     * typeface.
     */
    public static float getTextWidth(TextView textView) {
        Paint paint = textView.getPaint();
        return paint.measureText(textView.getText().toString());
    }

    private static class MyHandler extends Handler {
        final String[] ss;
        final WeakReference<TextView> text;
        AtomicBoolean stop = new AtomicBoolean(false);

        public MyHandler(TextView text, String[] ss) {
            this.text = new WeakReference<TextView>(text);
            this.ss = ss;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once -1 arrives, the flag stays set for the rest of this handler's life. -1 is never
            // used as an index, because the stop check comes before setText.
            if (msg.what == -1) {
                stop.set(true);
            }
            TextView textView = text.get();
            if (textView != null && !stop.get()) {
                textView.setText(ss[msg.what]);
            }
        }
    }
}
