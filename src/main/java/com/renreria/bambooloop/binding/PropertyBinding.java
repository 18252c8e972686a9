/*
 * Binding that follows one named property of a Bindable and forwards each value to a Target.
 * pushValue reads the property through its getter to get the initial value, while change events
 * forward the new value directly. setValue and getValue act on the Target's target object, which
 * lets a binding be repointed to another view.
 */
package com.renreria.bambooloop.binding;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.Callable;

class PropertyBinding<T> extends Binding implements PropertyChangeListener {

    protected Target<T> target;
    protected String propertyName;

    // watch() adds the property listener and unwatch() removes it
    @Override
    public void unwatch(Bindable src) {
        unwatchSource(src);
    }

    @Override
    public void watch(Bindable src) {
        watchSource(src);
    }

    private PropertyBinding(String propertyName) {
        this.propertyName = propertyName;
    }
    public PropertyBinding(String propertyName, Target<T> target) {
        this(propertyName);
        setTarget(target);
    }

    public void setTarget(Target<T> target) {
        this.target = target;
    }

    public void watchSource(Bindable src) {
        src.addPropertyChangeListener(propertyName, this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Unchecked cast: the event value is passed on as T without a type check.
        target.call((T) evt.getNewValue());
    }

    @Override
    public void pushValue(Bindable src) {
        // Looks up "get" plus the capitalized property name on src each time it is called.
        Callable<T> propertyGetter = ReflectionUtils.propertyGetter(src, propertyName);

        try {
            T value = propertyGetter.call();
            target.call(value);

        } catch (Exception e) {
            throw new RuntimeException("Could not pass value to target " + src + " for property name " + propertyName, e);
        }
    }

    public void unwatchSource(Bindable src) {
        src.removePropertyChangeListener(propertyName, this);
    }

    @Override
    public void setValue(Object value) {
        target.setTarget(value);
    }

    @Override
    public Object getValue() {
        return target.getTarget();
    }
}
