/*
 * Callback contract that receives the finished animation, as either an Animator or an Animation.
 */
package com.renreria.bambooloop.animation;

import android.animation.Animator;
import android.view.animation.Animation;

public interface AnimationEndListener
{
	/**
	 * @param animator - animation which finished
	 */
	void onAnimationEnd(Animator animator);
	void onAnimationEnd(Animation a);
}
