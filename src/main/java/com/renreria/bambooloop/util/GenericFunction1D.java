package com.renreria.bambooloop.util;

import com.renreria.bambooloop.geometry2.FloatInterpolator;

/**
 * A function of one variable, given by its f, usable as a {@link FloatInterpolator}.
 */
public abstract class GenericFunction1D implements FloatInterpolator {

    public abstract float f(float x);

    @Override
    public final float interpolate(float x) {
        return f(x);
    }
}
