package com.renreria.bambooloop.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row per analytics event name, keyed by the name, holding how many times it was logged.
 */
@DatabaseTable(tableName = "event_indexes")
public class FlurryEventIndex {

    @DatabaseField(id = true)
    private String event;
    @DatabaseField
    private long eventIndex;

    /**
     * ORMLite uses this no-argument constructor to build rows it reads.
     */
    public FlurryEventIndex() {
    }

    public FlurryEventIndex(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    public long getIndex() {
        return eventIndex;
    }

    public void setIndex(long index) {
        this.eventIndex = index;
    }
}
