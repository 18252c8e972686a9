package com.renreria.bambooloop.views;

import android.view.MotionEvent;
import android.view.View;

class CopyOfHorizontalListView$3 implements View.OnTouchListener {

	final CopyOfHorizontalListView listView;

	/**
	 * Constructor of local class.
	 * 
	 * @param listView
	 *            The external list view.
	 */
	CopyOfHorizontalListView$3(final CopyOfHorizontalListView listView) {
		this.listView = listView;
	}
	
	
	
	/**
	 * Callback method of {@link View.OnTouchListener} which is called each time a touch event occurs on the touch sensitive view.
	 * 
	 * @param view
	 *            The touchable view.
	 * @param motionEvent
	 *            The motion event representing the touch.
	 * @return <code>true</code> if the event has been handled or <code>false</code> to pass it on to the view hierarchy for further processing.
	 */
	@Override
	public boolean onTouch(final View view, final MotionEvent motionEvent) {
		// Only the down event is consumed. Every other action returns false, so the view's own
		// touch handling still gets it.
		return motionEvent.getAction() == MotionEvent.ACTION_DOWN;
	}
}
