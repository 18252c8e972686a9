package com.renreria.bambooloop.views;

import android.view.View;
import android.widget.AdapterView;

/**
 * Lays out every adapter item in sequence, left to right or right to left depending on
 * listView.layoutRightToLeft. Child index 0 is always the item at firstItemPosition.
 */
class HorizontalListView$PlainLayoutStrategy implements HorizontalListView$LayoutStrategy {

    final HorizontalListView listView;

    HorizontalListView$PlainLayoutStrategy(HorizontalListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean shouldLayoutChild(int childIndex) {
        // The fill loops below ask this for each position. Returning true means no position is
        // ever skipped.
        return true;
    }

    @Override
    public int getItemPositionForChildIndex(int childIndex) {

        // In right-to-left layout, positions fall as the child index grows. With firstItemPosition
        // 10, child 2 is position 8; left to right it is position 12.
        return (childIndex != AdapterView.INVALID_POSITION || childIndex >= 0) && childIndex <= listView.getChildCount() ?
                listView.layoutRightToLeft ?
                        listView.firstItemPosition - childIndex :
                        listView.firstItemPosition + childIndex :
                AdapterView.INVALID_POSITION;
    }

    @Override
    public int getChildIndexForPosition(int itemPosition) {
        if (itemPosition == AdapterView.INVALID_POSITION) {
            return AdapterView.INVALID_POSITION;
        }
        // This is the inverse of getItemPositionForChildIndex. With firstItemPosition 10 in
        // right-to-left layout, position 8 gives index 2. A position that is not among the current
        // children gives INVALID_POSITION.
        int index = listView.layoutRightToLeft ? listView.firstItemPosition - itemPosition : itemPosition - listView.firstItemPosition;
        return index < 0 || index >= listView.getChildCount() ? AdapterView.INVALID_POSITION : index;
    }

    @Override
    public View getChildForPosition(int itemPosition) {
        int index = getChildIndexForPosition(itemPosition);
        // Null when the position has no attached child.
        return index == AdapterView.INVALID_POSITION ? null : listView.getChildAt(index);
    }

    @Override
    public int getLeftmostItemPosition() {
        // In right-to-left layout the last adapter item sits at the left edge. With an empty
        // adapter, getCount() - 1 is -1, the same value as INVALID_POSITION.
        return listView.layoutRightToLeft ? listView.adapter.getCount() - 1 : 0;
    }

    @Override
    public int getRightmostItemPisition() {
        return listView.layoutRightToLeft ? 0 : listView.adapter.getCount() - 1;
    }

    @Override
    public void doLayout(boolean changed, int l, int t, int r, int b) {
        // Re-entrancy guard: a layout requested while this one is running returns at once. The
        // incoming value is kept so the finally block can decide whether to release the guard.
        boolean blockLayoutRequests = listView.blockLayoutRequests;
        if (blockLayoutRequests) {
            return;
        }
        listView.blockLayoutRequests = true;
        try {
            if (listView.adapter == null) {
                return;
            }

            if (listView.dataChanged) {
                listView.handleDataChanged();
            }

            // Without a pending selection fall back to the current one
            if (listView.nextSelectedPosition < 0) {
                listView.nextSelectedPosition = listView.selectedPosition;
            } else {

                /*
                 * If not changed, there is nothing to do.  Just layout the children as they are.
				 */
                if (!listView.dataChanged && !changed) {
                    listView.layoutChildren2();
                    /*
                    If needed make sure the selection state of the selected item
                    is set
                    */
                    listView.setNextSelectedPositionInt(listView.selectedPosition);
                    return;

                }
            }

            // With an empty adapter the current children stay as they are, and the finally block
            // still clears dataChanged.
            if (listView.adapter.getCount() == 0) {
                return;
            }

            // Taken before the children are recycled, so the previously selected view can be
            // passed to setSelectedPositionInt after the rebuild.
            View sel = listView.getSelectedView();

            // Recycle and remove all current views before laying them out again
            listView.recycleAllViews();
            listView.removeAllViewsInLayout();

            if (listView.unselectedItemsDimEnabled) {
                listView.dimController.reset();
            }
            // The selected item is laid out first, so it starts as the first item. The left fill
            // moves firstItemPosition as it adds items before it.
            listView.firstItemPosition = listView.nextSelectedPosition;

            View view = listView.obtainView(listView.nextSelectedPosition, 0, true);
            int left = 0;
            if (listView.layoutCentered) {
                // Centers the selected child in the padded width. Width 1000, padding 20 on each
                // side and a child 200 wide give 960 / 2 - 100 = 380.
                left = (listView.getMeasuredWidth() - listView.getPaddingLeft() - listView.getPaddingRight()) / 2 - view.getMeasuredWidth() / 2;
            }
            listView.layoutChild(view, left, true);

            /*
             * Fill the remaining space on both sides of the selected child
			 */
            fillListLeft();
            // Runs after fillListLeft because it takes its start from firstItemPosition and the
            // child count, and fillListLeft has already updated both.
            fillListRight();

            /*
             * Flush any cached views that did not get reused above
			 */
            listView.clearScrapHeap();
            // Recorded before the new selection is applied, so the check below can tell whether
            // the selection moved.
            listView.oldSelectedPosition = listView.selectedPosition;

            /*
             * Apply the new selection
			 */
            listView.setSelectedPositionInt(listView.nextSelectedPosition, sel);

            /*
             * Notify listeners if the selection changed or the data was reloaded
			 */
            if (listView.oldSelectedPosition != listView.nextSelectedPosition || listView.dataChanged) {
                listView.notifyItemSelectionChanged();
            }
            listView.setNextSelectedPositionInt(listView.selectedPosition);

        } finally {
            // Runs on every exit, including the early returns for a missing or empty adapter.
            listView.dataChanged = false;
            // The true case returned before the try, so this is always false here and the guard is
            // always released.
            if (!blockLayoutRequests) {
                listView.blockLayoutRequests = false;
            }
        }
    }

    /**
     * Walks positions downward from pos, placing each child's right edge at leftEdge. It stops at
     * the left padding or once position 0 has been handled.
     */
    public void fillListLeftLTR(int leftEdge, int pos) {
        int paddingLeft = listView.getPaddingLeft();
        while (leftEdge > paddingLeft && pos >= 0) {
            // False only while the slot lies wholly past the right padding. Such a slot moves
            // leftEdge by one measuringView width plus itemSpacing and creates no view.
            boolean enoughSpace = leftEdge - listView.measuringView.getMeasuredWidth() - listView.itemSpacing < listView.getWidth() - listView.getPaddingRight();
            if (shouldLayoutChild(pos)) {
                if (enoughSpace) {
                    View child = listView.obtainView(pos, pos - listView.selectedPosition, false);
                    if (listView.unselectedItemsDimEnabled) {
                        listView.dimChildIfNeeded(pos, child);
                    }
                    listView.layoutChild(child, leftEdge, false);
                    leftEdge = child.getLeft() - listView.itemSpacing;
                    // Each child placed here becomes the leftmost, so firstItemPosition follows
                    // it.
                    listView.firstItemPosition = pos;
                    listView.notifyNewItemEnteredOnScroll(-1, pos);
                } else {
                    leftEdge -= listView.measuringView.getMeasuredWidth() + listView.itemSpacing;
                }
            }
            pos--;
        }
    }

    /**
     * Walks positions upward from pos, placing each child's left edge at rightEdge. It stops at
     * the right padding or the end of the adapter.
     */
    public void fillListRightLTR(int rightEdge, int pos) {
        int paddingRight = listView.getWidth() - listView.getPaddingRight();
        int listCount = listView.adapter.getCount();
        boolean justLayoutedFirst = false;
        while (rightEdge < paddingRight && pos < listCount) {
            // False only while the slot ends before the left padding. Such a slot moves rightEdge
            // by one measuringView width plus itemSpacing and creates no view.
            boolean enoughSpace = rightEdge + listView.measuringView.getMeasuredWidth() + listView.itemSpacing > listView.getPaddingLeft();
            /*
             * Only put items on the screen if they are inside.
			 */
            if (shouldLayoutChild(pos)) {
                if (enoughSpace) {
                    View child = listView.obtainView(pos, pos - listView.selectedPosition, true);
                    if (listView.unselectedItemsDimEnabled) {
                        listView.dimChildIfNeeded(pos, child);
                    }
                    listView.layoutChild(child, rightEdge, true);
                    rightEdge = child.getRight() + listView.itemSpacing;
                    // After one or more skipped slots, the next view actually created takes over
                    // firstItemPosition.
                    if (justLayoutedFirst) {
                        listView.firstItemPosition = pos;
                        justLayoutedFirst = false;
                    }
                    listView.notifyNewItemEnteredOnScroll(1, pos);
                } else {
                    rightEdge += listView.measuringView.getMeasuredWidth() + listView.itemSpacing;
                    justLayoutedFirst = true;
                }
            }
            pos++;
        }
    }

    /**
     * In right-to-left layout, positions rise toward the left, so this walks upward from
     * firstItemPosition + 1. With no children it starts at position 0 at the right padding edge
     * and sets shouldStopFling.
     */
    public void fillListLeftRTL() {
        // set initial values
        int paddingLeft = listView.getPaddingLeft();
        int listCount = listView.adapter.getCount();
        int pos;
        View child = listView.getChildAt(0);

        int rightEdge;
        if (child != null) {
            pos = listView.firstItemPosition + 1;
            rightEdge = child.getLeft() - listView.itemSpacing;
        } else {
            pos = 0;
            rightEdge = listView.getWidth() - listView.getPaddingRight();
            listView.shouldStopFling = true;

        }
        while (rightEdge > paddingLeft && pos < listCount) {
            if (shouldLayoutChild(pos)) {
                // layout child
                child = listView.obtainView(pos, pos - listView.selectedPosition, false);
                if (listView.unselectedItemsDimEnabled) {
                    listView.dimChildIfNeeded(pos, child);
                }
                listView.layoutChild(child, rightEdge, false);

                rightEdge = child.getLeft() - listView.itemSpacing;
                // Follows the leftmost child just placed.
                listView.firstItemPosition = pos;
            }
            pos++;
        }
    }

    /**
     * In right-to-left layout, positions fall toward the right, so this walks downward until the
     * right padding or position 0.
     */
    public void fillListRightRTL() {
        // set initial values
        int paddingRight = listView.getWidth() - listView.getPaddingRight();
        int listCount = listView.getChildCount();
        int pos;
        int leftEdge;
        View child = listView.getChildAt(listCount - 1);

        if (child != null) {
            // listCount here is the child count. With firstItemPosition 10 and 3 children, the
            // last child is 8 and the next one is 7.
            pos = listView.firstItemPosition - listCount;
            leftEdge = child.getRight() + listView.itemSpacing;
        } else {
            // With no children it starts from the last adapter item at the left padding, which is
            // the leftmost item in right-to-left layout.
            pos = listView.adapter.getCount() - 1;
            if (shouldLayoutChild(pos)) {
                listView.firstItemPosition = pos;
            }
            leftEdge = listView.getPaddingLeft();
            listView.shouldStopFling = true;
        }

        while (leftEdge < paddingRight && pos >= 0) {
            // make sure we only append views we are supposed to
            if (!shouldLayoutChild(pos)) {
                // A skipped position takes no space.
                pos--;
                continue;
            }

            // layout child
            child = listView.obtainView(pos, pos - listView.selectedPosition, true);
            if (listView.unselectedItemsDimEnabled) {
                listView.dimChildIfNeeded(pos, child);
            }
            listView.layoutChild(child, leftEdge, true);

            leftEdge = child.getRight() + listView.itemSpacing;
            pos--;
        }
    }

    /**
     * Continues left of the current leftmost child. With no children, position 0 is laid out with
     * its right edge at the right padding, and shouldStopFling is set.
     */
    @Override
    public void fillListLeft() {
        if (listView.layoutRightToLeft) {
            fillListLeftRTL();
        } else {
            int pos;
            View child = listView.getChildAt(0);
            int rightEdge;

            if (child != null) {
                pos = listView.firstItemPosition - 1;
                rightEdge = child.getLeft() - listView.itemSpacing;
            } else {
                pos = 0;
                rightEdge = listView.getWidth() - listView.getPaddingRight();
                listView.shouldStopFling = true;

            }
            fillListLeftLTR(rightEdge, pos);
        }
    }

    @Override
    public void fillListLeft(View referenceView, int currentPosition, int offset) {
        if (listView.layoutRightToLeft) {
            int rightEdge = referenceView.getLeft() - listView.itemSpacing;

            fillListLeftRTL();
        } else {
            // The item before currentPosition goes directly left of referenceView, one itemSpacing
            // away.
            fillListLeftLTR(referenceView.getLeft() - listView.itemSpacing, currentPosition - 1);
        }
    }

    @Override
    public void fillListRight() {
        if (listView.layoutRightToLeft) {
            fillListRightRTL();
        } else {
            View child = listView.getChildAt(listView.getChildCount() - 1);
            int pos = 0;
            int leftEdge = 0;
            // The next item after the last child is firstItemPosition + childCount. With no
            // children the fill starts from the last adapter item at the left padding.
            if (child != null) {
                pos = listView.firstItemPosition + listView.getChildCount();
                leftEdge = child.getRight() + listView.itemSpacing;
            } else {
                pos = listView.adapter.getCount() - 1;
                if (shouldLayoutChild(pos)) {
                    listView.firstItemPosition = pos;
                }
                leftEdge = listView.getPaddingLeft();
                listView.shouldStopFling = true;
            }
            fillListRightLTR(leftEdge, pos);
        }
    }

    @Override
    public void fillListRight(View referenceView, int currentPosition, int offset) {
        if (listView.layoutRightToLeft) {
            int rightEdge = referenceView.getRight() + listView.itemSpacing;
            fillListRightRTL();
        } else {
            // currentPosition + offset is the first position placed right of referenceView.
            fillListRightLTR(referenceView.getRight() + listView.itemSpacing, currentPosition + offset);
        }
    }
}
