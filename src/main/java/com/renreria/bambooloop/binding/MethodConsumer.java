package com.renreria.bambooloop.binding;

import java.lang.reflect.Method;

/**
 * Invokes a one-argument method on o. setTarget swaps o so a binding can move to another object of
 * the same kind. Invoke failures are printed and rethrown unchecked.
 */
public final class MethodConsumer<T> implements Consumer<T>, Target<T> {
    private Method method;
    private Object o;

    public MethodConsumer(Object objekt, Method method) {
        this.method = method;
        this.o = objekt;
    }

    @Override
    public final void setTarget(Object target) {
        this.o = target;
    }

    @Override
    public final Object getTarget() {
        return o;
    }

    @Override
    public final void call(T t) {
        try {
            method.invoke(o, t);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
