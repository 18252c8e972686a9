package com.renreria.bambooloop.data.observer;

import android.database.DataSetObserver;

/**
 * Implementer of this class can have callback methods about what their observed
 * data set has changed. If the data set is changed use notifyChanged
 * that will notify all observer;
 */
public abstract class IndexedDataSetObserver extends DataSetObserver
{
    public IndexedDataSetObserver()
    {

    }

    /**
     * Does nothing by default. Subclasses override it to react to a single position; it is not
     * called for CHANGE.
     */
    public void onChanged(int index, IndexedDataSetObservable.DataSetOperation dataSetOperation)
    {

    }
}
