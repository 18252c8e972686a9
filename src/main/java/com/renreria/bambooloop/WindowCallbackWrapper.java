/*
 * Wraps a Window.Callback and forwards every call to it, except that two flags can swallow input.
 * The touch flag stops dispatchTouchEvent and dispatchGenericMotionEvent, and the key flag stops
 * dispatchKeyEvent and dispatchKeyShortcutEvent. A stopped event returns false without reaching
 * the inner callback. Trackball and accessibility events and the lifecycle and menu calls are
 * always forwarded. TransitionController sets both flags together, and only when this wrapper is
 * the window's callback.
 */
package com.renreria.bambooloop;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

/**
 * This class allows to customize Window Events such that a set of WindowEvents,
 * like keys and touch, can be blocked when needed.
 * Current use-cases include blocking key and touch for internal transition
 * animations.
 *
 */
public final class WindowCallbackWrapper implements Window.Callback {

    /**
     * Both flags start false, so a new wrapper forwards everything until a setter is called.
     */
    private boolean touchBlocked;
    private boolean keyBlocked;

    /**
     * Inner SDK callback instance.
     */
    private Window.Callback wrappedCallback;

    /**
     * A null inner callback is accepted. Every method checks for it and then returns false or
     * null, or does nothing.
     */
    public WindowCallbackWrapper(Window.Callback inner) {
        this.wrappedCallback = inner;
    }

    /**
     * Takes effect from the next dispatched event; events already delivered are not affected.
     */
    public final void setTouchBlocked(boolean touchBlocked) {
        this.touchBlocked = touchBlocked;
    }

    public final void setKeyBlocked(boolean keyBlocked) {
        this.keyBlocked = keyBlocked;
    }

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Generic motion events fall under the touch flag, not a separate one.
        return wrappedCallback != null && !touchBlocked ? wrappedCallback.dispatchGenericMotionEvent(event) : false;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        return wrappedCallback != null && !keyBlocked ? wrappedCallback.dispatchKeyEvent(event) : false;
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
        // Key shortcuts are blocked together with ordinary key events.
        return wrappedCallback != null && !keyBlocked ? wrappedCallback.dispatchKeyShortcutEvent(event) : false;
    }

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Accessibility population is never blocked, so accessibility services still get event
        // text while input is held back.
        return wrappedCallback != null ? wrappedCallback.dispatchPopulateAccessibilityEvent(event) : false;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        return wrappedCallback != null && !touchBlocked ? wrappedCallback.dispatchTouchEvent(event) : false;
    }

    @Override
    public final boolean dispatchTrackballEvent(MotionEvent event) {
        // Trackball events pass through even while touch is blocked.
        return wrappedCallback != null ? wrappedCallback.dispatchTrackballEvent(event) : false;
    }

    @Override
    public final void onActionModeFinished(ActionMode mode) {
        if (wrappedCallback != null)
            wrappedCallback.onActionModeFinished(mode);
    }

    @Override
    public final void onActionModeStarted(ActionMode mode) {
        if (wrappedCallback != null)
            wrappedCallback.onActionModeStarted(mode);
    }

    @Override
    public final void onAttachedToWindow() {
        if (wrappedCallback != null)
            wrappedCallback.onAttachedToWindow();
    }

    @Override
    public final void onContentChanged() {
        if (wrappedCallback != null)
            wrappedCallback.onContentChanged();
    }

    @Override
    public final boolean onCreatePanelMenu(int featureId, Menu menu) {
        return wrappedCallback != null ? wrappedCallback.onCreatePanelMenu(featureId, menu) : false;
    }

    @Override
    public final View onCreatePanelView(int featureId) {
        // Returns null when there is no inner callback, so the window gets no custom panel view.
        return wrappedCallback != null ? wrappedCallback.onCreatePanelView(featureId) : null;
    }

    @Override
    public final void onDetachedFromWindow() {
        if (wrappedCallback != null)
            wrappedCallback.onDetachedFromWindow();
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The wrapped callback's result is passed on; false when there is no wrapped callback.
        return wrappedCallback != null ? wrappedCallback.onMenuItemSelected(featureId, item) : false;
    }

    @Override
    public final boolean onMenuOpened(int featureId, Menu menu) {
        return wrappedCallback != null ? wrappedCallback.onMenuOpened(featureId, menu) : false;
    }

    @Override
    public final void onPanelClosed(int featureId, Menu menu) {
        if (wrappedCallback != null)
            wrappedCallback.onPanelClosed(featureId, menu);
    }

    @Override
    public final boolean onPreparePanel(int featureId, View v, Menu menu) {
        return wrappedCallback != null ? wrappedCallback.onPreparePanel(featureId, v, menu) : false;
    }

    @Override
    public final boolean onSearchRequested() {
        return wrappedCallback != null ? wrappedCallback.onSearchRequested() : false;
    }

    @Override
    public final void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        if (wrappedCallback != null)
            wrappedCallback.onWindowAttributesChanged(attrs);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        if (wrappedCallback != null)
            wrappedCallback.onWindowFocusChanged(hasFocus);
    }

    @Override
    public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        // Without an inner callback, no action mode is started.
        return wrappedCallback != null ? wrappedCallback.onWindowStartingActionMode(callback) : null;
    }

    @Override
    public final boolean onSearchRequested(SearchEvent searchEvent) {
        return wrappedCallback != null ? wrappedCallback.onSearchRequested(searchEvent) : false;
    }

    @Override
    public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return wrappedCallback != null ? wrappedCallback.onWindowStartingActionMode(callback, type) : null;
    }
}
