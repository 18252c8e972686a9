package com.renreria.bambooloop.data.gson.mapper;

import android.util.Pair;

import java.util.HashMap;

/**
 * A simple class responsible for holding a list of {@link Mapper} associated with their
 * source and destination classes.
 */
public class MappersProvider {
    /**
     * Keyed by the exact source and destination class pair. Pair compares by its members, so a
     * freshly built key finds a stored entry.
     */
    private HashMap<Pair<Class<?>, Class<?>>, Mapper<?, ?>> adapters;

    public MappersProvider(){
        adapters = new HashMap<>();
    }

    /**
     * Get the proper adapter for the given key.
     * @param clazzFrom the source class
     * @param clazzTo   the destination class
     * @param <FROM> the source class
     * @param <TO>   the destination class
     * @return    the proper mapper from one class to another class
     */
    public <FROM, TO> Mapper<FROM, TO> get(Class<FROM> clazzFrom, Class<TO> clazzTo){
        // Lookup is by exact class, not subtype. It returns null when nothing was registered for
        // the pair.
        return (Mapper<FROM, TO>) adapters.get(new Pair<Class<?>, Class<?>>(clazzFrom, clazzTo));
    }

    /**
     * Put the proper adapter for the given key
     * @param mapper    the adapter
     * @param clazzFrom the source class
     * @param clazzTo   the destination class
     * @param <FROM>    the source class
     * @param <TO>      the destination class
     */
    public <FROM, TO> void put(Mapper<FROM, TO> mapper, Class<FROM> clazzFrom, Class<TO> clazzTo){
        // A second put for the same pair replaces the earlier mapper.
        adapters.put(new Pair<Class<?>, Class<?>>(clazzFrom, clazzTo), mapper);
    }
}
