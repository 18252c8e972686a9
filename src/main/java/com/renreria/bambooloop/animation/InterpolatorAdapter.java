/*
 * Lets an Android Interpolator serve as a FloatInterpolator by forwarding each interpolate call to
 * its getInterpolation.
 */
package com.renreria.bambooloop.animation;

import android.view.animation.Interpolator;

import com.renreria.bambooloop.geometry2.FloatInterpolator;

final class InterpolatorAdapter implements FloatInterpolator {

    private Interpolator interpolator;

    public InterpolatorAdapter(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public final float interpolate(float t) {
        // The input is passed through as is, with no clamping or remapping.
        return interpolator.getInterpolation(t);
    }
}
