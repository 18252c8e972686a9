/*
 * Property binding whose initial value comes from mapping the whole view model rather than reading
 * one property. Later change events still deliver the raw new value to the target.
 */
package com.renreria.bambooloop.binding;

import com.renreria.bambooloop.data.gson.mapper.Mapper;

public final class MappedBinding<T> extends WatchedBinding<T> {
    private Mapper<Bindable, T> mapper;

    public MappedBinding(String propertyName, Mapper<Bindable, T> mapper, Target<T> target) {
        super(propertyName, target);
        this.mapper = mapper;
    }

    @Override
    public final void pushValue(Bindable src) {
        try {
            target.call(mapper.map(src));
        } catch (Exception e) {
            throw new RuntimeException("Could not pass value to target " + src + " for property name " + propertyName, e);
        }
    }
}
