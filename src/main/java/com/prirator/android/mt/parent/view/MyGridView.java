package com.prirator.android.mt.parent.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A grid as tall as all its rows (it does not scroll inside a scrolling parent). It shares the selected-photo
 * layout with the dynamics photo grid, so it is a NoScrollGridView too.
 */
public class MyGridView extends NoScrollGridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
