/*
 * Makes the binding itself the view's click listener on bind and forwards the clicked view to the
 * callback; unbind clears the listener with null.
 */
package com.renreria.bambooloop.binding2;

import android.view.View;

import com.renreria.bambooloop.binding.Consumer;

/**
 * View on click listener binding
 */
public final class ClickBinding extends AbstractViewBinding implements View.OnClickListener {
    private Consumer<View> callback;

    public ClickBinding(Consumer<View> callback) {
        this.callback = callback;
    }

    /**
     * Setting null removes whatever click listener the view holds at that moment, not only this
     * one.
     */
    @Override
    public final void unbind(Object object) {
        ((View) object).setOnClickListener(null);
    }

    @Override
    public final void bind(Object object) {
        ((View) object).setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        callback.call(v);
    }
}
