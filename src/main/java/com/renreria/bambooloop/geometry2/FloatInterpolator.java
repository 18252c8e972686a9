package com.renreria.bambooloop.geometry2;

/**
 * Function that can interpolate between a start and an end value.
 */
public interface FloatInterpolator
{
    /**
     * Maps progress to a value. The progress range is up to each implementation.
     */
    float interpolate(float progress);
}
