/*
 * Cursor skeleton that derives item reads and one-step moves from a subclass's index, item lookup
 * and neighbour counts.
 */
package com.renreria.bambooloop.data.cursor;

public abstract class AbstractCursor<T> {
    public T getCurrent(){
        return getItemAt(getCurrentIndex());
    }
    public T getNext(){
        return getItemAt(getCurrentIndex()+1);
    }
    public T getPrevious(){
        return getItemAt(getCurrentIndex()-1);
    }
    public void moveToNext(){
        setCurrentIndex(getCurrentIndex()+1);
    }
    public void moveToPrevious(){
        setCurrentIndex(getCurrentIndex()-1);
    }
    public T getItem(int offset){
        // Offset 0 skips the check; otherwise the offset must fit the count on its side, e.g. with
        // one item after current, getItem(2) returns null, while getNext() does no such check.
        if(offset!=0 && (offset>0 ? getNextCount()<offset : getPreviousCount()<-offset)){
            return null;
        }
        return getItemAt(getCurrentIndex()+offset);
    }
    public abstract void setCurrentIndex(int index);
    protected abstract T getItemAt(int index);
    public abstract int getCurrentIndex();
    public abstract int getNextCount();
    public abstract int getPreviousCount();
}
