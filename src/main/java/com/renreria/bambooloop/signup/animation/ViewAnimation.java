package com.renreria.bambooloop.signup.animation;

import android.view.View;

/**
 * Both methods take the root view and find their targets in it by id or tag.
 */
public interface ViewAnimation {
	/**
	 * Trigger the animation show animation
	 */
	void show(View view, boolean initial);

	/**
	 * Start the hide animation
	 */
	void hide(View view, boolean initial);
}
