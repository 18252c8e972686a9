/*
 * Detects visibility changes of the bound view by comparing its visibility on each global layout
 * pass with the last value seen; when they differ, it calls back with the view.
 */
package com.renreria.bambooloop.binding2;

import android.view.View;
import android.view.ViewTreeObserver;

import com.renreria.bambooloop.binding.Consumer;

class VisibilityBinding extends AbstractViewBinding {
    /**
     * Seeded in bind so that the starting visibility is not reported; for example, VISIBLE
     * followed by GONE on a later layout triggers one callback and stores GONE.
     */
    int lastVisibility;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public final void onGlobalLayout() {
            int visibility = getView().getVisibility();

            if (visibility != lastVisibility) {
                onVisibilityChanged(lastVisibility, visibility, getView());

                lastVisibility = visibility;
            }
        }
    };

    private Consumer<View> callback;

    public VisibilityBinding(Consumer<View> callback) {
        this.callback = callback;
    }

    @Override
    public final void bind(Object source) {
        View view = (View) source;
        lastVisibility = view.getVisibility();

        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public final void unbind(Object source) {
        ((View) source).getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }

    /**
     * Protected hook that subclasses may override to use both visibilities, which the default
     * ignores.
     */
    protected void onVisibilityChanged(int oldVisibility, int newVisibility, View view) {
        callback.call(view);
    }
}
