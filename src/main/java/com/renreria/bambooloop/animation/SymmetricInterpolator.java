/*
 * Builds a rise-and-fall curve. The first half of time runs the ascending interpolator over 0 to
 * 1, and the second half runs the descending one on time mirrored from 1 back to 0, both scaled by
 * the peak; the decorated source is stored but not evaluated.
 */
package com.renreria.bambooloop.animation;

import android.animation.TimeInterpolator;
import android.view.animation.Interpolator;

final class SymmetricInterpolator extends BaseTimeInterpolator
{
	private Interpolator ascendingInterpolator;
	private Interpolator descendingInterpolator;
	private float peak;

	public SymmetricInterpolator(TimeInterpolator decorated,
			float maxValue,
			Interpolator ascendingPart,
			Interpolator descendingPart)
	{
		super(decorated);
		peak = maxValue;
		descendingInterpolator = descendingPart;
		ascendingInterpolator = ascendingPart;
	}

	@Override
	public final float getInterpolation(float normalizedTime)
	{
		if (normalizedTime < 0.5f)
		{
			return peak * ascendingInterpolator.getInterpolation(normalizedTime * 2f);
		}
		else
		{
			// Example: time 0.5 evaluates the descending part at 1, time 0.75 at 0.5, and time 1
			// at 0.
			return peak * descendingInterpolator.getInterpolation((1 - normalizedTime) * 2f);
		}
	}
}
