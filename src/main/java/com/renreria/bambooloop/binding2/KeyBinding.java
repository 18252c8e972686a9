/*
 * Installs a key listener on the bound view and clears it with null on unbind.
 */
package com.renreria.bambooloop.binding2;

import android.view.View;

/**
 * View on key listener binding
 */
public final class KeyBinding extends AbstractViewBinding {
    private View.OnKeyListener keyListener;

    public KeyBinding(View.OnKeyListener listener) {
        keyListener = listener;
    }

    @Override
    public final void unbind(Object object) {
        ((View) object).setOnKeyListener(null);
    }

    @Override
    public final void bind(Object object) {
        View view = (View) object;
        view.setOnKeyListener(keyListener);
        // The view is made focusable on bind because key events go to the focused view; unbind
        // leaves it focusable.
        view.setFocusable(true);
    }
}
