/*
 * Declares a single float setter, setYFraction, for implementing types to apply.
 */
package com.renreria.bambooloop.callbacks;

public interface YFractionAnimatable {
	public void setYFraction(float yFraction);
}
