package com.renreria.bambooloop.views;

class HorizontalListView$1$1
    implements HorizontalListView$ScrollEndListener
{

    HorizontalListView$1$1(HorizontalListView$1 dataSetObserver)
    {
        // Keeps the data-set observer so the scroll-end callback can reach the list view.
        super();
        observer = dataSetObserver;
    }

    /**
     * Runs when the scroll to the newly added item ends, and rebuilds the child views.
     */
    public void onScrollEnd(int i)
    {
        observer.this$0.invalidateViews();
    }

    final HorizontalListView$1 observer;
}
