package com.renreria.bambooloop.views.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.widget.BaseAdapter;

import com.renreria.bambooloop.data.collections.ObservableList;
import com.renreria.bambooloop.data.cursor.CollectionItemChangeListener;
import com.renreria.bambooloop.data.observer.IndexedDataSetObservable;
import com.renreria.bambooloop.data.observer.IndexedDataSetObservable.DataSetOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.renreria.bambooloop.data.observer.IndexedDataSetObservable.DataSetOperation.ADD;
import static com.renreria.bambooloop.data.observer.IndexedDataSetObservable.DataSetOperation.CHANGE;
import static com.renreria.bambooloop.data.observer.IndexedDataSetObservable.DataSetOperation.INVALIDATE;
import static com.renreria.bambooloop.data.observer.IndexedDataSetObservable.DataSetOperation.REMOVE;
import static com.renreria.bambooloop.data.observer.IndexedDataSetObservable.DataSetOperation.UPDATE;

/**
 * Adapter over a List with three notification modes. If the list is an ObservableList, its
 * per-item add, remove and update events are forwarded to observers with their positions.
 */
public abstract class ListAdapter<T> extends BaseAdapter {

    private static final boolean DEBUG = false;


    private final IndexedDataSetObservable dataSetObservable = new IndexedDataSetObservable();
    private NotificationMode notificationMode;
    private CollectionItemChangeListener<T> onListItemRemoveListener;
    private CollectionItemChangeListener<T> onListItemAddListener;
    private CollectionItemChangeListener<T> onListItemUpdateListener;
    private ArrayList<DataSetEvent<T>> pendingEvents;
    private List<T> originalList;


    /**
     * Held only by sort() and clear(); other reads of objects take no lock.
     */
    private final Object objectsLock = new Object();
    private List<T> objects;
    private Context context;


    /**
     * The list is used as given, not copied, so outside changes to it show in the adapter.
     */
    public ListAdapter(Context context, List<T> objects) {
        this.context = context;
        setObjects(objects);
        notificationMode = NotificationMode.NOTIFY_ON_CHANGE;
    }

    public Context getContext() {
        return context;
    }

    /**
     * See android.widget.ArrayAdapter.setNotifyOnChange(boolean)
     * Set the notification mode for {@link #notifyDataSetChanged()}. The default mode, {@link NotificationMode#NOTIFY_ON_CHANGE},
     * behaves the same as {@link android.widget.ArrayAdapter}
     *
     * @param mode The new notification mode.
     */
    public void setNotificationMode(NotificationMode mode) {
        // Leaving SUSPENDED for NOTIFY_ON_CHANGE replays the queue in order, then drops it.
        // Entering SUSPENDED from another mode starts with an empty queue, while staying in
        // SUSPENDED keeps it. Going from SUSPENDED to DISABLED discards the queue.
        switch (mode) {
            case NOTIFY_ON_CHANGE:
                if (notificationMode == NotificationMode.SUSPENDED && pendingEvents != null) {
                    // Must be set before the replay. Otherwise each replayed notification would be
                    // queued again into the list being iterated.
                    notificationMode = mode;
                    propagatePendingChanges();
                }
                pendingEvents = null;
                break;

            case SUSPENDED:
                if (notificationMode == NotificationMode.SUSPENDED) break;
                pendingEvents = null;
                break;

            case DISABLED:
                if (notificationMode == NotificationMode.SUSPENDED) pendingEvents = null;
                break;
        }
        notificationMode = mode;
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the array. Writes go through to the array,
     * and size-changing calls such as clear() are unsupported.
     */
    public ListAdapter(Context context, T[] objects) {
        this(context, Arrays.asList(objects));
    }


    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    private void addPendingEvent(int position, DataSetOperation operation, T item) {
        // The queue is created on first use, so null means nothing is pending.
        if (pendingEvents == null) pendingEvents = new ArrayList<DataSetEvent<T>>();
        DataSetEvent<T> event = new DataSetEvent<T>();
        event.position = position;
        event.item = item;
        event.operation = operation;
        pendingEvents.add(event);
    }

    /**
     * Notifies the attached View that the underlying data has been changed
     * and it should refresh itself.
     * <p/>
     * Observers are notified immediately only when {@link #setNotificationMode} is
     * set to {@link NotificationMode#NOTIFY_ON_CHANGE}; while suspended the event is queued.
     */
    @Override
    public void notifyDataSetChanged() {
        // In DISABLED the notification is dropped and never replayed.
        switch (notificationMode) {
            case NOTIFY_ON_CHANGE:
                dataSetObservable.notifyChanged();
                break;
            case SUSPENDED:
                // Integer.MIN_VALUE marks an event with no position.
                addPendingEvent(Integer.MIN_VALUE, CHANGE, null);
                break;
        }
    }

    /**
     * Positional variant used by the list listeners. It follows the same mode rules, and the item
     * is kept only so a queued event can be replayed.
     */
    final void notifyDataSetChanged(int position, DataSetOperation operation, T item) {
        switch (notificationMode) {
            case NOTIFY_ON_CHANGE:
                dataSetObservable.notifyChanged(position, operation);
                break;
            case SUSPENDED:
                addPendingEvent(position, operation, item);
                break;
        }
    }

    private void propagatePendingChanges() {
        for (DataSetEvent<T> event : pendingEvents) {
            if (event.operation == INVALIDATE) notifyDataSetInvalidated();
            else if (event.operation == CHANGE) {
                if (originalList != null) setObjects(originalList);
                notifyDataSetChanged();
            }
            else notifyDataSetChanged(event.position, event.operation, event.item);
        }
    }

    /**
     * Notifies the attached View that the underlying data is no longer valid
     * and it should be refreshed.
     * <p/>
     * Observers are notified immediately only when {@link #setNotificationMode} is
     * set to {@link NotificationMode#NOTIFY_ON_CHANGE}; while suspended the event is queued.
     */
    @Override
    public void notifyDataSetInvalidated() {
        switch (notificationMode) {
            case NOTIFY_ON_CHANGE:
                dataSetObservable.notifyInvalidated();
                break;
            case SUSPENDED:
                addPendingEvent(Integer.MIN_VALUE, INVALIDATE, null);
                break;
        }
    }

    /**
     * Sorts the content of this adapter using the specified comparator.
     *
     * @param comparator The comparator used to sort the objects contained
     *                   in this adapter.
     */
    public void sort(Comparator<T> comparator) {
        synchronized (objectsLock) {
            Collections.sort(objects, comparator);
        }
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public T getItem(int position) {
        return objects.get(position);
    }

    /**
     * Returns the position of the specified item in the array.
     *
     * @param item The item to retrieve the position of.
     * @return The position of the specified item.
     */
    public int getPosition(T item) {
        return objects.indexOf(item);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when items are inserted or removed.
        return position;
    }

    /**
     * Removes all elements. The internal referenced object will be cleared too
     */
    public void clear() {
        synchronized (objectsLock) {
            objects.clear();
        }
        // Notifies outside the lock, so observers calling back into the adapter cannot block on
        // it.
        notifyDataSetChanged();
    }

    /**
     * The same three listener instances are created once and attached to every ObservableList
     * passed in.
     */
    private void setObjects(List<T> objects) {
        this.objects = objects;
        if (objects != null && objects instanceof ObservableList) {
            ObservableList<T> obsList = (ObservableList) objects;
            if (onListItemRemoveListener == null)
                onListItemRemoveListener = new DataSetCollectionItemChangeListener(this, REMOVE);
            if (onListItemAddListener == null)
                onListItemAddListener = new DataSetCollectionItemChangeListener(this, ADD);
            if (onListItemUpdateListener == null)
                onListItemUpdateListener = new DataSetCollectionItemChangeListener(this, UPDATE);
            obsList.addOnItemAddListener(onListItemAddListener);
            obsList.addOnItemRemoveListener(onListItemRemoveListener);
            obsList.addOnItemUpdateListener(onListItemUpdateListener);
        }
    }

    /**
     * The notification mode. See {@link ListAdapter#setNotificationMode(NotificationMode)}
     */
    public enum NotificationMode {
        /**
         * The events are delivered immediately when the data changes. This is the default mode
         */
        NOTIFY_ON_CHANGE,
        /**
         * No events are delivered at all
         */
        DISABLED,
        /**
         * Events are queued and are delivered when {@link NotificationMode#NOTIFY_ON_CHANGE} is set
         */
        SUSPENDED
    }

    static class DataSetEvent<I> {
        /**
         * Integer.MIN_VALUE is the default position, meaning none.
         */
        int position = Integer.MIN_VALUE;
        DataSetOperation operation = null;
        I item = null;
    }

    /**
     * The CollectionItemChangeListener implementation that can be attached to a ListAdapter
     */
    class DataSetCollectionItemChangeListener implements CollectionItemChangeListener {
        final ListAdapter<T> adapter;
        private DataSetOperation operation;

        public DataSetCollectionItemChangeListener(ListAdapter<T> adapter, DataSetOperation operation) {
            this.adapter = adapter;
            this.operation = operation;
        }

        @Override
        public void onCollectionItemChanged(int position, Object item) {
            // Forwards with the fixed operation this listener was built for. The item cast is
            // unchecked.
            adapter.notifyDataSetChanged(position, operation, (T) item);
        }
    }
}
