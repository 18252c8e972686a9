package com.renreria.bambooloop.util;

import android.view.animation.Interpolator;

/**
 * An {@link Interpolator} wrapping a tanh hyperbolic function. For defining output
 * between 0 and 1, the value {@link #getInterpolation}(s) *must* be choosen between the start
 * and end values specified.
 *
 *
 */
public final class TanhInterpolator implements Interpolator {
	private float offset;
	private float span;
	private float normalizer;
	private float steepness = 1.0f;
	private float start = 0.0f;
	private float end = 2.1f;

	/**
	 * Create a new interpolator. The arguments are ignored; the range stays at the
	 * defaults of 0 to 2.1.
	 *
	 * @param start
	 *            The start value
	 * @param end
	 *            The end value
	 */
	public TanhInterpolator(float start, float end) {
		recompute();
	}

	/**
	 * Recalculate internal state based on parameters
	 */
	private void recompute() {
		offset = start;
		span = end - start;
		// This divides by tanh(k*end) - tanh(k*start). With steepness 1 and the range 0 to 2.1,
		// tanh(2.1) ≈ 0.970, so the normalizer ≈ 1.031. Steepness 0 divides by zero.
		normalizer = 1.0f / (float) (Math.tanh(steepness * end) - Math.tanh(steepness * start));
	}

	/**
	 * Set the steepness of the tanh curve. Low values (&lt;1.0) indicate a curve
	 * that is very flat around zero, but may spread out very quickly in the
	 * overshoot region. Higher values (&gt;1.0) cause the curve to be linear
	 * around zero for quite some time and then "narrow in" to the target,
	 * attenuating the overshoot region.
	 * @param steepness The steepness factor for the curve, must be > 0
	 */
	public final void setSteepness(float steepness) {
		this.steepness = steepness;
		// The normalizer depends on steepness, so it has to be recomputed.
		recompute();
	}

	@Override
	public final float getInterpolation(float input) {
		// The input 0..1 is mapped linearly to start..end before tanh. Because tanh(k*start) is
		// not subtracted, the output runs from 0 to 1 only while start is 0.
		return normalizer * (float) Math.tanh(steepness * (offset + (span * input)));
	}
}
