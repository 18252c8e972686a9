package com.renreria.bambooloop.views;

import android.util.Log;

import com.renreria.bambooloop.data.observer.IndexedDataSetObservable$DataSetOperation;
import com.renreria.bambooloop.data.observer.IndexedDataSetObserver;

class CopyOfHorizontalListView$1 extends IndexedDataSetObserver {

	final CopyOfHorizontalListView listView;
		
	/**
	 * Constructor of local class.
	 * 
	 * @param listView
	 *            The external list view.
	 */
	CopyOfHorizontalListView$1(final CopyOfHorizontalListView listView) {
		super();
		this.listView = listView;
	}
	
	
	
	/**
	 * Method called when a particular item has been changed in the adapter data set. This method is part of the interface of {@link IndexedDataSetObserver}.
	 * 
	 * @param position
	 *            The position of the item that has been changed.
	 * @param operation
	 *            The type of operation that caused the change.
	 */
	@Override
	public void onChanged(final int position, final IndexedDataSetObservable$DataSetOperation operation) {
		Log.v(CopyOfHorizontalListView.TAG, "onChanged()  change at position: " + position + " / operation: " + operation + " / view is visible: " + listView.isShown());
		// Adapter positions are shifted by the heading views so they match list positions. For
		// example, item 2 with one heading view is view position 3.
		final int viewPosition = position + listView.getHeadingViewsCount();

		// The view has been laid out before ...
		if (listView.isLaidOutAfterVisibilityChange) {
			final int childIndex = listView.getChildIndexForPosition(viewPosition);
			// A change at a position with no laid-out child is not animated, only relaid out.
			if (childIndex != -1) {
				switch (operation) {
					case ADD:
						if (listView.animateAppearing) {
							listView.playAppearingTransitionAnimation(viewPosition);
							// The transition animation takes over the update, so the full refresh
							// below is skipped.
							return;
						}
						break;
					case REMOVE:
						if (listView.animateDisappearing) {
							listView.playDisappearingTransitionAnimation(viewPosition);
							return;
						}
						break;
				}
			}
			// For all operations and view positions which are not animated, play the default action ...
			onChanged();

			// The view has not been laid out before ...
		} else {
			Log.v(CopyOfHorizontalListView.TAG, "onChanged() not laid out yet...");
			if ((operation == IndexedDataSetObservable$DataSetOperation.ADD && listView.animateAppearing) || (operation == IndexedDataSetObservable$DataSetOperation.REMOVE && listView.animateDisappearing)) {
				Log.v(CopyOfHorizontalListView.TAG, "onChanged() should animate next layout");
				// Before the first layout there are no children to animate. The animating strategy
				// is installed instead, and the next layout plays the change.
				listView.layoutStrategy = new CopyOfHorizontalListView$AnimatingLayoutStrategy(listView, viewPosition, operation);
				listView.requestLayout();
			} else {
				onChanged();
			}
		}
	}



	/**
	 * Method called when the entire data set has changed. Triggers an update of the view.
	 */
	@Override
	public void onChanged() {
		Log.v(CopyOfHorizontalListView.TAG, "DataObserver.onChanged()");
		synchronized (listView) {
			listView.dataChanged = true;
		}
		listView.requestLayout();
	}



	/**
	 * Method called when the data set has been invalidated. Triggers an update of the view.
	 */
	@Override
	public void onInvalidated() {
		Log.v(CopyOfHorizontalListView.TAG, "DataObserver.onInvalidated()");
		// State is reset before invalidating and relayouting, so both the redraw and the layout
		// start from the cleared state.
		listView.reset();
		listView.invalidate();
		listView.requestLayout();
	}
}
