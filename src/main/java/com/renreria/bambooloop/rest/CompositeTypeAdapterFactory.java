/*
 * Lets several Gson TypeAdapterFactory instances be registered with Gson as one. It asks them in
 * insertion order and returns the first non-null adapter, or null when none matches, which tells
 * Gson to try its other factories.
 */
package com.renreria.bambooloop.rest;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

final class CompositeTypeAdapterFactory implements TypeAdapterFactory {
    private List<TypeAdapterFactory> factories;

    public CompositeTypeAdapterFactory() {
        this.factories = new ArrayList<>();
    }

    @Override
    public final <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {

        TypeAdapter<T> result = null;
        for (final TypeAdapterFactory factory : this.factories) {
            final TypeAdapter<T> adapter = factory.create(gson, type);

            if (adapter != null) {
                result = adapter;
                break;
            }
        }

        return result;
    }

    public final void addFactory(final TypeAdapterFactory factory) {
        this.factories.add(factory);
    }

    /**
     * Matches the exact runtime class, not subclasses, and removes only the first match; the break
     * right after remove stops the for-each from going on over a modified list, which can throw
     * ConcurrentModificationException.
     */
    public final <T> void removeFactory(final Class<T> factoryClass) {
        for (final TypeAdapterFactory factory : this.factories) {
            if (factory.getClass().equals(factoryClass)) {
                this.factories.remove(factory);
                break;
            }
        }
    }
}
