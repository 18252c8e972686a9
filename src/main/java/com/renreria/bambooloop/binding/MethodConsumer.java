package com.renreria.bambooloop.binding;

import java.lang.reflect.Method;

/**
 * Invokes a one-argument method on target. setTarget swaps target so a binding can move to
 * another object of the same kind. Invoke failures are printed and rethrown unchecked.
 */
public final class MethodConsumer<T> implements Consumer<T>, Target<T> {
    private Method method;
    private Object target;

    public MethodConsumer(Object target, Method method) {
        this.method = method;
        this.target = target;
    }

    @Override
    public final void setTarget(Object target) {
        this.target = target;
    }

    @Override
    public final Object getTarget() {
        return target;
    }

    @Override
    public final void call(T t) {
        try {
            method.invoke(target, t);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
