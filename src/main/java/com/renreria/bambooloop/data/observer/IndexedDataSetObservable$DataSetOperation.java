package com.renreria.bambooloop.data.observer;

public enum IndexedDataSetObservable$DataSetOperation {
    ADD,
    REMOVE,
    UPDATE,
    /**
     * CHANGE is delivered as a plain change notification, without a position.
     */
    CHANGE,
    INVALIDATE;
}
