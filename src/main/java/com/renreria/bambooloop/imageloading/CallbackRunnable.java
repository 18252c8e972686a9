/*
 * Hands one stored writing engine to one stored listener when run, then drops both references.
 */
package com.renreria.bambooloop.imageloading;

import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.writing.core.WritingEngine;

final class CallbackRunnable implements Runnable {
    private Consumer<WritingEngine> listener;
    private WritingEngine engine;

    public CallbackRunnable(WritingEngine engine, Consumer<WritingEngine> listener) {
        this.listener = listener;
        this.engine = engine;
    }

    @Override
    public final void run() {
        listener.call(engine);
        // Clearing the fields lets the engine and listener be released once the single call is
        // done.
        listener = null;
        engine = null;
    }
}
