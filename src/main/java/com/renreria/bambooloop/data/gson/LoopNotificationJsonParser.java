/*
 * Converts LoopNotification objects to and from JSON with one Gson instance that is built in the
 * constructor and reused for each call.
 */
package com.renreria.bambooloop.data.gson;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renreria.bambooloop.data.LoopNotification;
import com.renreria.bambooloop.data.gson.adapter.EnumTypeAdapterFactory;

public class LoopNotificationJsonParser {

    private Gson gson;

    public LoopNotificationJsonParser() {
        final GsonBuilder builder = new GsonBuilder();

        builder.registerTypeAdapterFactory(new EnumTypeAdapterFactory());
        // IDENTITY keeps JSON member names exactly equal to the Java field names.
        builder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
        gson = builder.create();
    }

    /**
     * Malformed JSON makes Gson throw JsonSyntaxException.
     */
    public LoopNotification deserialize(final String json) {
        return gson.fromJson(json, LoopNotification.class);
    }

    public String serialize(final LoopNotification loopNotification) {
        return gson.toJson(loopNotification, LoopNotification.class);
    }
}
