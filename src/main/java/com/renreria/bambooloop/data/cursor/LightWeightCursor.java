/*
 * Minimal Cursor that holds only the last item of a sequence plus its length, so it reports
 * position count - 1 with nothing after it and cannot move or fetch neighbours.
 */
package com.renreria.bambooloop.data.cursor;

public class LightWeightCursor<T> implements Cursor<T>{
    private T lastItem;
    private int itemsCount;
    public LightWeightCursor(T lastItem, int countOfItems){
        this.lastItem=lastItem;
        this.itemsCount=countOfItems;
    }
	@Override
	public T getCurrent() {
	    return lastItem;
	}
	@Override
	public T getNext() {
	    throw new UnsupportedOperationException();
	}
	@Override
	public T getPrevious() {
	    throw new UnsupportedOperationException();
	}
	@Override
	public int getCurrentIndex() {
	    return itemsCount-1;
	}
	@Override
	public int getNextCount() {
	    return 0;
	}
	@Override
	public int getPreviousCount() {
	    return itemsCount-1;
	}
	@Override
	public void moveToNext() {
	    throw new UnsupportedOperationException();
	}
	@Override
	public void moveToPrevious() {
	    throw new UnsupportedOperationException();

	}
    @Override
    public boolean isEmpty() {
        // Emptiness depends on the stored item alone, so a null item counts as empty even when the
        // count is positive.
        return getCurrent()==null;
    }
    @Override
    public T getItem(int offset) {
        return offset==0 ? lastItem : null;
    }
}
