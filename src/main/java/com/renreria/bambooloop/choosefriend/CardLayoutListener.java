/*
 * Moves one store card vertically once layout has given the container and the card their sizes. It
 * then unregisters itself, so the shift is applied only once, and removes the card from
 * remainingCards.
 */
package com.renreria.bambooloop.choosefriend;

import android.view.ViewTreeObserver;

import com.renreria.bambooloop.views.StoreAnimatedCardView;

final class CardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private StoreDetailsFragment fragment;
	private StoreAnimatedCardView cardView;
	private float yFactor;

	CardLayoutListener(StoreDetailsFragment fragment, StoreAnimatedCardView imageView, float yFactor) {
		this.fragment = fragment;
		this.cardView = imageView;
		this.yFactor = yFactor;
	}

	public final void onGlobalLayout() {
		double containerHeight = fragment.container.getHeight();
		// The offset is yFactor times half the free space: a container of 1000, a card of 600 and
		// a yFactor of 0.3 give a 60-pixel shift downward.
		cardView.setY((int)((containerHeight - cardView.calculateHeight()) / 2.0 * (double)this.yFactor + cardView.getY()));
		cardView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		fragment.remainingCards.remove(cardView);
        fragment.remainingCards.isEmpty();
	}
}
