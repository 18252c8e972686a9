/*
 * Records a ListCursor's add and current-item-remove events while accumulating, and replays them
 * later through the cursor's own dispatch methods. accumulate takes over the cursor's two
 * callbacks and starts empty caches. release sets those callbacks back to null. Replay then runs
 * newest-first one event at a time, or all events oldest-first, and dispose drops everything.
 */
package com.renreria.bambooloop.data.cursor;

import android.util.Pair;

import com.renreria.bambooloop.dispatch.EventAccumulator;

import java.util.ArrayList;

public class ListCursorEventAccumulator<T> implements EventAccumulator<ListCursor<T>> {
    private static final int OPERATION_ADD=2;
    private static final int OPERATION_REMOVE=4;

    /**
     * Parallel lists: the (operation, index) pair and the item at the same position describe one
     * event.
     */
    private ArrayList<Pair<Integer, Integer>> cachedEvents;
    private ArrayList<T> cachedItems;
    private ListCursor<T> observable;

    private CollectionItemChangeListener<T> itemAddListener = new CollectionItemChangeListener<T>(){
        @Override
        public void onCollectionItemChanged(int index, T item) {
            // No item is stored for adds, as replay reads it from the list at that index.
            addEvent(OPERATION_ADD, index, null);
        }
    };

    private CollectionItemChangeListener<T> itemRemoveListener = new CollectionItemChangeListener<T>(){
        @Override
        public void onCollectionItemChanged(int index, T item) {
            addEvent(OPERATION_REMOVE, index, item);
        }
    };

    @Override
    public void dispose(){
        observable=null;
        if(cachedEvents!=null){
            cachedEvents.clear();
            cachedEvents=null;
        }
        cachedItems=null;
    }

    @Override
    public void accumulate(ListCursor<T> observable) {
        this.observable=observable;
        this.cachedEvents = new ArrayList<Pair<Integer, Integer>>();
        this.cachedItems = new ArrayList<T>();
        // These setters replace whatever callbacks the cursor had, and release later sets them to
        // null rather than restoring them.
        observable.setOnCurrentItemRemovedListener(itemRemoveListener);
        observable.setOnItemAddedListener(itemAddListener);
    }

    final void addEvent(int operation, int index, T item){
        cachedEvents.add(new Pair<Integer, Integer>(operation, index));
        cachedItems.add(item);
    }

    //clear listeners
    @Override
    public void release(){
        // Release before replaying: while these listeners are installed, each replayed event is
        // recorded again, so redispatchAllEvents would keep finding new entries.
        if(observable!=null){
            observable.setOnCurrentItemRemovedListener(null);
            observable.setOnItemAddedListener(null);
        }
    }

    /**
     * Redispatches the last cached event.
     * @return True if an operation was performed.
     */
    @Override
    public boolean redispatchLastEvent(){
        if(hasAny()){
            // Newest first: both lists drop their last entry together, keeping them aligned.
            redispatchEvent(cachedEvents.remove(cachedEvents.size()-1), cachedItems.remove(cachedItems.size()-1));
            return true;
        } else {
            return false;
        }
    }
    public boolean redispatchAllEvents(){
        if(hasAny()){
            while(hasAny()){
                // Oldest first, so replay follows the original order.
                redispatchEvent(cachedEvents.remove(0), cachedItems.remove(0));
            }
            return true;
        } else {
            return false;
        }
    }
    private void redispatchEvent(Pair<Integer, Integer> cachedEvent, T cachedItem){
        redispatchEvent(cachedEvent.first, cachedEvent.second, cachedItem);
    }
    private void redispatchEvent(int operation, int index, T cachedItem){
        // For adds the item is read at replay time, so it is whatever the list then holds at that
        // index; a removal replays the item recorded when it was removed.
        // Unknown operation codes are ignored.
        T newItem=operation==OPERATION_REMOVE ? cachedItem : observable.getItemAt(index);

        switch(operation){
            case OPERATION_ADD:
                observable.dispatchItemAdd(index, newItem);
                break;

            case OPERATION_REMOVE:
                observable.dispatchItemRemove(index, newItem);
                break;
        }
    }
    @Override
    public boolean hasAny(){
        // False before accumulate and after dispose, when the cache is null.
        return cachedEvents!=null && cachedEvents.size()>0;
    }
    @Override
    public ListCursor<T> getObservable() {
        return observable;
    }
 }
