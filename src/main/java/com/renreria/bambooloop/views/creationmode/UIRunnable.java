/*
 * Applies deferred show and hide requests to views on the activity's UI thread, and remembers the
 * last view it showed. showView and hideView store the target and a flag, then post this runnable.
 * run first carries out a pending hide and then a pending show, clearing each flag as it goes.
 */
package com.renreria.bambooloop.views.creationmode;

import android.app.Activity;
import android.view.View;

public class UIRunnable implements Runnable {


    private Activity activity;

    private View hideView;
    private View showView;
    private View lastShownView;

    private boolean bHideView;
    private boolean bShowView;

    public UIRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        if(bHideView) {
            if(hideView != null && hideView.getVisibility() == View.VISIBLE) {
                hideView.setVisibility(View.INVISIBLE);
            }
            // The remembered view is forgotten only when the view hidden is that same view.
            if(hideView == lastShownView) {
                lastShownView = null;
            }
            bHideView = false;
        }

        if(bShowView) {
            if(showView != null && showView.getVisibility() != View.VISIBLE) {
                showView.setVisibility(View.VISIBLE);
            }
            // This is recorded even when showView is null, which leaves nothing for hideLastView
            // to hide.
            lastShownView = showView;
            bShowView = false;
        }

    }

    public void showView(View view, boolean hideOthers) {
        showView = view;
        bShowView = true;

        // When hideLastView succeeds it has already posted this runnable, and that single run also
        // carries out the pending show, so the runnable is not posted twice.
        if(!hideOthers || !hideLastView()) {
            activity.runOnUiThread(this);
        }

    }
    public void hideView(View view) {
        hideView = view;
        bHideView = true;

        // runOnUiThread runs this at once when called on the UI thread, so any show already
        // pending is applied in the same pass.
        activity.runOnUiThread(this);

    }
    public boolean hideLastView() {
        if(lastShownView != null) {
            hideView(lastShownView);
            return true;
        }
        return false;
    }
}
