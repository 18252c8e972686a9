/*
 * Maps animation progress to one smooth pulse: 0 at the start, 1 at the midpoint, 0 again at the
 * end.
 */
package com.renreria.bambooloop.animation;

import android.view.animation.Interpolator;

public final class SinePulseInterpolator implements Interpolator {
    private float amplitude = 1f;

    @Override
    public final float getInterpolation(float x) {
        return (float) (1 + Math.sin(Math.PI * x * 2.0 - Math.PI / 2)) / 2.0f * amplitude;
    }
}
