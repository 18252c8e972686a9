package com.renreria.bambooloop.binding2;

import android.view.View;

import com.renreria.bambooloop.binding.ViewBinding;

/**
 * Generic view binding
 */
public abstract class AbstractViewBinding implements ViewBinding {
    /**
     * Set through setSource. Bind and unbind take their view as an argument and do not update this
     * field.
     */
    private View view;

    @Override
    public final Object getSource() {
        return view;
    }

    /**
     * A non-View source fails here with ClassCastException. Null is accepted and makes getView
     * return null.
     */
    @Override
    public final void setSource(Object source) {
        view = (View) source;
    }

    public final View getView() {
        return view;
    }

    public abstract void bind(Object source);

    public abstract void unbind(Object source);

    /**
     * Detaches from the source, as BindingGroup does on teardown.
     */
    @Override
    public final void unwatch(Object source) {
        unbind(source);
    }

    /**
     * Attaches to the source, as BindingManager does when the view is inflated.
     */
    @Override
    public final void watch(Object source) {
        bind(source);
    }
}
