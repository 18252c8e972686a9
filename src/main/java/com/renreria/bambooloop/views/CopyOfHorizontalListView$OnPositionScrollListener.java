/*
 * Callback pair fired when a position scroll starts and ends.
 */
package com.renreria.bambooloop.views;

public interface CopyOfHorizontalListView$OnPositionScrollListener
{
     void onPositionScrollStart(int position);

     void onPositionScrollEnd(int position);
 }
