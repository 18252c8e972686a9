/*
 * Holds a deferred task with its message so the runner's pending queue can start it later; run
 * starts the task and then drops the message.
 */
package com.renreria.bambooloop.imageloading;

import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.imageloading.messagetasks.MessageTask;

final class PendingJob<T, M extends Message> implements Runnable {

    private M message;
    private MessageTask<T, M> task;

    public PendingJob(MessageTask<T, M> task, M message) {
        this.message = message;
        this.task = task;
    }

    @Override
    public final void run() {
        task.start(message);
        message = null;
    }
}
