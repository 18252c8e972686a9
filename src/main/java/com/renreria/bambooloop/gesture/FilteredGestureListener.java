/*
 * Adds two switches on top of RegionedGestureListener's region checks: stylus interactions can be
 * kept out of drags and taps, and taps can be turned off entirely. Both switches start enabled.
 */
package com.renreria.bambooloop.gesture;

public abstract class FilteredGestureListener extends RegionedGestureListener {

    private boolean stylusEnabled = true;
    private boolean tapEnabled = true;

    public boolean isStylusEnabled() {
        return stylusEnabled;
    }

    public void setStylusEnabled(boolean stylusEnabled) {
        this.stylusEnabled = stylusEnabled;
    }

    public boolean isTapEnabled() {
        return tapEnabled;
    }

    public void setTapEnabled(boolean tapEnabled) {
        this.tapEnabled = tapEnabled;
    }

    @Override
    protected boolean isDragRegionOk(int handlerId, BasicGestureHandler h) {
        if (stylusEnabled)
            return true;
        return !h.isStylusInteraction();
    }

    @Override
    protected boolean isTapRegionOk(int interactionId, BasicGestureHandler handler) {
        // Example: with taps enabled and stylus disabled, a stylus touch gives false and a finger
        // touch gives true.
        return tapEnabled && (stylusEnabled || !handler.isStylusInteraction());
    }
}
