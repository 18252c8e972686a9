/*
 * Sets a LongClickListener on the bound view while bound and clears it with null on unbind.
 */
package com.renreria.bambooloop.binding2;

import android.view.View;

/**
 * View on long click listener binding
 */
public final class LongClickBinding extends AbstractViewBinding {
    private LongClickListener longClickListener;

    public LongClickBinding(LongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public final void unbind(Object object) {
        ((View) object).setOnLongClickListener(null);
    }

    @Override
    public final void bind(Object object) {
        View view = (View) object;
        view.setOnLongClickListener(longClickListener);
        // bind also requests focus, and unbind does not give it back.
        view.requestFocus();
    }
}
