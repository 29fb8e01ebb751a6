/*
 * Eases animation progress so it overshoots past 1 mid-way (input 0.5 gives about 1.088), then
 * settles at 1.
 */
package com.prirator.android.mt.parent.view.interpolator;

import android.view.animation.Interpolator;

public class BounceOutInterpolator implements Interpolator {
    public float getInterpolation(float input) {
        float output;
        final float s = 1.70158f;
        output = (input -= 1.f) * input * ((s + 1) * input + s) + 1;
        return output;
    }
}
