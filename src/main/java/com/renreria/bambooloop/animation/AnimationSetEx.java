/*
 * Extends the view-animation AnimationSet so that a repeat count is also given to its child
 * animations, and so that the assigned listener can be read back.
 */
package com.renreria.bambooloop.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public class AnimationSetEx extends AnimationSet
{
	private AnimationListener animationListener;
	
	public AnimationSetEx(boolean shareInterpolator)
	{
		super(shareInterpolator);
	}
	
	public AnimationSetEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setRepeatCount(int repeatCount)
	{
		super.setRepeatCount(repeatCount);
		// Copies the count onto each child already in the set; children added after this call keep
		// their own count.
		for (Animation anim: this.getAnimations()){
			anim.setRepeatCount(repeatCount);
		}
	}

	@Override
	public void setAnimationListener(AnimationListener animationListener)
	{
		// Stored before it goes to the superclass so that getAnimationListener can return it.
		this.animationListener = animationListener;
		super.setAnimationListener(animationListener);
	}

	public final AnimationListener getAnimationListener()
	{
		return animationListener;
	}
}
