package com.renreria.bambooloop.rest;

import com.b.b.t;
import com.b.b.u;

import java.util.ArrayList;
import java.util.List;

final class CompositeTypeAdapterFactory implements u {
    private List<u> factories;

    public CompositeTypeAdapterFactory() {
        this.factories = new ArrayList<>();
    }

    @Override
    public final <T> t<T> create(final com.b.b.e gson, final com.b.b.c.a_2<T> type) {

        t<T> result = null;
        // The first factory in insertion order that returns a non-null adapter wins; the result is
        // null if none does.
        for (final u factory : this.factories) {
            final t<T> adapter = factory.create(gson, type);

            if (adapter != null) {
                result = adapter;
                break;
            }
        }

        return result;
    }

    public final void addFactory(final u factory) {
        this.factories.add(factory);
    }

    /**
     * Only an exact class match counts, and only the first match is removed. The break is needed
     * because removing inside the loop would otherwise throw ConcurrentModificationException.
     */
    public final <T> void removeFactory(final Class<T> factoryClass) {
        for (final u factory : this.factories) {
            if (factory.getClass().equals(factoryClass)) {
                this.factories.remove(factory);
                break;
            }
        }
    }
}
