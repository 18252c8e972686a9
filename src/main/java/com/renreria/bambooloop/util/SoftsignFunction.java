/*
 * Passes a float through a scaled softsign curve, (1 + softness) * v / (|v| + softness), so an
 * input of 1 returns 1 and large inputs approach 1 + softness.
 */
package com.renreria.bambooloop.util;

import com.renreria.bambooloop.geometry2.FloatInterpolator;

public final class SoftsignFunction implements FloatInterpolator {

    private float softness;
    private float gain;

    public SoftsignFunction(float softness) {
        this(softness, 1.0f);
    }

    private SoftsignFunction(float softness, float gain) {
        this.softness = softness;
        this.gain = 1.0f;
    }

    @Override
    public float interpolate(float value) {
        float val = (gain * value);
        // With softness 1, an input of 3 gives 2 * 3 / 4 = 1.5, and negative inputs give the
        // mirrored negative result.
        return (1.0f + softness) * val / (Math.abs(val) + softness);
    }
}
