package com.renreria.bambooloop.data.gson;

import com.b.b.c_2;
import com.b.b.e;
import com.b.b.g;
import com.renreria.bambooloop.data.LoopNotification;
import com.renreria.bambooloop.data.gson.adapter.EnumTypeAdapterFactory;

/**
 * Converts LoopNotification to and from JSON text. The converter is built once per parser and
 * reused for every call.
 */
public class LoopNotificationJsonParser {

    private e gson;

    /**
     * EnumTypeAdapterFactory is registered before the converter is built, so it applies to every
     * call.
     */
    public LoopNotificationJsonParser() {
        final g builder = new g();

        builder.a(new EnumTypeAdapterFactory());
        builder.a(c_2.IDENTITY);
        gson = builder.a();
    }

    public LoopNotification deserialize(final String json) {
        return gson.a(json, LoopNotification.class);
    }

    public String serialize(final LoopNotification loopNotification) {
        return gson.b(loopNotification, LoopNotification.class);
    }
}
