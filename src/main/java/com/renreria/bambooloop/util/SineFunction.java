package com.renreria.bambooloop.util;

import android.util.FloatMath;

import com.renreria.bambooloop.geometry2.FloatInterpolator;

/**
 * A class wrapping a sine-ish interpolation function, usable as a {@link FloatInterpolator}
 */
public final class SineFunction implements FloatInterpolator {

    @Override
    public float interpolate(float i) {
        // The input is in radians; the output lies in [-1, 1].
        return FloatMath.sin(i);
    }
}
