/*
 * Read-only result of a contact sync, made of a server time and a list of contact graph entries.
 */
package com.renreria.bambooloop.data.gson;

import com.renreria.bambooloop.data.Contact;

import java.util.List;

public class SyncContactsResponse {
    private long ServerTime;
    private List<Contact> GraphEntries;

    public long getServerTime() {
        return ServerTime;
    }

    /**
     * Returns the stored list itself, or null if none was set.
     */
    public List<Contact> getGraphEntries() {
        return GraphEntries;
    }
}
