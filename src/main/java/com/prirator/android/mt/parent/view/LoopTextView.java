/*
 * Cycles a text view through an array of strings, showing the next one every 400 ms by posting
 * itself on the view as a Runnable. runText stores the strings, beginRun starts the cycle, and
 * stopRun ends it at the next tick.
 */
package com.prirator.android.mt.parent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 轮播的TextView
 */
public class LoopTextView extends TextView implements Runnable{

    private boolean run = false; /* # 是否执行run方法 */
    private String [] content;
    private int length;
    private int currentIndex = 0;
    
    public LoopTextView(Context context) {
        super(context);
    }

    public LoopTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public LoopTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * A null array is ignored and the previous strings are kept. beginRun relies on a non-empty
     * array having been set, because run indexes it directly.
     */
    public void runText(String [] text){
        if(text == null){
            return;
        }
        length = text.length;
        this.content = text;
        currentIndex = 0;
    }

    public boolean isRun() {
        return run;
    }

    public void beginRun(){
        run = true;
        // Dropping any pending post first keeps a single chain of ticks running.
        this.removeCallbacks(this);
        this.run();
    }
    
    public void stopRun(){
        run = false;
    }

    @Override
    public void run() {
        if(run){
            this.setText(content[currentIndex]);
            // With three strings the index goes 0, 1, 2 and then wraps to 0.
            currentIndex++;
            if(currentIndex >= length){
                currentIndex = 0;
            }
            this.postDelayed(this, 400);
        }else{
            // Reached on the first tick after stopRun, so the next start shows the first string
            // again.
            currentIndex = 0;
            this.removeCallbacks(this);
        }
    }
}
