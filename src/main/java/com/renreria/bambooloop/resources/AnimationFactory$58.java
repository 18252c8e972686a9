/*
 * FloatInterpolator that maps time to its negated reciprocal, so 0.5 gives −2; the host argument
 * is ignored.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.geometry2.FloatInterpolator;

final class AnimationFactory$58 implements FloatInterpolator {

    AnimationFactory$58(AnimationFactory host) {
    }

    @Override
    public final float interpolate(float time) {
        return 1.0f / (-time);
    }
}
