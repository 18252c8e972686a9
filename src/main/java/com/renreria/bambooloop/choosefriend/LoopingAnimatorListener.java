/*
 * Restarts an animator each time it ends, unless it was cancelled since its last start, so a
 * one-shot animation runs as a loop.
 */
package com.renreria.bambooloop.choosefriend;

import android.animation.Animator;

final class LoopingAnimatorListener implements Animator.AnimatorListener {

	private boolean cancelled;

	LoopingAnimatorListener(StoreDetailsFragment storeDetailsFragment) {
		
	}

	public final void onAnimationStart(Animator animation) {
		cancelled = false;
	}

	public final void onAnimationRepeat(Animator animation) {
		
	}

	public final void onAnimationEnd(Animator animation) {
		if (!cancelled) {
			animation.start();
		}
	}

	public final void onAnimationCancel(Animator animation) {
		// Android calls onAnimationEnd after a cancel, so this flag keeps a cancelled animation
		// from restarting.
		cancelled = true;
	}
}
