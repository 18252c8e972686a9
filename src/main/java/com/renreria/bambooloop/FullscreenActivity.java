/*
 * Base activity that keeps the system bars in low-profile mode and shows overlays by drawing a
 * drawable as the window's foreground. Low profile is set on each resume, and a listener installed
 * in onCreate sets it again whenever the bars are shown. showOverlay and dismissOverlay both
 * report to the TransitionController singleton with a finish message for this activity, tagged 101
 * and 102. dismissOverlay first clears the foreground and runs the subclass hook onOverlayHidden.
 */
package com.renreria.bambooloop;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

public abstract class FullscreenActivity extends Activity {
    /**
     * Returns the activity itself as a plain Context, with the same signature as LoopHost's
     * asContext.
     */
    public final Context asContext() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE; // dims the system bar icons
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getWindow().getDecorView();
        view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visiblity) {
                // Showing the bars clears the low-profile flag, so it has to be set again each
                // time the bars come back into view.
                if (visiblity == View.STATUS_BAR_VISIBLE) {
                    // dims the system bars again once they become visible
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            }
        });
    }

    // Falls back to the application context when the activity has no such service
    @Override
    public Object getSystemService(String name) {
        // A null result from the activity is retried on the application context; InflaterFactory
        // and RegistrationReceiver look up their custom service keys through this method.
        Object service = super.getSystemService(name);
        if (service == null) {
            service = getApplicationContext().getSystemService(name);
        }
        return service;
    }

    private void setWindowForeground(int lastResourceId) {
        View decorView = getWindow().getDecorView();
        FrameLayout frameLayout = decorView instanceof FrameLayout ? (FrameLayout) decorView : null;
        if (frameLayout != null) {
            // -1 is the clear value: it removes the foreground instead of loading a resource.
            // Nothing is drawn unless the decor view is a FrameLayout.
            frameLayout.setForeground(lastResourceId == -1 ? null : getResources().getDrawable(lastResourceId));
        }
    }

    protected final void showOverlay(int foregroundResourceId) {
        setWindowForeground(foregroundResourceId);
        TransitionController.getInstance().handleMessage(TransitionController.createFinishMessage(this, 101));
    }

    protected void dismissOverlay() {
        setWindowForeground(-1);
        onOverlayHidden();
        TransitionController.getInstance().handleMessage(TransitionController.createFinishMessage(this, 102));
    }

    protected abstract void onOverlayHidden();
}
