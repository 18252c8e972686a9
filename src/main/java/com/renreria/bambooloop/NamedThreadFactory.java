/*
 * Thread factory that names each thread it makes and registers it with a PerformanceManager under
 * a fixed id, so that later mode changes can adjust its priority.
 */
package com.renreria.bambooloop;

import java.util.concurrent.ThreadFactory;

final class NamedThreadFactory implements ThreadFactory {
    private PerformanceManager manager;
    private int threadId;
    private String threadName;

    public NamedThreadFactory(PerformanceManager manager, int threadId, String threadName) {
        this.manager = manager;
        this.threadId = threadId;
        this.threadName = threadName;
    }

	@Override
	public final Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable, threadName);
        manager.registerThread(threadId, thread);
        // Priority is 3 on multi-core devices and otherwise Thread.MIN_PRIORITY (1); both are
        // below the default of 5.
        thread.setPriority(Runtime.getRuntime().availableProcessors() > 1 ?
				3 : Thread.MIN_PRIORITY);
        return thread;
    }
}
