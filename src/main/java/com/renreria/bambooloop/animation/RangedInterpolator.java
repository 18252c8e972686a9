package com.renreria.bambooloop.animation;

import android.view.animation.Interpolator;

import com.renreria.bambooloop.geometry2.AnimationHelper;
import com.renreria.bambooloop.geometry2.FloatInterpolator;

/**
 * Extension of android's {@link Interpolator} that uses values from range <0,1>
 */
public final class RangedInterpolator implements Interpolator {

    private FloatInterpolator delegate;

    /**
     * Creates an instance of the this class, that is built with setting to work with values
     * defined by range rather than <0,1>
     *
     * @param delegate that is actually used to calculate return value
     * @param min      of the range to be translated to <0,1>
     * @param max      of the range to be translated to <0,1>
     * @return an instance of this class
     */
    public static RangedInterpolator ofRange(FloatInterpolator delegate, float min, float max) {
        // The delegate's outputs at the range ends are sampled once here and passed on with 0 and
        // 1 as their target.
        float minValue = delegate.interpolate(min);
        float maxValue = delegate.interpolate(max);

        return new RangedInterpolator(AnimationHelper.remapToUnit(
                AnimationHelper.remapFromUnit(delegate, 0, 1, min, max),
                minValue, maxValue, 0, 1));

    }

    /**
     * Wraps the given android interpolator as a {@link FloatInterpolator}.
     *
     * @param delegate Interpolator instance to be wrapped
     * @return adapter delegating to the given interpolator
     */
    public static FloatInterpolator adapt(Interpolator delegate) {
        // Each call wraps anew; no adapter is cached.
        return new InterpolatorAdapter(delegate);
    }

    /**
     * Each getInterpolation call goes straight to delegate, so it must be non-null.
     */
    public RangedInterpolator(FloatInterpolator delegate) {
        this.delegate = delegate;
    }

    @Override
    public final float getInterpolation(float input) {
        return delegate.interpolate(input);
    }

}
