package com.renreria.bambooloop.views;

import android.view.View;
import android.widget.ListView;

/**
 * Scrolls toward targetPosition. If the target is already attached it is centered; otherwise the
 * list scrolls by a distance estimated from item widths.
 */
class HorizontalListView$ScrollToPositionRunnable implements Runnable {

    final HorizontalListView listView;
    private final int defaultDuration;

    private int targetPosition;
    private HorizontalListView$ScrollEndListener scrollEndListener;

    HorizontalListView$ScrollToPositionRunnable(HorizontalListView horizontalListView, int defaultDuration, int targetPosition, HorizontalListView$ScrollEndListener listener) {
        this.listView = horizontalListView;
        this.defaultDuration = defaultDuration;
        this.targetPosition = targetPosition;
        this.scrollEndListener = listener;
    }

    @Override
    public void run() {
        listView.setNextSelectedPositionInt(targetPosition);
        int scrollFrom;
        int positionFrom;
        int lastItemPosition = listView.getItemPositionForChildIndex(listView.getChildCount() - 1);
        // The target lies past the leftmost child: above firstItemPosition in right-to-left
        // layout, below it left to right.
        if ((listView.layoutRightToLeft && targetPosition > listView.firstItemPosition) || (!listView.layoutRightToLeft && targetPosition < listView.firstItemPosition)) {
            listView.scrollMode = 1;
            positionFrom = listView.firstItemPosition;
        } else if ((listView.layoutRightToLeft && targetPosition < lastItemPosition) || (!listView.layoutRightToLeft && targetPosition > lastItemPosition)) {
            listView.scrollMode = -1;
            positionFrom = lastItemPosition;
        } else {
            // The target is already attached, so it only needs centering.
            listView.flingRunnable.centerView(targetPosition, scrollEndListener);
            return;
        }
        // With a selection, the distance is counted from the selected item with no extra offset.
        // Without one, it adds the edge child's offset from the view center.
        if (listView.selectedPosition != ListView.INVALID_POSITION) {
            positionFrom = listView.selectedPosition;
            scrollFrom = 0;
        } else {
            View viewFrom = listView.getChildForPosition(positionFrom);
            scrollFrom = viewFrom.getLeft() + viewFrom.getWidth() / 2 - listView.getWidth() / 2;
        }

        // Assumes every item is measuringView wide. From position 2 to 7 with width 100 and
        // spacing 10, this is 550 plus scrollFrom.
        int distance = scrollFrom + (targetPosition - positionFrom) * (listView.measuringView.getMeasuredWidth() + listView.itemSpacing);
        listView.flingRunnable.startScroll(distance, defaultDuration, scrollEndListener);
    }
}
