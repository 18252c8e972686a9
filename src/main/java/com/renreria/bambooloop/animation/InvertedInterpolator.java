/*
 * Plays the source interpolator backwards by feeding it 1 minus the time, so time 0.25 reads the
 * source at 0.75.
 */
package com.renreria.bambooloop.animation;

import android.view.animation.Interpolator;

public final class InvertedInterpolator extends BaseTimeInterpolator
{
	public InvertedInterpolator(Interpolator interpolator)
	{
		super(interpolator);
	}
	
	@Override
	public final float getInterpolation(float normalizedTime)
	{
		return interpolator.getInterpolation(1f - normalizedTime);
	}
}
