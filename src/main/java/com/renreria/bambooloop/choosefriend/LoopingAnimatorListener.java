package com.renreria.bambooloop.choosefriend;

import android.animation.Animator;

final class LoopingAnimatorListener implements Animator.AnimatorListener {

	LoopingAnimatorListener(StoreDetailsFragment storeDetailsFragment) {
		
	}

	public final void onAnimationStart(Animator animation) {
		
	}

	public final void onAnimationRepeat(Animator animation) {
		
	}

	public final void onAnimationEnd(Animator animation) {
		animation.start();
	}

	public final void onAnimationCancel(Animator animation) {
		
	}
}
