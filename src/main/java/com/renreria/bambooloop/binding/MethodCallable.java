/*
 * Wraps a reflective no-argument method call on a fixed object as a Callable, casting the result
 * to T unchecked. Invocation errors propagate from call.
 */
package com.renreria.bambooloop.binding;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

public final class MethodCallable<T> implements Callable<T> {
    private Method method;
    private Object target;

    public MethodCallable(Method method, Object target) {
        this.method = method;
        this.target = target;
    }
    @Override
    public final T call() throws Exception {
        return (T) method.invoke(target);
    }
}
