package com.renreria.bambooloop;

import android.view.View;

/**
 * {@link View.OnSystemUiVisibilityChangeListener} implementation restoring low profile mode
 * whenever the system UI visibility changes.
 */
final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    private View view;

    SystemUiVisibilityListener(FullscreenActivity activity, View view) {
        this.view = view;
    }

    /**
     * Any visibility change, including the system bars reappearing, reapplies low profile mode to
     * the stored view.
     */
    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }
}
