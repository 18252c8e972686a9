/*
 * Gives card-based transitions one shared CardOverlay, set at construction and read by subclasses
 * through getOverlay.
 */
package com.renreria.bambooloop.animation.transition;

public abstract class BaseCardTransition extends BaseTransition {

    private CardOverlay overlay;

    public BaseCardTransition(CardOverlay overlay) {
        this.overlay = overlay;
    }

    protected final CardOverlay getOverlay() {
        return overlay;
    }
}
