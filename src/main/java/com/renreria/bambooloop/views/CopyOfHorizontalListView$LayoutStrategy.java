/*
 * Contract for laying out and filling children from either edge, and for mapping item positions to
 * child indexes and views.
 */
package com.renreria.bambooloop.views;

import android.view.View;

interface CopyOfHorizontalListView$LayoutStrategy
{
     void doLayout();

     boolean isInLayout();

     void fillListLeft();

     void fillListRight();

     boolean shouldLayoutChild(int index);

     int getChildIndexForPosition(int position);

     View getChildForPosition(int position);

     int getItemPositionForChildIndex(int index);
 }
