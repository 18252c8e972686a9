/*
 * Presents an AnimatorSet through the ValueAnimator interface. Timing, start, stop, target and
 * listener calls go to the wrapped set, while repeat count and play time are also pushed to its
 * direct children. reverse does not play the set backwards; instead it reverses each child
 * ValueAnimator and descends into nested sets.
 */
package com.renreria.bambooloop.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

public final class ReversibleAnimator extends ValueAnimator
{
	private AnimatorSet animatorSet;
	private Animator.AnimatorListener endListener;
	private TimeInterpolator interpolator;

	public ReversibleAnimator(AnimatorSet translationAnimatorSet)
	{
		animatorSet = translationAnimatorSet;
	}

	public ReversibleAnimator()
	{
		animatorSet = new AnimatorSet();
	}

	@Override
	public final void setRepeatCount(int value)
	{
		super.setRepeatCount(value);
		// Assumes every direct child is a ValueAnimator, as the cast requires; nested sets are not
		// descended into here.
		for (Animator animator: animatorSet.getChildAnimations()){
			((ValueAnimator)animator).setRepeatCount(value);
		}
	}

	@Override
	public final void addListener(AnimatorListener listener)
	{
		// Listeners are added to the set, not to this animator; only the most recent one is
		// remembered, so that reverse can detach it and attach it again.
		endListener = listener;
		animatorSet.addListener(listener);
	}

	@Override
	public final long getDuration()
	{

		return animatorSet.getDuration();
	}

	@Override
	public final long getStartDelay()
	{

		return animatorSet.getStartDelay();
	}

	@Override
	public final boolean isRunning()
	{

		return animatorSet.isRunning();
	}

	@Override
	public final ValueAnimator setDuration(long duration)
	{

		animatorSet.setDuration(duration);
		return this;
	}

	@Override
	public final void setInterpolator(TimeInterpolator val)
	{
		interpolator = val;
		animatorSet.setInterpolator(interpolator);
	}

	@Override
	public final void setStartDelay(long startDelay)
	{

		animatorSet.setStartDelay(startDelay);
	}

	@Override
	public final void start()
	{

		animatorSet.start();
	}

	@Override
	public final void cancel()
	{

		animatorSet.cancel();
	}

	@Override
	public final void end()
	{

		animatorSet.end();
	}

	@Override
	public final void reverse()
	{
		animatorSet.removeListener(endListener);

		reverseChildren(animatorSet);

		if (endListener != null)
		{
			animatorSet.addListener(endListener);
		}
	}

	private void reverseChildren(AnimatorSet animatorSet)
	{
		for (Animator animator: animatorSet.getChildAnimations())
		{
			if (animator instanceof ValueAnimator)
			{
				// Each child is given duration zero before it is reversed, so it returns to its
				// start values at once. This adapter does nothing except detach itself when that
				// child ends.
				animator.addListener(new AnimatorListenerAdapter()
				{
					@Override
					public final void onAnimationEnd(Animator animation)
					{
						animation.removeListener(this);
					}
				});
				animator.setDuration(0);
				((ValueAnimator)animator).reverse();
			}
			else if (animator instanceof AnimatorSet)
			{
				reverseChildren((AnimatorSet)animator);
			}
		}
	}

	@Override
	public final TimeInterpolator getInterpolator()
	{
		return interpolator;
	}

	@Override
	public final boolean isStarted()
	{
		return animatorSet.isStarted();
	}

	@Override
	public final void setCurrentPlayTime(long playTime)
	{
		// Seeks this animator and each direct child to the same time; like setRepeatCount, it
		// assumes every child is a ValueAnimator.
		super.setCurrentPlayTime(playTime);
		for (Animator animator: animatorSet.getChildAnimations()){
			((ValueAnimator)animator).setCurrentPlayTime(playTime);
		}
	}

	@Override
	public final void setTarget(Object target)
	{
		animatorSet.setTarget(target);
	}
}
