package com.renreria.bambooloop.util;

import com.renreria.bambooloop.geometry2.FloatInterpolator;

/**
 * The tanh hyperbolic function, usable as a {@link FloatInterpolator}
 */
public final class TanhFunction implements FloatInterpolator {

    @Override
    public float interpolate(float i) {
        // The output lies in (-1, 1), and 0 maps to 0.
        return (float) Math.tanh(i);
    }
}
