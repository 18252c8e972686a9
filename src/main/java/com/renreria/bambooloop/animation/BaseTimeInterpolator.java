/*
 * Base for interpolators that hold a source TimeInterpolator, which subclasses may use in
 * getInterpolation; the source is exposed both as the decorated object and through
 * getInterpolator.
 */
package com.renreria.bambooloop.animation;

import android.animation.TimeInterpolator;
import android.view.animation.Interpolator;

import com.renreria.bambooloop.callbacks.Decorator;

public abstract class BaseTimeInterpolator implements Interpolator, Decorator
{
	public BaseTimeInterpolator(TimeInterpolator source)
	{
		interpolator = source;
	}

	protected TimeInterpolator interpolator;

	@Override
	public Object getDecorated(){
		return interpolator;
	}
	
	public final TimeInterpolator getInterpolator(){
		return interpolator;
	}
}
