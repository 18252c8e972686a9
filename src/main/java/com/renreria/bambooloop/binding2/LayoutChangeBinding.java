/*
 * Adds a layout-change listener to the bound view and removes that same listener on unbind; on
 * each change it passes the laid-out view to the callback.
 */
package com.renreria.bambooloop.binding2;

import android.view.View;

import com.renreria.bambooloop.binding.Consumer;

/**
 * Android view on layout change listener binding
 */
public final class LayoutChangeBinding extends AbstractViewBinding {
    protected Consumer<View> callback;

    public LayoutChangeBinding(Consumer<View> callback) {
        this.callback = callback;
    }

    @Override
    public final void unbind(Object object) {
        ((View) object).removeOnLayoutChangeListener(layoutListener);
    }

    @Override
    public final void bind(Object object) {
        ((View) object).addOnLayoutChangeListener(layoutListener);
    }

    /**
     * Each binding has one listener instance, so the removal in unbind matches what bind added;
     * the bounds arguments are ignored.
     */
    private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            callback.call(view);
        }
    };
}
