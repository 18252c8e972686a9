package com.renreria.bambooloop.data.cursor;

/**
 * A cursor that can remove its current item and reports adds, removal of the current item, and
 * selection changes. The add and remove callbacks are single slots, while selection listeners form
 * a list.
 */
public interface EditableCursor<T> extends Cursor<T> {
    /**
     * Sets the callback to invoke when the current item is removed.
     */
    public void setOnCurrentItemRemovedListener(CollectionItemChangeListener<T> listener);

    /**
     * Removes the current item from the underlying list.
     */
    public T removeCurrentItem();

    /**
     * Sets the callback to invoke when an item is added to the underlying list.
     */
    public void setOnItemAddedListener(CollectionItemChangeListener<T> listener);

    /**
     * Adds a listener for selection change events.
     */
    public void addOnSelectionChangeListener(CollectionItemChangeListener<T> listener);

    /**
     * Removes a listener for selection change events; using this method is not necessary if {@link #removeAllListeners()} is used
     * to dispose the class.
     */
    public void removeOnSelectionChangeListener(CollectionItemChangeListener<T> listener);

    /**
     * Detaches and clears all listeners attached to this cursor.
     */
    public void removeAllListeners();
}
