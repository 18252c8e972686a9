/*
 * Extends Android's DataSetObservable so a change can carry a position and an operation. Observers
 * that are IndexedDataSetObserver receive both, any other observer gets the plain onChanged.
 */
package com.renreria.bambooloop.data.observer;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

public class IndexedDataSetObservable extends DataSetObservable
{
    public enum DataSetOperation {
        ADD,
        REMOVE,
        UPDATE,
        CHANGE,
        INVALIDATE;
    }

    public IndexedDataSetObservable()
    {

    }

    public void notifyChanged(int position, DataSetOperation dataSetOperation)
    {
        // CHANGE goes through the base notifyChanged, so every observer, indexed or not, gets the
        // plain callback with no position.
        if (dataSetOperation == DataSetOperation.CHANGE) {
            super.notifyChanged();
        } else {
            synchronized (mObservers) {
                // Walks the list backwards under the observers lock, as the base class does, so an
                // observer removing itself during its callback does not shift the observers still
                // to be visited.
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    DataSetObserver dataSetObserver = mObservers.get(i);
                    if (dataSetObserver instanceof IndexedDataSetObserver) {
                        IndexedDataSetObserver indexedObsdefaultest = (IndexedDataSetObserver) dataSetObserver;
                        indexedObsdefaultest.onChanged(position, dataSetOperation);
                    } else {
                        dataSetObserver.onChanged();
                    }
                }
            }
        }
    }

    public void unregisterAll()
    {
        super.unregisterAll();
    }

    public void unregisterObserver(DataSetObserver observer)
    {
        super.unregisterObserver(observer);
    }
}
