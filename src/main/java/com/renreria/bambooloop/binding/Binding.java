/*
 * Base for one-way bindings from a view-model property to a target object. pushValue sends the
 * current value, watch and unwatch manage change listening, and setValue and getValue swap or read
 * the object being driven. The static factories build concrete bindings already pointed at their
 * target object.
 */
package com.renreria.bambooloop.binding;

import com.renreria.bambooloop.data.gson.mapper.Mapper;

import org.springframework.util.StringUtils;

public abstract class Binding implements Watcher<Bindable> {
    public abstract void pushValue(Bindable viewModel);

    public abstract void setValue(Object value);

    public abstract Object getValue();

    public final static <T> WatchedBinding<T> targetBinding(String propertyName, Object obj, Target<T> target) {
        WatchedBinding<T> watchedBinding = new WatchedBinding<>(propertyName, target);
        // setValue here sets the object the Target drives, not a property value.
        watchedBinding.setValue(obj);
        return watchedBinding;
    }

    public final static <T> WatchedBinding<T> mappedBinding(String propertyName, Mapper<Bindable, T> mapper, Object obj, Target<T> target) {
        WatchedBinding<T> mappedBinding = new MappedBinding<>(propertyName, mapper, target);
        mappedBinding.setValue(obj);
        return mappedBinding;
    }

    /**
     * The setter name is "set" plus methodSignature capitalized, and propertyName is the view-model
     * property whose changes it receives.
     */
    public final static <T> Binding propertyBinding(Bindable viewModel, String propertyName, Object target, String methodSignature, Class<T> parametersType) {
        String methodName = "set" + StringUtils.capitalize(methodSignature);
        // Example: methodSignature "text" gives the setter "setText", looked up with
        // parametersType.
        return new PropertyBinding<>(propertyName, ReflectionUtils.propertySetter(target, methodName, parametersType));
    }
}
