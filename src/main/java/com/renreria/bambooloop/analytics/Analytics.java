/*
 * Sends app usage events to Flurry, most of them with the current date and a running count for
 * that event name as parameters. Each counted event goes through nextEventIndex, which bumps a
 * counter in a static map keyed by event name. While a session is open, it also hands the updated
 * entry to the DataStore for saving. initEventIndexes seeds the map from saved entries,
 * startSession sets the DataStore and opens the Flurry session, and endSession clears it and
 * closes the session. All state is static, so every caller shares the same counters.
 */
package com.renreria.bambooloop.analytics;

import android.annotation.SuppressLint;

import com.flurry.android.FlurryAgent;
import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.FlurryEventIndex;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.imageloading.DataStore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Analytics {
    
    static {
        // Runs once when the class loads, before any event method: Flurry logs events, keeps its
        // own log output off, and reports uncaught exceptions.
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.setCaptureUncaughtExceptions(true);
    }

    public static void logCardSent(Message message) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("date", currentDate());
        params.put("index", nextEventIndex("CardSent"));
        Contact c = message.getContact();
        String destination;
        // The destination is the first match in this order: own stack, then a BLID, then a
        // Facebook id, else email; a contact with both a BLID and a Facebook id counts as loop.
        if (c.isMyStack()) {
            destination = "mystack";
        } else if (c.getBLID() != null) {
            destination = "loop";
        } else if (c.getFbId() != null) {
            destination = "facebook";
        } else {
            destination = "email";
        }

        // The FROM_EXISTING flag on the message decides whether the card is reported as
        // fromexisting or new.
        String origin = message.getFlagValue(Message.FLAG_FROM_EXISTING) ? "fromexisting" : "new";
        String hasPhoto = message.getImage() != null ? "Yes" : "No";
        // Strokes count only when the last stroke index is above zero, so an index of 0 reports
        // No.
        String hasStrokes = message.getLastHandwritingStrokeIndx() > 0 ? "Yes" : "No";

        params.put("destination", destination);
        params.put("origin", origin);
        params.put("style", message.getStyleId());
        params.put("photo", hasPhoto);
        params.put("strokes", hasStrokes);
        FlurryAgent.logEvent("CardSent", params);
    }

    public static void logCardReceived(Message message) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("date", currentDate());
        params.put("index", nextEventIndex("CardReceived"));

        String hasPhoto = message.getImage() != null ? "Yes" : "No";
        String hasStrokes = message.getLastHandwritingStrokeIndx() > 0 ? "Yes" : "No";

        params.put("style", message.getStyleId());
        params.put("photo", hasPhoto);
        params.put("strokes", hasStrokes);
        FlurryAgent.logEvent("CardReceived", params);
    }

    public static void logSmileSent(String styleId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("date", currentDate());
        params.put("index", nextEventIndex("SmileSent"));
        params.put("style", styleId);
        FlurryAgent.logEvent("SmileSent", params);
    }

    public static void logInvitationSent(String type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("date", currentDate());
        params.put("index", nextEventIndex("InvitationSent"));
        params.put("type", type);
        FlurryAgent.logEvent("InvitationSent", params);
    }

    public static void logReceivedCardUponLogin() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("date", currentDate());
        params.put("index", nextEventIndex("ReceivedCardUponLogin"));
        FlurryAgent.logEvent("ReceivedCardUponLogin", params);
    }

    public static void logStackCreated() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("date", currentDate());
        params.put("index", nextEventIndex("StackCreated"));
        FlurryAgent.logEvent("StackCreated", params);
    }

    public static void logFriendJoined() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("date", currentDate());
        params.put("index", nextEventIndex("FriendJoined"));
        FlurryAgent.logEvent("FriendJoined", params);
    }

    public static void logStackActivated() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("date", currentDate());
        params.put("index", nextEventIndex("StackActivated"));
        FlurryAgent.logEvent("StackActivated", params);
    }

    /**
     * Unlike the other event methods, this one sends no date or index and leaves every counter
     * unchanged.
     */
    public static void logHadFriendsInitially(String availability) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("value", availability);
        FlurryAgent.logEvent("HadFriendsInitialy", params);
    }

    public static void logStoreViewed() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("date", currentDate());
        params.put("index", nextEventIndex("StoreViewed"));
        FlurryAgent.logEvent("StoreViewed", params);
    }

    public static void logStylePurchased(String styleId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("date", currentDate());
        params.put("index", nextEventIndex("StylePurchased"));
        params.put("style", styleId);
        FlurryAgent.logEvent("StylePurchased", params);
    }

    @SuppressLint("SimpleDateFormat")
    private static String currentDate() {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads; the output is year-month-day with two-digit month and day in the default time
        // zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(new Date());
    }

    /**
     * Sends the bare event name with no parameters and no running index.
     */
    public static void logEvent(String event) {
        FlurryAgent.logEvent(event);
    }

    /**
     * Replaces the whole map, so any counts made before this call are dropped; if two entries
     * share an event name, the later one in the list wins.
     */
    public static void initEventIndexes(List<FlurryEventIndex> existingEventIndexes) {
        eventIndexes = new HashMap<String, FlurryEventIndex>();
        for(FlurryEventIndex event : existingEventIndexes) {
            getEventIndexes().put(event.getEvent(), event);
        }
    }

    /**
     * Bumps and returns the counter for one event name, creating an entry on first use. Example: a
     * stored index of 4 becomes 5, is handed to the DataStore if a session is open, and "5" is
     * returned. Outside a session the bump stays in memory only.
     */
    private static String nextEventIndex(String event) {
        FlurryEventIndex entity = getEventIndexes().get(event);
        if (entity == null) {
            entity = new FlurryEventIndex(event);
            getEventIndexes().put(event, entity);
        }
        entity.setIndex(entity.getIndex() + 1L);
        if (listener != null) {
            listener.saveEventIndex(entity);
        }
        return String.valueOf(entity.getIndex());
    }

    /**
     * Set by startSession and cleared by endSession; while it is null, counters are not saved.
     */
    private static DataStore listener;
    /** Map of event name to event index, updated with each event occurrence. */
    private static HashMap<String, FlurryEventIndex> eventIndexes;
    /**
     * Creates the map on demand, so events logged before initEventIndexes still get counted.
     */
    private static HashMap<String, FlurryEventIndex> getEventIndexes() {
        if (eventIndexes == null) {
            eventIndexes = new HashMap<String, FlurryEventIndex>();
        }

        return eventIndexes;
    }

    public static void startSession(LoopHost activity) {
        try {
            // Loads and initializes AsyncTask on the calling thread; if the class is missing, only
            // a stack trace is printed and the session still starts.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // The data store persists event indexes for this session.
        listener = activity.getViewportController();
        FlurryAgent.onStartSession(activity.asContext(), "YOUR_FLURRY_API_KEY");
    }

    public static void endSession(LoopHost activity) {
        // Cleared before the Flurry session ends, so indexes bumped afterwards are no longer
        // saved.
        listener = null;
        FlurryAgent.onEndSession(activity.asContext());
    }
}
