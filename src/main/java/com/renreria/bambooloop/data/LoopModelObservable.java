package com.renreria.bambooloop.data;

import android.database.Observable;

/** Notifies for data changes in the LoopDataModel. */
public class LoopModelObservable extends Observable<LoopModelObserver> { 
	/** Notifies all registered observers that the model data has been updated. */
	public void notifyObservers() {
		// Observers must not register or unregister inside onModelChanged, because that changes
		// the list while the loop runs.
		synchronized(mObservers) { for (LoopModelObserver observer : mObservers) observer.onModelChanged(this); } }
}
