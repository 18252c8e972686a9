/*
 * Runs the handler with the bound view each time bind is called; unbind does nothing.
 */
package com.renreria.bambooloop.binding2;

import android.view.View;

import com.renreria.bambooloop.binding.Consumer;

final class CallOnBindBinding extends BaseViewBinding {
    public CallOnBindBinding(Consumer<View> handler) {
        super(handler);
    }

    @Override
    public final void unbind(Object source) {
    }

    @Override
    public final void bind(Object source) {
        handler.call((View) source);
    }
}
