/*
 * Wraps a drawable in a text image span and hands back that same drawable object whenever the span
 * asks for it.
 */
package com.prirator.android.mt.parent.view.gif;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class GifImageSpan extends ImageSpan {

    private Drawable  mDrawable = null;

    public GifImageSpan(Drawable b) {
        super(b);
        mDrawable = b;
    }
    
    @Override
    public Drawable getDrawable() {
        // Returns the object given to the constructor, unchanged.
        return mDrawable;
    }
}
