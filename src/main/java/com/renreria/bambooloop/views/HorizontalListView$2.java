package com.renreria.bambooloop.views;

import android.view.View;
import android.view.ViewGroup;

import com.renreria.bambooloop.animation.LayoutAnimator;
import com.renreria.bambooloop.animation.TransitionListener;

class HorizontalListView$2
    implements TransitionListener
{

    /**
     * Input was turned off when the transition started and is turned back on here. Type 2 rebuilds
     * the views; type 3 also stops keeping hidden views and passes the view on first.
     */
    public void onAnimationEnd(LayoutAnimator layoutanimator, ViewGroup viewgroup, View view, int i)
    {
        this$0.setEnabled(true);
        switch(i)
        {
        default:
            return;

        case 2: // '\002'
            this$0.invalidateViews();
            return;

        case 3: // '\003'
            this$0.keepNonVisibleViews = false;
            HorizontalListView.access$1301(this$0, view);
            this$0.invalidateViews();
            return;
        }
    }

    public void onAnimationStart(LayoutAnimator layoutanimator, ViewGroup viewgroup, View view, int i)
    {
        // The view stays disabled for the whole transition, and onAnimationEnd enables it again.
        this$0.setEnabled(false);
        switch(i)
        {
        default:
            return;

        case 3: // '\003'
            // Type 3 keeps views that leave the screen until the transition ends.
            this$0.keepNonVisibleViews = true;
            return;
        }
    }

    final HorizontalListView this$0;

    HorizontalListView$2(HorizontalListView horizontallistview)
    {
        super();
        this$0 = horizontallistview;
    }
}
