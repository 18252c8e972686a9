/*
 * Evaluates a quadratic curve of time whose four parameters are set through setters. All of them
 * start at zero, so the divisor must be set before use or the result is NaN or infinite.
 */
package com.renreria.bambooloop.animation;

import android.view.animation.Interpolator;

/**An interpolator returning (a*t^2/2 + v0*t) / divisor, with t being the normalized time multiplied by the time scale*/
public final class PolynomialInterpolator implements Interpolator
{
	private float quadraticCoefficient;
	private float timeScale;
	private float linearCoefficient;
	private float divisor;

	public final void setQuadraticCoefficient(float quadraticCoefficient)
	{
	    this.quadraticCoefficient = quadraticCoefficient;
	}

	public final void setDivisor(float divisor)
	{
	    this.divisor = divisor;
	}

	public final void setLinearCoefficient(float linearCoefficient)
	{
	    this.linearCoefficient = linearCoefficient;
	}

	public final void setTimeScale(float timeScale)
	{
	    this.timeScale = timeScale;
	}

	@Override
	public final float getInterpolation(float normalizedTime)
	{
		float scaledTime = timeScale * normalizedTime;

		// Example: quadratic 2, linear 1, time scale 1 and divisor 2 give (1 + 1) / 2 = 1 at time
		// 1, and (0.25 + 0.5) / 2 = 0.375 at time 0.5.
		return (scaledTime * (0.5f * quadraticCoefficient * scaledTime) + linearCoefficient * scaledTime) / divisor;
	}
}
