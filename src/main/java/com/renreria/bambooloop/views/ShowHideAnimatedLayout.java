/*
 * A FrameLayout that plays an optional show animation when it goes from GONE to VISIBLE, and an
 * optional hide animation before it goes from VISIBLE to GONE. Both animations come from XML
 * resource references, resolved through the AnimationFactory context service, and they share one
 * listener. setVisibility decides for each transition whether to animate, ignore the request or
 * cancel a running hide. The listener applies GONE only after a hide animation ends without being
 * cancelled.
 */
package com.renreria.bambooloop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;

import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.resources.AnimationFactory;

public class ShowHideAnimatedLayout extends FrameLayout {

	
	/**
	 * Null when the matching attribute is absent; the same instances are restarted on every
	 * transition.
	 */
	private Animation showAnimation;
	Animation hideAnimation;
	
	/**
	 * Shared by both animations; it tells them apart by identity with hideAnimation, so only a
	 * finished hide run ends in GONE.
	 */
	private AnimationListener animationListener = new AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			animationCanceled = false;
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			clearAnimation();		
			if (animation == hideAnimation && !animationCanceled) {
				setSuperVisibility(GONE);
			}
		}

	};
	
	
	/**
	 * Set by setVisibility when a VISIBLE request interrupts the hide animation, and cleared at
	 * each animation start, so a cancelled hide never reaches setSuperVisibility(GONE).
	 */
	boolean animationCanceled;
	
	public ShowHideAnimatedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// retrieve attributes defined in XML
		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableIds.ShowHideAnimatedLayout, 0, 0);
		
		
		
		int aCount = a.length();
		
		// -1 marks an absent attribute and makes getAnimationFromRes return null.
		int hideAnimRid = -1;
		int showAnimRid = -1;
		
	
		
		for (int i = 0; i < aCount; i++) {
			int attr = a.getIndex(i);			

			switch (attr) {			

				case StyleableIds.ShowHideAnimatedLayout_hideAnimationResource:
					hideAnimRid = a.getResourceId(attr, -1);
					break;
				case StyleableIds.ShowHideAnimatedLayout_showAnimationResource:
					showAnimRid = a.getResourceId(attr, -1);
					break;
											
			}
			
		}
		
		this.showAnimation = getAnimationFromRes(showAnimRid);
		this.hideAnimation = getAnimationFromRes(hideAnimRid);
		
		if (this.showAnimation != null) {
			this.showAnimation.setAnimationListener(animationListener);
		}

		if (this.hideAnimation != null) {
			this.hideAnimation.setAnimationListener(animationListener);
		}
		
		a.recycle();
	}

	
	private Animation getAnimationFromRes(int resId) {
		if (resId == -1) {
			return null;
		}
		AnimationFactory factory = (AnimationFactory) this.getContext().getSystemService("loop_app_resources");
		return factory.getAnimation(resId);
		
	}
	
	
	@Override
	public void setVisibility(int visibility) {
		// Examples: GONE to VISIBLE shows the view first, then animates it in; VISIBLE to GONE
		// keeps the view visible until the hide animation ends; INVISIBLE to VISIBLE falls to the
		// last branch and switches without animation.
		int currentVis = getVisibility();
		if (currentVis == View.GONE && visibility == View.VISIBLE) {
			setSuperVisibility(visibility);
			if (this.showAnimation != null) {
				startAnimation(this.showAnimation);
			}
		}
		else
		if (currentVis == View.VISIBLE && visibility == View.GONE) {
			// A second GONE during a hide, or a GONE during a show, finds an animation already set
			// and is dropped, so hiding a view while it is being shown leaves it visible.
			if (getAnimation() == null) {
				if (this.hideAnimation != null) {
					startAnimation(this.hideAnimation);
				}
				else {
					setSuperVisibility(visibility);
				}
			}
			else
			if (getAnimation() == this.showAnimation) {
				// ignored while the show animation runs
			}
		}
		else
		if (currentVis == View.VISIBLE && visibility == View.VISIBLE) {
			// cancel a running hide animation so that its listener does not hide the view
			if ((getAnimation() == hideAnimation) && (this.hideAnimation != null)) {
				// The flag is set before cancel because cancelling may end the animation and run
				// the listener, which must already see it.
				this.animationCanceled = true;
				this.hideAnimation.cancel();
				this.hideAnimation.reset();
			}
		}
		else {
			setSuperVisibility(visibility);
		}
		
	}


	/**
	 * Goes straight to View.setVisibility, bypassing the override so that the listener and the
	 * branches above do not re-enter the transition logic.
	 */
	private void setSuperVisibility(int visibility) {
		super.setVisibility(visibility);
	}
	
	
}
