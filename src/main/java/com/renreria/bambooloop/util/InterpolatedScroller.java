/*
 * Animates a single int from a start value over a distance, driven by the animation clock in the
 * manner of a view Scroller. startScroll records the start time and target, and the caller must
 * then call computeScrollOffset on each frame; it recomputes currentValue from elapsed time
 * through the interpolator, snaps to endValue once duration has passed and returns false only
 * after finishing. getCurrentValue just returns the last computed value.
 */
package com.renreria.bambooloop.util;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class InterpolatedScroller
{
    @SuppressWarnings("unused")
    private static final String TAG = InterpolatedScroller.class.getSimpleName();
    private static final Interpolator defaultInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Replaced by whatever startScroll receives, so this default only matters before the first
     * scroll.
     */
    private Interpolator interpolator = defaultInterpolator;

    private int startValue, endValue, duration, currentValue;
    private int distance;
    private long startTime ;
    private float inverseDuration;
    private boolean finished = true;
    //--------------------------------------------------------------------------
    public final int getCurrentValue()
    {
        return currentValue;
    }
    //--------------------------------------------------------------------------
    public final float getCurrentVelocity()
    {
        int time = timePassed();
        // Average speed since the start in units per second, not the instantaneous speed: 25 units
        // moved in 100 ms gives 250.
        return time != 0 ? (float) (currentValue - startValue) / time * 1000.0f : 0;
    }
    //--------------------------------------------------------------------------
    public final int timePassed() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
    }
    //--------------------------------------------------------------------------
    public final void forceFinished() {
        // Stops further updates but leaves currentValue where the last computeScrollOffset put it
        // rather than jumping to endValue.
        finished = true;
    }
    //--------------------------------------------------------------------------
    public final void startScroll(int startValue, int distance, int duration, Interpolator interpolator) {

        this.interpolator = interpolator;
        this.duration = duration;
        // With a duration of 0 this is infinite, but computeScrollOffset then takes the else
        // branch at once and snaps to the end.
        inverseDuration = 1.0f / duration;
        this.distance = distance;
        this.startValue = startValue;
        endValue = startValue + distance;
        currentValue = startValue;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        finished = false;
    }
    //--------------------------------------------------------------------------
    public final int getDuration()
    {
        return duration;
    }
    //--------------------------------------------------------------------------
    public final boolean computeScrollOffset()
    {
        if (finished)
        {
            return false;
        }
        int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
        if (timePassed < duration)
        {
            float timeProgress = timePassed*inverseDuration;
            float valueProgress = interpolator.getInterpolation(timeProgress);
            // Example: start 100, distance 50, duration 200; at 100 ms the time progress is 0.5,
            // the default accelerate-decelerate curve also gives 0.5, and currentValue becomes
            // 125.
            currentValue = startValue + Math.round(distance * valueProgress);
        }
        else
        {
            currentValue = endValue;
            finished = true;
        }
        // Still true on the frame that snaps to endValue, so the caller draws the final position
        // before later calls return false.
        return true;
    }
    //--------------------------------------------------------------------------
    public final boolean isFinished() {
        return finished;
    }
}
