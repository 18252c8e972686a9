package com.renreria.bambooloop.animation;

/**
 * The ease mode of interpolation curve, can be used in addition to {@link CurveType}
 * to gamma correct the curve. Determines how the curve will be gamma corrected.
 *
 */
public enum EaseMode {
    /**
     * The curve defines the transition that is gamma corrected
     * at the beginning. The curve eases the animation in.
     */
    IN,
    /**
     * The curve defines the transition that is gamma corrected at the end
     * The curve eases the animation out.
     */
    OUT,
    /**
     * The curve mode combine in and out, the curve is gamma corrected
     * at the beginning and right to the end. The curve eases the animation in and out.
     */
    INOUT
}
