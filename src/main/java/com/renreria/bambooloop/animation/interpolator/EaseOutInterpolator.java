/*
 * Quadratic ease-out: -t(t-2) gives 0 at 0, 0.75 at 0.5 and 1 at 1.
 */
package com.renreria.bambooloop.animation.interpolator;

import android.view.animation.Interpolator;

public final class EaseOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float t) {
        return -t * (t - 2);
    }
}
