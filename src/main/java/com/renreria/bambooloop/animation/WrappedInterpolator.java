/*
 * Delegates getInterpolation entirely to the wrapped interpolator; the decorated source is only
 * stored for getDecorated and getInterpolator.
 */
package com.renreria.bambooloop.animation;

import android.animation.TimeInterpolator;
import android.view.animation.Interpolator;

final class WrappedInterpolator extends BaseTimeInterpolator
{
	private Interpolator wrapped;

	public WrappedInterpolator(TimeInterpolator decorated, Interpolator fastOutLinearIn)
	{
		super(decorated);
		wrapped = fastOutLinearIn;
	}

	@Override
	public final float getInterpolation(float normalizedTime)
	{
		return wrapped.getInterpolation(normalizedTime);
	}
}
