/*
 * Reflective helpers that turn a property or method name into callable getters and setters. Lookup
 * tries a public method first, walking up the class chain, and then falls back to a method
 * declared on the object's own class, matched by name only.
 */
package com.renreria.bambooloop.binding;

import org.springframework.util.StringUtils;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

public class ReflectionUtils {
    private static final String TAG = ReflectionUtils.class.getSimpleName();

    public static Method findNoArgMethod(Object target, String name) {
        // A null parameter type makes the lookup search for a method with no parameters.
        return findPublicMethod(target, name, null);
    }

    public static<T> MethodConsumer<T> propertySetter(Object target, String propertyName, Class<T> parameterType) {
        Method method = findPublicMethod(target, propertyName, parameterType);
        if(method == null) {
            // The fallback matches by name only and takes the first declared method it finds.
            method = findDeclaredMethod(target, propertyName);
        }

        return new MethodConsumer<T>(target, method);
    }

    /**
     * The getter name is "get" plus simpleName capitalized, found with the same public-then-declared lookup
     * as setters.
     */
    public static<T> Callable<T> propertyGetter(Object target, String simpleName) {
        String getter = "get" + StringUtils.capitalize(simpleName);
        Method method = findPublicMethod(target, getter, null);
        if(method == null) {
            method = findDeclaredMethod(target, getter);
        }

        return new MethodCallable<T>(method, target);
    }


    public static Method findDeclaredMethod(Object target, String signature) {
        // Only the runtime class's own methods are searched, not inherited ones.
        Method[] declaredMethods = target.getClass().getDeclaredMethods();
        for(Method method : declaredMethods) {
            if(method.getName().equals(signature)) {
                return  method;
            }
        }

        return null;
    }

    private static<T> Method findPublicMethod(Object target, String signature, Class<T> parameterType) {
        // A null target yields no method rather than an exception.
        if(target == null) return null;

        Class<?> clazz = target.getClass();
        Method res = null;

        while(res == null && clazz != null) {
            try {
                if(parameterType != null) {
                    // getMethod needs an exact parameter type match. On a miss, the search moves
                    // to the superclass until none is left.
                    res = clazz.getMethod(signature, parameterType);
                } else {
                    res = clazz.getMethod(signature);
                }


            } catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();
            }
        }

        return res;
    }
}
