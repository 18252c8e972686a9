/*
 * Receives values and exposes a replaceable target object.
 */
package com.renreria.bambooloop.binding;

public interface Target<T> {
    public void setTarget(Object target);
    public void call(T value);
    public Object getTarget();
}
