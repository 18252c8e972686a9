/*
 * Callback receiving the position and item involved in a list change.
 */
package com.renreria.bambooloop.data.cursor;

public interface CollectionItemChangeListener <T>{
	public void onCollectionItemChanged(int index, T item);
}
