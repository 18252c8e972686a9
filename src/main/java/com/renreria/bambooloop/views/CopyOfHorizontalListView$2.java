package com.renreria.bambooloop.views;

import android.util.Log;

/**
 * Listens for scrolling to a position and only logs start and end. It never changes the list
 * state.
 */
class CopyOfHorizontalListView$2 implements CopyOfHorizontalListView$OnPositionScrollListener {

	final CopyOfHorizontalListView listView;

	
	/**
	 * Constructor of local class.
	 * 
	 * @param listView
	 *            The external list view.
	 */
	CopyOfHorizontalListView$2(final CopyOfHorizontalListView listView) {
		this.listView = listView;
	}
	
	
	
	/**
	 * Method called when a scroll operation to a given position starts.
	 * 
	 * @param position
	 *            The position to which the scrolling goes to.
	 */
	@Override
	public void onPositionScrollStart(final int position) {
		Log.i(CopyOfHorizontalListView.TAG, "onPositionScrollStart() for position " + position);
	}



	/**
	 * Method called when a scroll operation to a given position ends.
	 * 
	 * @param position
	 *            The position to which the scrolling went to.
	 */
	@Override
	public void onPositionScrollEnd(final int position) {
		Log.i(CopyOfHorizontalListView.TAG, "onPositionScrollEnd() for position " + position);
	}
}
