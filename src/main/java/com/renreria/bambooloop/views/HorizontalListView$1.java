package com.renreria.bambooloop.views;

import com.renreria.bambooloop.data.observer.IndexedDataSetObservable$DataSetOperation;
import com.renreria.bambooloop.data.observer.IndexedDataSetObserver;

class HorizontalListView$1 extends IndexedDataSetObserver
{

    public void onChanged(int i, IndexedDataSetObservable$DataSetOperation datasetoperation)
    {
        // Incoming positions leave out the heading views, so shift them into the list's own
        // position space.
        i += this$0.getHeadingViewsCount();
        if(!this$0.isShown())
        {
            // Not on screen: let the next layout pass run the appearing/disappearing layout
            if(datasetoperation == IndexedDataSetObservable$DataSetOperation.ADD && this$0.animateAppearing || datasetoperation == IndexedDataSetObservable$DataSetOperation.REMOVE && this$0.animateDisappearing)
            {
                this$0.layoutStrategy = new HorizontalListView$AnimatingLayoutStrategy(this$0, i, datasetoperation);
                this$0.requestLayout();
            }
        } else
        if(this$0.getChildIndexForPosition(i) != -1)
        {
            switch(datasetoperation)
            {
            case ADD:
                if(this$0.animateAppearing)
                {
                    this$0.dataChanged = true;
                    // An add at the selection or just after it animates in place; anywhere else
                    // scrolls there first and rebuilds once the scroll ends.
                    if(i == this$0.selectedPosition || this$0.selectedPosition == i - 1)
                    {
                        this$0.playAppearingTransitionAnimation(i);
                        return;
                    }
                    this$0.scrollToPosition(i, new HorizontalListView$1$1(this));
                    return;
                }
                break;

            case REMOVE:
                if(this$0.animateDisappearing)
                {
                    this$0.playDisappearingTransitionAnimation(i);
                    return;
                }
                break;

            default:
                break;
            }
            // Operations that are not animated fall back to a plain relayout.
            onChanged();
        }
    }

    public void onChanged()
    {
        // dataChanged is written under the view's lock.
        synchronized(this$0)
        {
            this$0.dataChanged = true;
        }
        this$0.invalidate();
        this$0.requestLayout();
    }

    public void onInvalidated()
    {
        this$0.resetViews();
        this$0.invalidate();
        this$0.requestLayout();
    }

    final HorizontalListView this$0;

    HorizontalListView$1(HorizontalListView horizontallistview)
    {
        super();
        this$0 = horizontallistview;
    }
}
