/*
 * Adapts an optional AnimatorEndListenerAdapter to the ViewController lifecycle and offers static
 * factories that wrap a FloatInterpolator in a linear remap. stop and reset both go through
 * finishAnimation, which fires the adapter's start and end callbacks with a null animator and then
 * drops the adapter, so only the first of these calls reaches it. start, detach and setAttached do
 * nothing.
 */
package com.renreria.bambooloop.geometry2;

import android.view.View;

import com.renreria.bambooloop.animation.ViewController;
import com.renreria.bambooloop.animation.transition.AnimatorEndListenerAdapter;

public class AnimationHelper implements ViewController
{
    /**
     * Null when built with the no-argument constructor or after finishAnimation has run, in which
     * case stop and reset have no effect.
     */
    private AnimatorEndListenerAdapter animationTarget;
    //--------------------------------------------------------------------------
    public AnimationHelper()
    {

    }
    //--------------------------------------------------------------------------
    public AnimationHelper(AnimatorEndListenerAdapter animationTarget)
    {
        this.animationTarget = animationTarget;
    }
    //--------------------------------------------------------------------------
    public static FloatInterpolator remapFromUnit(FloatInterpolator decorated, float inputStart, float inputEnd, float outputStart, float outputEnd)
    {
        // Maps progress from 0..1 onto outputStart..outputEnd before the wrapped interpolator sees
        // it; with outputs 10 and 50, progress 0.25 becomes 20.
        return new LinearRemap(decorated, 0f, 1f, outputStart, outputEnd);
    }
    //--------------------------------------------------------------------------
    public static FloatInterpolator remapToUnit(FloatInterpolator decorated, float inputStart, float inputEnd, float outputStart, float outputEnd)
    {
        // Maps the wrapped interpolator's result from inputStart..inputEnd into 0..1; with inputs
        // 100 and 300 a result of 200 becomes 0.5.
        return new InverseLinearRemap(decorated, inputStart, inputEnd, 0f, 1f);
    }
    //--------------------------------------------------------------------------
    @Override
    public void start()
    {

    }
    //--------------------------------------------------------------------------
    @Override
    public void stop()
    {
        finishAnimation();
    }
    //--------------------------------------------------------------------------
    @Override
    public void reset()
    {
        finishAnimation();
    }
    //--------------------------------------------------------------------------
    @Override
    public void detach(View rootView)
    {

    }
    //--------------------------------------------------------------------------
    @Override
    public void setAttached(View root, boolean attached)
    {

    }
    //--------------------------------------------------------------------------
    private void finishAnimation()
    {
        if (this.animationTarget != null)
        {
            this.animationTarget.onAnimationStart(null);
            this.animationTarget.onAnimationEnd(null);
            // Clearing the reference makes a later stop or reset a no-op, so the callbacks fire at
            // most once per adapter.
            this.animationTarget = null;
        }
    }
}
