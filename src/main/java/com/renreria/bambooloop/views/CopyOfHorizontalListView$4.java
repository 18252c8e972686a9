package com.renreria.bambooloop.views;

import android.animation.LayoutTransition;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * Connects the layout transition callbacks to the list view's state. APPEARING and
 * CHANGE_APPEARING starts only log.
 */
class CopyOfHorizontalListView$4 implements LayoutTransition.TransitionListener {

	final CopyOfHorizontalListView listView;

	/**
	 * Constructor of local class.
	 * 
	 * @param listView
	 *            The external list view.
	 */
	CopyOfHorizontalListView$4(final CopyOfHorizontalListView listView) {
		this.listView = listView;
	}
	
	
	
	/**
	 * Implementation of the {@link LayoutTransition.TransitionListener} method which keeps non visible views while a view disappears.
	 * 
	 * @param transition
	 *            The sending layout transition.
	 * @param container
	 *            The container whose views were changed.
	 * @param view
	 *            The affected view.
	 * @param transitionType
	 *            The type of transition event.
	 * @see android.animation.LayoutTransition.TransitionListener#startTransition(android.animation.LayoutTransition, android.view.ViewGroup,
	 *      android.view.View, int)
	 */
	@Override
	public void startTransition(final LayoutTransition transition, final ViewGroup container, final View view, final int transitionType) {
		switch (transitionType) {
			case LayoutTransition.CHANGE_APPEARING:
				Log.v(CopyOfHorizontalListView.TAG, "startTransition() CHANGE_APPEARING ");
				break;

			case LayoutTransition.CHANGE_DISAPPEARING:
				Log.v(CopyOfHorizontalListView.TAG, "startTransition() CHANGE_DISAPPEARING child position: " + view.getLeft() + " / " + view.getTop() + " / " + view.getRight() + " / " + view.getBottom());
				Log.v(CopyOfHorizontalListView.TAG, "startTransition() CHANGE_DISAPPEARING ");
				break;

			case LayoutTransition.APPEARING:
				Log.v(CopyOfHorizontalListView.TAG, "startTransition() APPEARING ");
				break;

			case LayoutTransition.DISAPPEARING:
				Log.v(CopyOfHorizontalListView.TAG, "startTransition() DISAPPEARING child position: " + view.getLeft() + " / " + view.getTop() + " / " + view.getRight() + " / " + view.getBottom());
				// Non visible views are kept from the start of a disappearing transition. The flag
				// is cleared only when the matching DISAPPEARING end arrives.
				listView.keepNonVisibleViews = true;
				break;
		}
	}



	/**
	 * Implementation of the {@link LayoutTransition.TransitionListener} method which refreshes the views after a change and stops keeping non visible views
	 * once a view has disappeared.
	 * 
	 * @param transition
	 *            The sending layout transition.
	 * @param container
	 *            The container whose views were changed.
	 * @param view
	 *            The affected view.
	 * @param transitionType
	 *            The type of transition event.
	 * @see LayoutTransition.TransitionListener#endTransition(android.animation.LayoutTransition, android.view.ViewGroup, android.view.View, int)
	 */
	@Override
	public void endTransition(final LayoutTransition transition, final ViewGroup container, final View view, final int transitionType) {
		switch (transitionType) {
			case LayoutTransition.CHANGE_APPEARING:
				Log.v(CopyOfHorizontalListView.TAG, "endTransition() CHANGE_APPEARING ");
				break;

			case LayoutTransition.CHANGE_DISAPPEARING:
				Log.v(CopyOfHorizontalListView.TAG, "endTransition() CHANGE_DISAPPEARING child position: " + view.getLeft() + " / " + view.getTop() + " / " + view.getRight() + " / " + view.getBottom());
				Log.v(CopyOfHorizontalListView.TAG, "endTransition() CHANGE_DISAPPEARING child count:  " + listView.getChildCount());
				// When neighbours finish moving into the freed space, the views are refreshed so
				// children show their final state.
				listView.invalidateViews();
				break;

			case LayoutTransition.APPEARING:
				Log.v(CopyOfHorizontalListView.TAG, "endTransition() APPEARING ");
				// An appearing child is only refreshed once its animation has ended.
				listView.invalidateViews();
				break;

			case LayoutTransition.DISAPPEARING:
				Log.v(CopyOfHorizontalListView.TAG, "endTransition() DISAPPEARING ");
				// This is the only place that clears the flag set in startTransition.
				listView.keepNonVisibleViews = false;
				break;
		}
	}
}
