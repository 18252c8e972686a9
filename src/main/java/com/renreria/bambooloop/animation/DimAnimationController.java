/*
 * Fades views between full alpha and a dimmed alpha with property animators, targeting either all
 * children of a group except one or a single view. startAnimation builds one animator per view
 * through createAnimator and plays them together in a fresh AnimatorSet. viewAnimators tracks the
 * live animator for each view, so a new request cancels the old one. originalAlphas remembers each
 * view's alpha before dimming, so fade-in, restore and restoreChildren can return to it. reset
 * forgets this state without changing any view.
 */
package com.renreria.bambooloop.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DimAnimationController
{
	private static final String TAG = DimAnimationController.class.getSimpleName();
	/**
	 * Set true only when a dimming (non-reverse) run starts; animatorListener clears it when the
	 * set ends.
	 */
	boolean animating;
	private ArrayList<Animator> pendingAnimators = new ArrayList<Animator>();
	LinkedHashMap<View,Animator> viewAnimators = new LinkedHashMap<View, Animator>();

	private AnimatorSet animatorSet = new AnimatorSet();
	private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener()
	{
		@Override public void onAnimationStart(Animator animation) {}
		@Override public void onAnimationRepeat(Animator animation) {}
		@Override
		public void onAnimationEnd(Animator animation)
		{
			animating = false;
		}

		@Override public void onAnimationCancel(Animator animation) {}
	};
	private LinkedHashMap<View, Float> originalAlphas = new LinkedHashMap<View, Float>();
	private Animator fadeInAnimator;
	private Animator fadeOutAnimator;
	private float dimAlpha;

	public DimAnimationController(float dimAlpha) {
		this.dimAlpha = dimAlpha;
	}

	/**
	 * Clones a shared template, fits it to the view's current and recorded alpha, and registers it
	 * as the view's single live animator, cancelling any previous one.
	 */
	private Animator createAnimator(boolean reverse, final View view)
	{
		Animator resultAnimator;
		if (reverse){
			if (fadeInAnimator == null){
				fadeInAnimator = ObjectAnimator.ofFloat(null, "alpha", dimAlpha, 1f);
			}
			resultAnimator = fadeInAnimator.clone();
		}
		else {
			if (fadeOutAnimator == null){
				fadeOutAnimator = ObjectAnimator.ofFloat(null, "alpha", 1f, dimAlpha);
			}
			resultAnimator = fadeOutAnimator.clone();
		}
		resultAnimator.setTarget(view);

		//set original alpha
		if (!reverse){
			// The fade-out starts from the view's present alpha rather than from 1. The current
			// alpha is recorded when it is 1 or more, or when a record already exists, in which
			// case that record is overwritten; a view already below 1 with no record is only
			// logged.
			resultAnimator.setupStartValues();
			if (view.getAlpha() < 1 && originalAlphas.get(view) == null)
			{
				Log.e(TAG + "ALPHA", "Trying to set original alpha to dimmed value!!!");
			}
			else
			{
				originalAlphas.put(view, view.getAlpha());
			}
		}
		else
		{
			float currentAlpha = view.getAlpha();
			Float origAlpha = originalAlphas.get(view);
			// When the recorded alpha differs from the current one, the view briefly takes the
			// recorded value so setupEndValues captures it, and then gets its current alpha back.
			// For example, a recorded 0.8 makes the fade end at 0.8 instead of 1. Otherwise the
			// start is re-read from the view and the end stays 1.
			if (origAlpha != null && !origAlpha.equals(currentAlpha)){
				view.setAlpha(origAlpha);
				resultAnimator.setupEndValues();
				view.setAlpha(currentAlpha);
			}
			else {
				resultAnimator.setupStartValues();
			}
		}


		//stop existing animations
		Animator existingAnimator = viewAnimators.get(view);
		if (existingAnimator != null){
			// Cancelling leaves the view at its current alpha, so the start values are read again
			// and the new animator continues from there without a jump.
			existingAnimator.cancel();
			resultAnimator.setupStartValues();
			viewAnimators.remove(view);
		}
		// The map entry is cleared when this animator itself ends, unless a newer one replaced it.
		final Animator trackedAnimator = resultAnimator;
		resultAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				if (viewAnimators.get(view) == trackedAnimator)
				{
					viewAnimators.remove(view);
				}
			}
		});
		viewAnimators.put(view, resultAnimator);
		return resultAnimator;
	}

	public final void animateChildren(boolean reverse, ViewGroup root, View exclude, boolean startFromOrigin, long duration)
	{
		startAnimation(reverse, root, exclude, true, duration, 0);
	}

	public final void animateView(boolean fadeIn, View target, boolean startFromOrigin, long duration, long delay)
	{
		startAnimation(fadeIn, null, target, true, duration, delay);
	}

	private void startAnimation(boolean reverse, ViewGroup root, View exclude, boolean startFromOrigin, long duration, long delay)
	{
		if (animatorSet.isStarted())
		{
			animatorSet.end();
		}

		pendingAnimators.clear();
		animatorSet = new AnimatorSet();

		if (root != null)
		{
			for (int i = 0; i < root.getChildCount(); i++)
			{
				View view = root.getChildAt(i);
				if (view != exclude)
				{
					Animator animator = createAnimator(reverse, view);
					pendingAnimators.add(animator);
				}
			}
		}
		else if(exclude != null){
			pendingAnimators.add(createAnimator(reverse, exclude));
		}

		animatorSet.setStartDelay(delay);
		animatorSet.setDuration(duration);
		animatorSet.playTogether(pendingAnimators);
		// Set before start, so isAnimating reports true only for a dimming run and never for a
		// fade-in.
		animating = !reverse;
		animatorSet.addListener(animatorListener);
		animatorSet.start();
	}

	public final boolean isAnimating()
	{
		// The flag separates dimming from fade-in, and isRunning is false during the start delay
		// and after the set ends.
		return animating && animatorSet.isRunning();
	}

	public final void dim(View view)
	{
		if (view != null)
		{
			originalAlphas.put(view, view.getAlpha());
			view.setAlpha(dimAlpha);
		}
	}

	public final void restore(View view)
	{
		Animator t = viewAnimators.get(view);
		if (t != null){
			// Ending the live animator first keeps it from writing alpha after the recorded value
			// is applied; with no record, the view keeps the animator's end value.
			t.end();
		}

		Float originalAlpha = originalAlphas.remove(view);
		if (originalAlpha != null){
			view.setAlpha(originalAlpha);
		}
	}

	public final void restoreChildren(ViewGroup root)
	{
		if (animatorSet.isStarted())
		{
			animatorSet.end();
		}

		for (int i = 0; i < root.getChildCount(); i++)
		{
			View view = root.getChildAt(i);
			Float origAlpha = originalAlphas.remove(view);
			if (origAlpha != null)
			{
				view.setAlpha(origAlpha);
			}
			else
			{
				view.setAlpha(1);
			}
		}
		reset();
	}

	public final void reset()
	{
		if (animatorSet.isStarted()){
			animatorSet.end();
		}

		pendingAnimators.clear();
		viewAnimators.clear();
		originalAlphas.clear();
		animating = false;
	}
}
