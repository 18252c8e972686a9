package com.renreria.bambooloop.views;

import android.view.View;

/**
 * Lets the list swap its layout and position-to-child mapping, for example to reserve a slot while
 * an item animates.
 */
interface HorizontalListView$LayoutStrategy
{

    public abstract void doLayout(boolean changed, int left, int top, int right, int bottom);

    public abstract void fillListLeft();

    public abstract void fillListLeft(View view, int position, int x);

    public abstract void fillListRight();

    public abstract void fillListRight(View view, int position, int x);

    public abstract View getChildForPosition(int position);

    public abstract int getChildIndexForPosition(int position);

    public abstract int getItemPositionForChildIndex(int childIndex);

    public abstract int getLeftmostItemPosition();

    public abstract int getRightmostItemPisition();

    /**
     * False means the position gets no child in the current layout.
     */
    public abstract boolean shouldLayoutChild(int position);
}
