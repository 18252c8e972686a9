/*
 * Cursor that forwards every call unchanged to a wrapped Cursor, which can be swapped at any time
 * so holders of this object keep one reference while the underlying implementation changes.
 */
package com.renreria.bambooloop.data.cursor;

public class CursorDelegate<T> implements Cursor<T>{
    /**
     * The only state; each method reads it at call time, so a swap takes effect on the next call.
     */
    private Cursor<T> impl;
    public CursorDelegate(Cursor<T> delegateImplementation){
        setImplementation(delegateImplementation);
    }
    public Cursor<T> getImplementation() {
        return impl;
    }
    /**
     * No null check: a null implementation makes every later forwarded call throw
     * NullPointerException.
     */
    public void setImplementation(Cursor<T> implementation) {
        this.impl = implementation;
    }
    @Override
    public T getCurrent() {
        return impl.getCurrent();
    }
    @Override
    public T getNext() {
        return impl.getNext();
    }
    @Override
    public T getPrevious() {
        return impl.getPrevious();
    }
    @Override
    public int getCurrentIndex() {
        return impl.getCurrentIndex();
    }
    @Override
    public int getNextCount() {
        return impl.getNextCount();
    }
    @Override
    public int getPreviousCount() {
        return impl.getPreviousCount();
    }
    @Override
    public void moveToNext() {
        impl.moveToNext();
    }
    @Override
    public void moveToPrevious() {
        impl.moveToPrevious();
    }
    @Override
    public boolean isEmpty() {
        return impl.isEmpty();
    }
    @Override
    public T getItem(int offset) {
        return impl.getItem(offset);
    }
}
