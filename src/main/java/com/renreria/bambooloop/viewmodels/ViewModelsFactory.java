/*
 * Creates and caches one view model per fully qualified class name, building each by reflection
 * through a public constructor that takes a LoopHost. Instances that are PerformanceModeListeners
 * are registered with the performance manager fetched from the host's system services. dispose
 * unregisters and disposes every cached instance, then clears the cache.
 */
package com.renreria.bambooloop.viewmodels;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.PerformanceManager;
import com.renreria.bambooloop.PerformanceModeListener;
import com.renreria.bambooloop.callbacks.Disposable;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class ViewModelsFactory implements Disposable {

    public final static String CONTEXT_SERVICE_NAME = "loop_vmdls_factory";

    private HashMap<String, Object> instances = new HashMap<>();
    private LoopHost loopContext;

    public ViewModelsFactory(LoopHost stateContext) {
        loopContext = stateContext;
    }

    /**
     * A cache hit returns the stored instance. Any failure, such as an unknown class, no matching
     * constructor or a class that is not a LoopViewModel, prints the stack trace and returns null
     * without caching, so a later call tries again.
     */
    public LoopViewModel getViewModel(String className) {
        if (instances.containsKey(className)) {
            return (LoopViewModel) instances.get(className);
        } else {
            try {
                Class clazz = Class.forName(className);
                Constructor constructor = clazz.getConstructor(LoopHost.class);
                Object instance = (LoopViewModel) constructor.newInstance(loopContext);
                initInstance(instance);
                instances.put(className, instance);
                return (LoopViewModel) instances.get(className);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void initInstance(Object object) {
        if (object instanceof PerformanceModeListener) {
            getPerformanceManager().addListener((PerformanceModeListener) object);
        }
    }

    private PerformanceManager getPerformanceManager() {
        return (PerformanceManager) loopContext.asContext().getSystemService("com.renreria.bambooloop.PerformanceManager");
    }

    @Override
    public void dispose() {
        // Listeners are unregistered before dispose is called on each instance.
        for (Object object : instances.values()) {
            if (object instanceof PerformanceModeListener) {
                getPerformanceManager().removeListener((PerformanceModeListener) object);
            }
            if (object instanceof Disposable) {
                ((Disposable) object).dispose();
            }
        }
        instances.clear();
        loopContext = null;
    }
}
