package com.renreria.bambooloop.resources;

import android.view.animation.Interpolator;

/**
 * Any input other than exactly 1.0, including values above 1, maps to 0.
 */
final class AnimationFactory$59 implements Interpolator {

    AnimationFactory$59(AnimationFactory host) {
    }

    @Override
    public final float getInterpolation(float input) {
        // Stays at the start value until the animation has fully completed.
        return input != 1.0f ? 0.0f : 1.0f;
    }
}
