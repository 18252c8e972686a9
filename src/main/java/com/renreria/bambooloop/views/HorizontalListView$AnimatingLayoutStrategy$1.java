package com.renreria.bambooloop.views;

class HorizontalListView$AnimatingLayoutStrategy$1
    implements Runnable
{

    /**
     * Posted from the animated layout: it restores the default strategy and asks for a normal
     * layout.
     */
    public void run()
    {
        int i = strategy.animatedViewPosition;
        strategy.listView.setDefaultLayoutStrategy();
        strategy.listView.requestLayout();
    }

    final HorizontalListView$AnimatingLayoutStrategy strategy;

    HorizontalListView$AnimatingLayoutStrategy$1(HorizontalListView$AnimatingLayoutStrategy animatinglayoutstrategy)
    {
        super();
        strategy = animatinglayoutstrategy;
    }
}
