package com.renreria.bambooloop.writing.stroke;

import com.renreria.bambooloop.gesture.GestureListener;

/**
 * Interface listening to stroke interaction enriching the listener interface with
 * additional information and event captured from built strokes.
 */
public interface StrokeListener extends GestureListener {
    /**
     * Touch event has been processed into stroke system.
     * @param event Processed event
     * @return True if the event was consumed
     */
    boolean onWritingTouchEvent(TouchSample event);

    /**
     * Writing session has started.
     * @param event Start event
     * @return True if the event was consumed
     */
    boolean onWritingStart(TouchSample event);

    /**
     * Writing session has ended.
     * @param event End event
     * @return True if the event was consumed
     */
    boolean onWritingEnd(TouchSample event);

    /**
     * Writing session was aborted and is no more valid.
     */
    void onStrokeAborted();

    /**
     * Stroke that was created before current stroke was aborted too.
     */
    void onPreviousStrokeAborted();
}
