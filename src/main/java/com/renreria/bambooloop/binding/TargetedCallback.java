package com.renreria.bambooloop.binding;

/**
 * A Target whose call is written by the user of the binding; it reaches the object it acts on
 * through getTarget.
 */
public abstract class TargetedCallback<T> implements Target<T> {
    private Object target;

    @Override
    public void setTarget(Object target) {
        this.target = target;
    }

    @Override
    public Object getTarget() {
        return target;
    }
}
