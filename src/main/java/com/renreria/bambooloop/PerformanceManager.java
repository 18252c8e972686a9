/*
 * Keeps a table of threads by small integer id and raises or lowers their priorities when the
 * performance mode changes. Id 0 is the thread that built the manager. Other ids are registered by
 * the NamedThreadFactory instances from createThreadFactory as they create threads. setMode acts
 * only on a real change: it sets priorities for ids 0 to 6 and then tells every listener the new
 * mode.
 */
package com.renreria.bambooloop;

import android.util.SparseArray;

import com.renreria.bambooloop.callbacks.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadFactory;

public final class PerformanceManager implements Disposable {
    private SparseArray<Thread> threads = new SparseArray<Thread>();
    /**
     * Starts in NOTMAL, which a new listener hears straight away from addListener.
     */
    private PerformanceMode mode = PerformanceMode.NOTMAL;
    private List<PerformanceModeListener> listeners;

    /**
     * Registers the constructing thread as id 0, and setMode adjusts that entry while present.
     */
    PerformanceManager() {
        registerThread(0, Thread.currentThread());
    }

    public final ThreadFactory createThreadFactory(int threadId) {
        // Ids outside 0 to 4 keep this generic name. Id 0 reuses the name of the thread registered
        // under 0, which must still be present.
        String threadName = "a loop thread";
        switch (threadId) {
            case 0:
                threadName = threads.get(threadId).getName();
                break;
            case 1:
                threadName = "images";
                break;
            case 2:
                threadName = "vec_engine";
                break;
            case 3:
                threadName = "orm";
                break;
            case 4:
                threadName = "rest";
                break;
        }

        return new NamedThreadFactory(this, threadId, threadName);
    }

    final void registerThread(int threadId, Thread thread) {
        // SparseArray.append replaces an existing entry with the same key. A factory that makes
        // several threads therefore leaves only the newest one under its id.
        threads.append(threadId, thread);
    }

    final void unregisterThreads(int ... threadIds) {
        for (int threadId : threadIds) {
            threads.remove(threadId);
        }
    }

    public final void setMode(PerformanceMode newMode) {
        if(mode != newMode) {
            mode = newMode;
            if(threads.size() != 0) {
                Thread frameworkThread;
                // Background mode inverts the usual split: thread 0 drops to 1 and ids 1 to 6 go
                // to 10. Ids 7 and up are never changed.
                if(newMode == PerformanceMode.BACKGROUND) {
                    frameworkThread = threads.get(0);
                    if(frameworkThread != null) {
                        frameworkThread.setPriority(Thread.MIN_PRIORITY);
                    }

                    for (int i = 1; i < 7; i++) {
                        frameworkThread = threads.get(i);
                        if(frameworkThread != null) {
                            frameworkThread.setPriority(Thread.MAX_PRIORITY);
                        }
                    }
                } else {
                    // Any other mode favours thread 0 at 10 and drops ids 1 to 6 to 1. For
                    // WRITING, id 5 is then raised back, leaving ids 0 and 5 at 10 and the rest at
                    // 1.
                    frameworkThread = threads.get(0);
                    if(frameworkThread != null) {
                        frameworkThread.setPriority(Thread.MAX_PRIORITY);
                    }

                    for (int i = 1; i < 7; i++) {
                        frameworkThread = threads.get(i);
                        if(frameworkThread != null) {
                            frameworkThread.setPriority(Thread.MIN_PRIORITY);
                        }
                    }

                    // while writing, thread 5 also runs at top priority
                    if(newMode == PerformanceMode.WRITING) {
                        frameworkThread = threads.get(5);
                        if(frameworkThread != null) {
                            frameworkThread.setPriority(Thread.MAX_PRIORITY);
                        }
                    }
                }
            }
            // Listeners are called only after the priorities are set, and only when the mode
            // actually changed.
            if(listeners != null) {
                for(PerformanceModeListener listener : listeners) {
                    listener.onPerformanceModeChange(mode);
                }
            }
        }
    }

    public final void removeListener(PerformanceModeListener listenerToRemove) {
        if(listeners != null) {
            listeners.remove(listenerToRemove);
        }
    }

    public final void addListener(PerformanceModeListener listenerToAdd) {
        if(listeners == null) {
            listeners = new ArrayList<PerformanceModeListener>();
        }
        listeners.add(listenerToAdd);
        // A newly added listener is told the current mode at once, so it does not wait for the
        // next change.
        listenerToAdd.onPerformanceModeChange(mode);
    }

    @Override
    public final void dispose() {
        // Dropping id 0 stops later mode changes from touching the constructing thread; the other
        // registered threads stay in the table.
        threads.remove(0);
    }
}
