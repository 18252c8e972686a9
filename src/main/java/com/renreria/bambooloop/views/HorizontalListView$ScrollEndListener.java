package com.renreria.bambooloop.views;

/**
 * Receives the position that a scroll was aimed at.
 */
interface HorizontalListView$ScrollEndListener {
    void onScrollEnd(int targetPosition);
}
