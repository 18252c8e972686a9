package com.renreria.bambooloop.animation;

import android.animation.TimeInterpolator;

/**Maps the normalized time onto the range left after the stored progress; when reversed it stays at the progress.*/
final class ProgressInterpolator extends BaseTimeInterpolator
{
	boolean reversed;
	
	float progress;

	public ProgressInterpolator(TimeInterpolator interpolator)
	{
		super(interpolator);
	}

	@Override
	public final float getInterpolation(float normalizedTime)
	{
		// This maps 0..1 onto progress..1. With progress 0.4, t=0.5 gives source(0.7). When
		// reversed, the output always stays at source(progress).
		float oneMinusSourceProgress = (1 - progress);
		float toAdd = oneMinusSourceProgress * normalizedTime;
		return interpolator.getInterpolation((reversed) ? (progress):(progress + toAdd));
	}
	
	public final float valueAtProgress(){
		return interpolator.getInterpolation(progress);
	}
}
