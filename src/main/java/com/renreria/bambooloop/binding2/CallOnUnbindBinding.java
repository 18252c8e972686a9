/*
 * Mirror of the bind-time callback: bind does nothing, and unbind passes the source, cast to a
 * View, to the stored action.
 */
package com.renreria.bambooloop.binding2;

import android.view.View;

import com.renreria.bambooloop.binding.Consumer;

final class CallOnUnbindBinding extends BaseViewBinding {
    public CallOnUnbindBinding(Consumer<View> action) {
        super(action);
    }

    @Override
    public final void bind(Object source) {
    }

    @Override
    public final void unbind(Object source) {
        handler.call((View) source);
    }
}
