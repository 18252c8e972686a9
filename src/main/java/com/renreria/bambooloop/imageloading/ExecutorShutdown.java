/*
 * Lets a caller wait for, or stop, the background executors behind a host. drain switches the
 * performance manager to background mode and then waits for the runner's secondary executor and
 * then the data store's executor to reach a notifier queued on each. shutDown switches to
 * background mode and shuts down the runner's two executors, secondary first.
 */
package com.renreria.bambooloop.imageloading;

import android.util.Log;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.PerformanceManager;
import com.renreria.bambooloop.PerformanceMode;
import com.renreria.bambooloop.signup.auth.AccountOperation;
import com.renreria.bambooloop.util.BlockingSignal;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class ExecutorShutdown implements AccountOperation {

    public static void drain(LoopHost host) {
        // Without an engine whose view is attached, drain returns at once and changes nothing.
        if (host.getWritingEngine() == null || !host.getWritingEngine().isViewAttached()) {
            return;
        }
        final MessageTaskRunner canvasHost = host.getMessageTaskRunner();
        // Both services are looked up by custom names and cast; if either is missing, the lookup
        // gives null and the calls below throw NullPointerException.
        final OrmDataStore store = (OrmDataStore) host.asContext().getSystemService("com.renreria.bambooloop.datapersistamceman");
        final PerformanceManager manager = (PerformanceManager) host.asContext().getSystemService("com.renreria.bambooloop.PerformanceManager");
        manager.setMode(PerformanceMode.BACKGROUND);
        // The two waits run one after the other, so the store's executor is checked only after the
        // secondary executor has passed its notifier.
        waitForIdle(canvasHost.getSecondaryExecutor());
        waitForIdle(store.getExecutor());
    }

    private static void waitForIdle(Executor exec) {
        BlockingSignal signal = new BlockingSignal();
        // On a single-thread executor such as the runner's secondary one, the notifier runs only
        // after every task queued before it.
        exec.execute(signal.createNotifier());
        signal.run();
    }


    private static void shutDownExecutor(Executor toStop) {
        // A plain Executor has no shutdown, so it is left alone.
        if (toStop instanceof ExecutorService) {
            ExecutorService service = (ExecutorService) toStop;
            service.shutdown();
            try {
                // shutdown lets tasks already queued run but rejects new ones; this waits up to 3
                // seconds and then returns whether or not the executor has finished.
                service.awaitTermination(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Log.e("threads", "shutDown() ", e);
            }
        }
    }

    public static void shutDown(LoopHost host) {
        final PerformanceManager manager = (PerformanceManager) host.asContext().getSystemService("com.renreria.bambooloop.PerformanceManager");
        manager.setMode(PerformanceMode.BACKGROUND);

        final MessageTaskRunner canvasHost = host.getMessageTaskRunner();

        // Shutting down the secondary executor also ends the runner's attach poll, which checks
        // isShutdown on each pass.
        shutDownExecutor(canvasHost.getSecondaryExecutor());
        shutDownExecutor(canvasHost.getPrimaryExecutor());
    }

    ExecutorShutdown(MessageTaskRunner runner) {
    }

}
