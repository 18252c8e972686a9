package com.renreria.bambooloop.views;

import android.view.View;

import com.renreria.bambooloop.data.observer.IndexedDataSetObservable$DataSetOperation;

/**
 * Strategy used while an item is added or removed: the item at animatedViewPosition gets no child
 * of its own, so positions after it are off by one from child indices.
 */
class HorizontalListView$AnimatingLayoutStrategy extends HorizontalListView$PlainLayoutStrategy
{

    public View getChildForPosition(int i)
    {
        i = getChildIndexForPosition(i);
        if(i != -1)
            return listView.getChildAt(i);
        else
            return null;
    }

    public int getChildIndexForPosition(int i)
    {
        // Example, left to right: with animatedViewPosition 5 and firstItemPosition 2, position 7
        // becomes 6 and then child index 4.
        if(i != -1)
        {
            // Skip the slot reserved for the animated item
            if(!listView.layoutRightToLeft || i >= animatedViewPosition)
            {
                if(!listView.layoutRightToLeft && i > animatedViewPosition)
                    i--;
            } else
            {
                i++;
            }
            if(listView.layoutRightToLeft)
                i = listView.firstItemPosition - i;
            else
                i -= listView.firstItemPosition;
            // A position outside the attached children maps to -1.
            if(i < 0 || i >= listView.getChildCount())
                i = -1;
        } else
        {
            i = -1;
        }
        return i;
    }

    public int getItemPositionForChildIndex(int i)
    {
        i = super.getItemPositionForChildIndex(i);
        if(i != -1)
        {
            // The inverse mapping: positions at or past the animated slot move up by one.
            if(i >= animatedViewPosition)
                i++;
        } else
        {
            i = -1;
        }
        return i;
    }

    public void doLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // A nested layout call returns at once, and finally clears only the flag this call set.
        boolean blockLayoutRequests = listView.blockLayoutRequests;
        if(blockLayoutRequests)
            return;
        listView.blockLayoutRequests = true;
        try
        {
            if(listView.adapter == null)
                return;
            View selectedView = listView.getSelectedView();
            listView.recycleAllViews();
            listView.removeAllViewsInLayout();
            switch(operation)
            {
            case ADD:
                // Right to left, the item before the slot is the one centred.
                listView.nextSelectedPosition = listView.layoutRightToLeft ? animatedViewPosition - 1 : animatedViewPosition;
                listView.firstItemPosition = listView.nextSelectedPosition;
                if(listView.adapter.getCount() != 0)
                {
                    View view = listView.obtainView(listView.nextSelectedPosition, 0, true);
                    // Centres the child in the padded width: width 1000, no padding and a 200 px
                    // child give left 400.
                    int childLeft = (listView.getMeasuredWidth() - listView.getPaddingLeft() - listView.getPaddingRight()) / 2 - view.getMeasuredWidth() / 2;
                    listView.layoutChild(view, childLeft, true);
                    fillListRight();
                    fillListLeft();
                    listView.clearScrapHeap();
                    listView.setSelectedPositionInt(listView.nextSelectedPosition, selectedView);
                }
                // The default strategy is restored only after this layout has finished.
                listView.post(new HorizontalListView$AnimatingLayoutStrategy$1(this));
                break;

            default:
                break;
            }
        }
        finally
        {
            if(!blockLayoutRequests)
                listView.blockLayoutRequests = false;
        }
    }

    public boolean shouldLayoutChild(int i)
    {
        // The animated slot is never laid out as a regular child.
        return i != animatedViewPosition;
    }

    final HorizontalListView listView;
    int animatedViewPosition;
    private IndexedDataSetObservable$DataSetOperation operation;

    HorizontalListView$AnimatingLayoutStrategy(HorizontalListView horizontallistview, int i, IndexedDataSetObservable$DataSetOperation datasetoperation)
    {
        super(horizontallistview);
        animatedViewPosition = -1;
        listView = horizontallistview;
        animatedViewPosition = i;
        operation = datasetoperation;
    }
}
