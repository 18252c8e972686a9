/*
 * Navigation over an ordered sequence: the current item, its neighbours, one-step moves and counts
 * of items on either side.
 */
package com.renreria.bambooloop.data.cursor;

public interface Cursor <T>{
    public T getCurrent();
    public T getNext();
    public T getPrevious();
    public void moveToNext();
    public void moveToPrevious();
    public int getCurrentIndex();
    public int getNextCount();
    public int getPreviousCount();
    public boolean isEmpty();
    public T getItem(int offset);
}
