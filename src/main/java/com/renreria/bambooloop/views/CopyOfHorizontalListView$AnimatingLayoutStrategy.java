package com.renreria.bambooloop.views;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.renreria.bambooloop.data.observer.IndexedDataSetObservable$DataSetOperation;

/**
 * A one-pass layout strategy that keeps a slot free at the animated position. Once the layout has
 * run, it restores the default strategy.
 */
class CopyOfHorizontalListView$AnimatingLayoutStrategy extends
		CopyOfHorizontalListView$PlainLayoutStrategy {

	final CopyOfHorizontalListView listView;

	/**
	 * The position of the view which is currently animated at the layout process.
	 */
	int animatedViewPosition = AdapterView.INVALID_POSITION;
	
	/**
	 * Type of operation which caused the list change.
	 * 
	 * @see #doLayout()
	 */
	private IndexedDataSetObservable$DataSetOperation operation;
	


	
	/**
	 * Constructor.
	 * 
	 * @param listView
	 *            The external list view.
	 * @param animatedViewPosition
	 *            The position of the view which is currently animated at the layout process.
	 * @param operation
	 *            The operation which caused the list change.
	 */
	CopyOfHorizontalListView$AnimatingLayoutStrategy(final CopyOfHorizontalListView listView, final int animatedViewPosition, final IndexedDataSetObservable$DataSetOperation operation) {
		super(listView);
		this.listView = listView;
		this.animatedViewPosition = animatedViewPosition;
		this.operation = operation;

	}



	/**
	 * Returns the position of the view with the passed index.
	 * 
	 * @param index
	 *            The index of the view.
	 * @return The position of the view.
	 */
	@Override
	public int getItemPositionForChildIndex(final int index) {
		int itemPosition = super.getItemPositionForChildIndex(index);
		if (itemPosition != AdapterView.INVALID_POSITION) {
			// Positions at or after the animated one shift by one to skip its slot. Left to right,
			// with animated position 3, 3 becomes 4 while 2 stays 2. Right to left, 3 becomes 2.
			if (listView.layoutRightToLeft) {
				if (itemPosition <= animatedViewPosition) {
					itemPosition--;
				}
			} else if (itemPosition >= animatedViewPosition) {
				itemPosition++;
			}
		}
		return itemPosition;
	}



	/**
	 * Returns the index of the view with the passed position.
	 * 
	 * @param position
	 *            The position itself.
	 * @return The index of the view with the passed position.
	 */
	@Override
	public int getChildIndexForPosition(final int position) {
		int childIndex = -1;
		if (position != -1) {

			// Right to left, indices count down from firstItemPosition. For example, first 10 and
			// animated 7 put position 6 at index 3 instead of 4. Left to right, first 2 and
			// animated 5 put position 7 at index 4 instead of 5.
			if (listView.layoutRightToLeft && position < animatedViewPosition) {
				childIndex = listView.firstItemPosition - position - 1;
			} else if (listView.layoutRightToLeft) {
				childIndex = listView.firstItemPosition - position;
			} else if (!listView.layoutRightToLeft && position > animatedViewPosition) {
				childIndex = position - listView.firstItemPosition - 1;
			} else {
				childIndex = position - listView.firstItemPosition;
			}

			// Positions outside of the laid out children have no index
			if (childIndex < 0 || childIndex >= listView.getChildCount()) {
				childIndex = -1;
			}
		}
		return childIndex;
	}



	/**
	 * Returns the child for the given itemPosition.
	 * 
	 * @param position
	 *            The itemPosition in the adapter.
	 * @return The child for the given itemPosition or null, if no such child exists.
	 */
	@Override
	public View getChildForPosition(final int position) {
		final int childIndex = getChildIndexForPosition(position);
		return childIndex == -1 ? null : listView.getChildAt(childIndex);
	}



	/**
	 * Lays out the list around the animated position and starts the appearing animation afterwards.
	 */
	@Override
	public void doLayout() {
		Log.v(CopyOfHorizontalListView.TAG, "AnimatingLayoutStrategy.doLayout() start animated pos: " + animatedViewPosition + " / type: " + operation);

		// inLayout is reset on both exit paths.
		inLayout = true;
		// without an adapter there is nothing to lay out
		if (listView.adapter == null) {
			inLayout = false;
			return;
		}

		// clear and detach the views
		listView.recycleAllViews();
		listView.detachAllViewsFromParent();
		listView.removeAllViewsInLayout();

		switch (operation) {
			case ADD: {
				// The focused item is the neighbour of the animated one. With animated position 4
				// it is 5 left to right and 3 right to left.
				listView.nextSelectedPosition = listView.layoutRightToLeft ? animatedViewPosition - 1 : animatedViewPosition + 1;
				listView.firstItemPosition = listView.nextSelectedPosition;
				Log.v(CopyOfHorizontalListView.TAG, "AnimatingLayoutStrategy.doLayout() focused position " + listView.nextSelectedPosition);
				if (listView.adapter.getCount() != 0) {
					View appearingItem = listView.obtainView(listView.nextSelectedPosition, 0, true);
					// This centers the child within the padded width. Width 1000, padding 20 and
					// 20, and child 200 give 480 - 100 = 380.
					int clLeft = (listView.getMeasuredWidth() - listView.getPaddingLeft() - listView.getPaddingRight()) / 2 - appearingItem.getMeasuredWidth() / 2;
					listView.layoutChild(appearingItem, clLeft, true);

					// The list fills outward from the centered child, to the right first and then
					// to the left.
					fillListRight();
					fillListLeft();

					listView.clearScrapHeap();
					listView.setSelectedPositionInt(listView.nextSelectedPosition);
				}

				// Posting runs the animation after this layout pass has finished. Restoring the
				// default strategy there limits this strategy to one layout.
				listView.post(new Runnable() {

					@Override
					public void run() {
						listView.playAppearingTransitionAnimation(animatedViewPosition);
						listView.setDefaultLayoutStrategy();
					}
				});
				break;
			}

			default:
				break;

		}

		inLayout = false;
		Log.v(CopyOfHorizontalListView.TAG, "AnimatingLayoutStrategy.doLayout() end");
	}



	/**
	 * Indicates if the child view with the given position should be layed out.<br>
	 * 
	 * @return True, if the passed position is not the position of the animated view. False otherwise.
	 */
	@Override
	public boolean shouldLayoutChild(final int position) {
		// The animated position is never laid out by this strategy.
		return position != animatedViewPosition;
	}


}
