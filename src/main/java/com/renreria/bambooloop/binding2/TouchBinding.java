/*
 * Sets a TouchListener on the bound view while bound, clears it with null on unbind, and requests
 * focus on bind.
 */
package com.renreria.bambooloop.binding2;

import android.view.View;

/**
 * View on touch listener binding
 */
public final class TouchBinding extends AbstractViewBinding {
    private TouchListener touchListener;

    public TouchBinding(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public final void unbind(Object object) {
        ((View) object).setOnTouchListener(null);
    }

    @Override
    public final void bind(Object object) {
        View view = (View) object;
        view.setOnTouchListener(touchListener);
        // Focus is requested here and is not released by unbind.
        view.requestFocus();
    }
}
