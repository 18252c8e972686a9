/*
 * Declares callbacks that receive the activity when a transition comes in and when it goes out.
 */
package com.renreria.bambooloop.animation.transition;

import android.app.Activity;

public interface ActivityTransitionCallback {
    void onTransitionIn(Activity activity);

    void onTransitionOut(Activity activity);
}
