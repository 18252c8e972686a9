/*
 * Cursor over a List that can also edit it and reports changes. When the list is an
 * ObservableListCollection, the cursor subscribes to its add and remove events and forwards them
 * to one add callback and one current-item-remove callback. Its own addItem and removeCurrentItem
 * set blockCollectionBinding around the list call, so forwarding is skipped and the event is
 * dispatched once, directly. setCurrentIndex notifies any number of selection listeners.
 */
package com.renreria.bambooloop.data.cursor;

import com.renreria.bambooloop.data.collections.ObservableListCollection;

import java.util.ArrayList;
import java.util.List;

public class ListCursor<T> extends AbstractCursor<T> implements EditableCursor<T>{

    /**
     * Internal variable: this prevents various operations
     * in the list from invoking the callbacks.
     */
    boolean blockCollectionBinding=false;
    private List<T> collection;
    private ArrayList<CollectionItemChangeListener<T>> selectionChangeListeners;
    private CollectionItemChangeListener<T> removeListener;
    private CollectionItemChangeListener<T> addListener;
    private CollectionItemChangeListener<T> onCollectionItemAdd = new CollectionItemChangeListener<T>() {
        @Override
        public void onCollectionItemChanged(int index, T item) {
            if(!blockCollectionBinding) {
                dispatchItemAdd(index, item);
            }
        }
    };
    /**
     * Only removals at the current index are forwarded; removals elsewhere are ignored and
     * currentIndex is left as is.
     */
    private CollectionItemChangeListener<T> onCollectionItemRemoved = new CollectionItemChangeListener<T>() {
        @Override
        public void onCollectionItemChanged(int index, T item) {
            if(!blockCollectionBinding && index==currentIndex) {
                dispatchItemRemove(index, item);
            }
        }
    };

    public ListCursor(List<T> collection){
        // -1 means no item is selected: getPreviousCount is then -1 and getNextCount equals the
        // list size.
        this(collection, -1);
    }

    public ListCursor(List<T> collection, int index){
        setCollection(collection);
        // Assigned directly, so no selection change is dispatched at construction.
        currentIndex=index;
    }

    private void setCollection(List<T> collection) {
        this.collection = collection;
        //allow this to bind to new/remove events
        if(collection instanceof ObservableListCollection){
            ((ObservableListCollection<T>) collection).addOnItemAddListener(onCollectionItemAdd);
            ((ObservableListCollection<T>) collection).addOnItemRemoveListener(onCollectionItemRemoved);
        }
    }

    int currentIndex;
    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }
    @Override
    public int getNextCount() {
        // Items after current: a list of 5 with current 2 gives 5 - 2 - 1 = 2.
        return collection.size()-getCurrentIndex()-1;
    }
    @Override
    public int getPreviousCount() {
        return currentIndex;
    }
    @Override
    protected T getItemAt(int index){
        return collection.get(index);
    }
    @Override
    public void setCurrentIndex(int inval) {
        // Selection listeners fire only on an actual change; getCurrent then reads the new index,
        // which must be a valid list index.
        if(currentIndex!=inval){
            currentIndex=inval;
            dispatchSelectionChange(inval, getCurrent());
        }
    }
    @Override
    public void setOnCurrentItemRemovedListener(CollectionItemChangeListener<T> listener) {
        removeListener=listener;
    }
    @Override
    public T removeCurrentItem() {
        // Blocked so the list's own remove event does not also reach removeListener through
        // onCollectionItemRemoved.
        blockCollectionBinding=true;
        T oldCurrent = collection.remove(currentIndex);
        blockCollectionBinding=false;
        // Keep the removed position for the callback before stepping back; from 3 the selection
        // becomes 2, while 0 stays 0 and so points at the item that followed. No selection event
        // fires for this change.
        int currentIndex = this.currentIndex;
        if(this.currentIndex>0){
            this.currentIndex--;
        }
        dispatchItemRemove(currentIndex, oldCurrent);
        return oldCurrent;
    }
    @Override
    public boolean isEmpty() {
        return collection==null || collection.size()==0;
    }
    @Override
    public void setOnItemAddedListener(CollectionItemChangeListener<T> listener) {
        addListener=listener;
    }
    public void addItem(T item, int index){
        // Same blocking as removeCurrentItem, here against a duplicate add event; the selection
        // index is not adjusted for the insertion.
        blockCollectionBinding=true;
        collection.add(index, item);
        blockCollectionBinding=false;
        dispatchItemAdd(index, item);
    }
    void dispatchItemAdd(int index, T newItem){
        if(addListener!=null) {
            addListener.onCollectionItemChanged(index, newItem);
        }
    }
    void dispatchItemRemove(int index, T oldValue) {
        if (removeListener != null) {
            removeListener.onCollectionItemChanged(index, oldValue);
        }
    }

    void dispatchSelectionChange(int newIndex, T newItem){
        if(selectionChangeListeners!=null){
            for(CollectionItemChangeListener<T> listener : selectionChangeListeners){
                listener.onCollectionItemChanged(newIndex, newItem);
            }
        }
    }

    public void addOnSelectionChangeListener(CollectionItemChangeListener<T> listener){
        if(selectionChangeListeners==null){
            selectionChangeListeners = new ArrayList<CollectionItemChangeListener<T>>();
        }
        selectionChangeListeners.add(listener);
    }
    public void removeOnSelectionChangeListener(CollectionItemChangeListener<T> listener){
        if(selectionChangeListeners!=null) {
            selectionChangeListeners.remove(listener);
        }
    }

    /**
     * Clear (detach) all listeners.
     */
    @Override
    public void removeAllListeners() {
        if(selectionChangeListeners!=null){
            selectionChangeListeners.clear();
        }
        removeListener=null;
        addListener=null;
    }

    /**
     * Select the last item in the list.
     */
    public void selectLast(){
        // On an empty list this selects -1.
        setCurrentIndex(collection.size()-1);
    }

    /**
     * Distance from the selection: an item at 5 with current 2 gives 3; an absent item gives -1
     * minus the current index.
     */
    public int getOffsetIndex(T item){
        return collection.indexOf(item)- getCurrentIndex();
    }
}
