/*
 * Samples an android Animation as a float function: interpolate treats its argument as elapsed
 * milliseconds, asks the Animation for its transformation at that time and returns the y of a
 * fixed point pushed through the resulting matrix. reinitialize must run before sampling so the
 * Animation has its sizes and a start time of 0, which makes the argument the time since start.
 * The Transformation and point buffer are reused across calls, and dispose resets the Animation
 * and drops the fields, after which interpolate and reinitialize can no longer be used.
 */
package com.renreria.bambooloop.geometry2;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.renreria.bambooloop.callbacks.Disposable;

public final class AnimationInterpolator implements Disposable, FloatInterpolator
{
    private int componentIndex = 1; // by default interpolate along y coordinate
    private Animation animation;
    private Transformation transformation;
    private float[] points;
    private float offsetX;
    private float offsetY;

    public static final AnimationInterpolator create(Animation animation, float offsetX, float offsetY)
    {
        // The mapped point is (offsetX, offsetY) and its y is returned, since the
        // field default stays 1.
        return new AnimationInterpolator(animation, 1, offsetX, offsetY);
    }

    //--------------------------------------------------------------------------
    private AnimationInterpolator(Animation animation, int componentIndex, float offsetX, float offsetY)
    {
        this.animation = animation;
        transformation = new Transformation();
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        points = new float[2];
    }
    //--------------------------------------------------------------------------
    @Override
    public final float interpolate(float progress)
    {
        // Resets the matrix to identity so the previous sample's transform cannot carry into this
        // one.
        transformation.clear();
        // The fractional part is dropped, so 12.9 samples the animation at 12 ms.
        long elapsed = Float.valueOf(progress).longValue();
        animation.getTransformation(elapsed, transformation);
        // mapPoints overwrites the buffer in place, so the source point has to be written again on
        // every call.
        points[0] = offsetX;
        points[1] = offsetY;
        transformation.getMatrix().mapPoints(points);
        return points[componentIndex];
    }
    //--------------------------------------------------------------------------
    @Override
    public final void dispose()
    {
        animation.reset();
        animation = null;
        transformation.clear();
        transformation = null;
        points = null;
    }
    //--------------------------------------------------------------------------
    public final void reinitialize(int width, int height, int parentWidth, int parentHeight)
    {
        animation.initialize(width, height, parentWidth, parentHeight);
        // A start time of 0 makes the progress passed to interpolate equal the elapsed time.
        animation.setStartTime(0);
    }
}
