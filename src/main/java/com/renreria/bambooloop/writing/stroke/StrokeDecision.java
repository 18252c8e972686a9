/*
 * Lists the outcomes of a pointer change, each of which is handled by StrokeHandler.applyDecision.
 */
package com.renreria.bambooloop.writing.stroke;

public enum StrokeDecision {
    FINISH_AND_KEEP_CURRENT_TOUCH,
    ABORT_CURRENT_TOUCH,
    ABORT_PREVIOUS_TOUCH,
    NEW_POINTER
}
