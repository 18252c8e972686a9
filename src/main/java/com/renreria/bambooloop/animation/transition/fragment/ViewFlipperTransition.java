/*
 * On return, brings the main ViewFlipper back to the style library child and runs a
 * StyleLibraryTransition. Its end callback selects that child again and restores its alpha and
 * animation state. On exit, the fragment container is hidden before the inherited exit runs.
 */
package com.renreria.bambooloop.animation.transition.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ViewFlipper;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.animation.transition.ActivityTransitionCallback;
import com.renreria.bambooloop.animation.transition.StyleLibraryTransition;
import com.renreria.bambooloop.callbacks.YFractionAnimatable;

public class ViewFlipperTransition extends ActivityTransition {
    private static final String TAG = ViewFlipperTransition.class.getSimpleName();

    public ViewFlipperTransition(ActivityTransitionCallback listener)
    {
        super(listener, false);
    }

    @Override
    public final void returnTo(final Activity activity, final View dismissView)
    {
        super.returnTo(activity, dismissView);

        final ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.main_layout);
        // The style library child's index is stored in the flipper's tag as an Integer.
        final int index = (Integer) flipper.getTag(R.id.creation_mode_style_library);

        flipper.setDisplayedChild(index);
        // The flipper is made visible and its y fraction set to 0; that cast requires the main
        // layout to implement YFractionAnimatable.
        flipper.setVisibility(android.view.View.VISIBLE);

        ((YFractionAnimatable) flipper).setYFraction(0f);

        new StyleLibraryTransition(
                new ActivityTransitionCallback() {
                    @Override
                    public void onTransitionIn(Activity activity) {
                    }

                    @Override
                    public void onTransitionOut(Activity activity) {
                        // Selects the style library child again once the style library transition
                        // is over, whatever was displayed meanwhile, and clears any animation left
                        // on it with alpha back to 1.
                        flipper.setDisplayedChild(index);
                        flipper.getCurrentView().clearAnimation();
                        flipper.getCurrentView().setAlpha(1f);
                    }
                },
                null
        ).start(activity);
    }

    @Override
    public final void exit(final Activity activity, final View dismissView)
    {
        // The fragment container is hidden before the inherited exit runs.
        activity.findViewById(R.id.activity_fragment_container).setVisibility(View.GONE);

        super.exit(activity, dismissView);
    }
}
