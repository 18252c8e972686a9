/*
 * Extends ArrayList so that each single-element add, set and remove first changes the list through
 * the superclass and then tells the matching listeners the affected index and element. There are
 * three listener lists, one per kind of change. Every notification goes through dispatchEvent,
 * which copes with a listener unsubscribing itself mid-dispatch.
 */
package com.renreria.bambooloop.data.collections;

import com.renreria.bambooloop.data.cursor.CollectionItemChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * An ArrayList that notifies listeners only after an add, replace or remove has taken effect. Each listener
 * list stays null until its first registration.
 */
public class ObservableListCollection<E> extends ArrayList<E> implements ObservableList<E> {

	private static final long serialVersionUID = 1L;
	/**
	 * Each of these stays null until its first registration, and dispatchEvent returns early on
	 * null.
	 */
	private ArrayList<CollectionItemChangeListener<E>> addObservers;
    private ArrayList<CollectionItemChangeListener<E>> removeObservers;
    private ArrayList<CollectionItemChangeListener<E>> updateObservers;

	public ObservableListCollection(List<E> list){
    	super(list);
    }
    
    public ObservableListCollection(){
    }
    
    @Override
    public void add(int index, E element){
        super.add(index, element);
        dispatchItemAdd(element, index);
    }
    
    @Override
    public boolean add(E element){
        boolean wasAdded = super.add(element);
        if(wasAdded) {
            // An append lands at the last slot: with three items before the call, the new element
            // is at index 3 = size() - 1.
            dispatchItemAdd(element, size() - 1);
        }
        return wasAdded;
    }

    @Override
    public E remove(int i){
        // The returned element and its former index are reported; by the time listeners run, later
        // items have already shifted down by one.
        E oldValue=super.remove(i);
        dispatchItemRemove(oldValue, i);
        return oldValue;
    }
    
    @Override
    public boolean remove(Object o){
        @SuppressWarnings("unchecked")
		int index=indexOf(o);
        boolean wasRemoved;
        if(wasRemoved = super.remove(o)) {
            dispatchItemRemove((E) o, index);
        }
        return wasRemoved;
    }
    @Override
    public E set(int index, E element){
        E oldValue=super.set(index, element);
        // Update listeners get the new element, not the returned old one.
        dispatchEvent(updateObservers, element, index);
        return oldValue;
    }

    private void dispatchItemAdd(E E, int index){
        dispatchEvent(addObservers, E, index);
    }
    private void dispatchItemRemove(E E, int index){
        ArrayList<CollectionItemChangeListener<E>> listeners = removeObservers;
        dispatchEvent(listeners, E, index);
    }
    private void dispatchEvent(ArrayList<CollectionItemChangeListener<E>> listeners, E E, int index){
        if(listeners==null){
            return;
        }
        //if a listener removes itself while being notified, the index is not advanced so no listener is skipped
        int listenersCount=listeners.size();
        // The size is re-read on each pass, so a listener added during dispatch is also called in
        // the same round.
        for(int retrieveIndex=0; retrieveIndex<listeners.size(); ){
            CollectionItemChangeListener<E> listener = listeners.get(retrieveIndex);
            listener.onCollectionItemChanged(index, E);
            int newListenerCount=listeners.size();
            // Stay at the same slot only when the list shrank and this listener is gone: with [A,
            // B, C], if A unsubscribes itself the next pass reads B at slot 0; if A instead
            // removes C, A is still present and the index advances to B.
            if(listenersCount>newListenerCount && listeners.indexOf(listener)==-1){
                listenersCount=newListenerCount;
            } else {
                retrieveIndex++;
            }
        }
    }
    @Override
    public void addOnItemAddListener(CollectionItemChangeListener<E> listener){
        if(addObservers==null){
            addObservers=new ArrayList<CollectionItemChangeListener<E>> ();
        }
        addObservers.add(listener);
    }
    @Override
    public void addOnItemRemoveListener(CollectionItemChangeListener<E> listener){
        if(removeObservers==null){
            removeObservers=new ArrayList<CollectionItemChangeListener<E>> ();
        }
        removeObservers.add(listener);
    }
    @Override
    public void removeOnItemAddListener(CollectionItemChangeListener<E> listener){
        if(addObservers!=null){
            addObservers.remove(listener);
        }
    }
    @Override
    public void removeOnItemRemoveListener(CollectionItemChangeListener<E> listener){
        if(removeObservers!=null){
            removeObservers.remove(listener);
        }
    }
    @Override
    public void addOnItemUpdateListener(CollectionItemChangeListener<E> listener) {
        if(updateObservers==null){
            updateObservers=new ArrayList<CollectionItemChangeListener<E>> ();
        }
        updateObservers.add(listener);
    }
    @Override
    public void removeOnItemUpdateListener(CollectionItemChangeListener<E> listener) {
        if(updateObservers!=null){
            updateObservers.remove(listener);
        }
    }
    /**
     * Lists are cleared rather than nulled, so later registrations reuse them.
     */
    @Override
    public void removeAllListeners() {
        if(addObservers!=null){
            addObservers.clear();
        }
        if(removeObservers!=null){
            removeObservers.clear();
        }
        if(updateObservers!=null){
            updateObservers.clear();
        }
    }

}
