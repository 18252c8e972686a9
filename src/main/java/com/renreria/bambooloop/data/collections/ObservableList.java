/*
 * Contract for a List that also lets callers register and unregister callbacks for item additions,
 * replacements and removals, each kind kept apart, plus one call that drops every registered
 * callback at once.
 */
package com.renreria.bambooloop.data.collections;

import com.renreria.bambooloop.data.cursor.CollectionItemChangeListener;

import java.util.List;

public interface ObservableList<T> extends List<T> {

    public void addOnItemAddListener(CollectionItemChangeListener<T> listener);
    public void removeOnItemAddListener(CollectionItemChangeListener<T> listener);

    public void addOnItemUpdateListener(CollectionItemChangeListener<T> listener);
    public void removeOnItemUpdateListener(CollectionItemChangeListener<T> listener);

    public void addOnItemRemoveListener(CollectionItemChangeListener<T> listener);
    public void removeOnItemRemoveListener(CollectionItemChangeListener<T> listener);

    public void removeAllListeners();

}
