package com.renreria.bambooloop.animation;

import android.animation.TimeInterpolator;

/**Scales the normalized time before passing it to the source interpolator*/
public final class OffsetInterpolator extends BaseTimeInterpolator
{
	private OffsetInterpolator(TimeInterpolator interpolator, float window, boolean positive)
	{
		super(interpolator);
		scale = window;
		offset = 0;
	}
	
	/**Creates a modified interpolator that takes a slice of the source, scaled by scaleOffset*/
	public OffsetInterpolator(TimeInterpolator source, float scaleOffset)
	{
		this(source, scaleOffset, true);
	}

	private float scale = 0;
	private float offset = 0;

	@Override
	public final float getInterpolation(float normalizedTime)
	{
		// Offset is always 0 here. A scale of 0.5 uses the first half of the source, so t=1 gives
		// source(0.5).
		return interpolator.getInterpolation(offset + scale * normalizedTime);
	}
}
