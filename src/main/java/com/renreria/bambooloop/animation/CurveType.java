package com.renreria.bambooloop.animation;

/**
 * Change the modes of the interpolator so that animations do not have the same
 * * tempo throughout, but additional ease mode creates more customized tempo
 */
public enum CurveType {
    /**
     * The curve is defined by a quadratic bezier curve
     */
    QUADRATIC,
    /**
     * The curve is defined by a circular bezier curve. The arc is always
     * smaller than 90 degrees, for stronger accelerations or decelerations use another curve
     */
    CIRCULAR,
    /**
     * The curve is defined by a cubic bezier curve
     */
    CUBIC,
    /**
     * The curve is defined by an exponential formula
     */
    EXPONENTIAL,
    /**
     * The curve is defined by a sinus curve
     */
    SIN,
    /**
     * The curve is defined by a sigmoid curve
     */
    SIGMOID,
    /**
     * No curve, this type of curve walking from start to finish with constant tempo
     */
    LINEAR
}
