/*
 * Moves from the conversation browser to the style library by fading the browser out while a
 * StyleLibraryTransition runs. Performance mode switches to animation first. The fade starts from
 * that transition's start callback and lasts browser_to_style_lib_animation_offset milliseconds.
 * Transition-in calls notifyStart, which hides browser indicators and pauses property-change
 * firing. Transition-out calls notifyEnd, which displays the style library child, clears leftover
 * animations, sets full alpha and shows indicators again.
 */
package com.renreria.bambooloop.animation.transition;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.renreria.bambooloop.PerformanceMode;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.viewmodels.browser.ConversationBrowserViewModel;

public class FadeBrowserTransition extends BaseTransition {

    private static final String tag = FadeBrowserTransition.class.getSimpleName();

    @Override
    public final void play(Activity activity, Object args) {
        getPerformanceManager(activity).setMode(PerformanceMode.ANIMATION);

        long fadeOffset = activity.getResources().getInteger(R.integer.browser_to_style_lib_animation_offset);

        ViewFlipper mainFlipper = (ViewFlipper) activity.findViewById(R.id.main_layout);
        final View previousView = mainFlipper.findViewById(R.id.conversation_browser);

        // fillAfter keeps the browser at zero alpha after the fade instead of letting it return to
        // full opacity.
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(fadeOffset);
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new AnimationEndAdapter() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener detaches itself on end, so it runs once.
                animation.setAnimationListener(null);
            }
        });

        ActivityTransitionCallback transitionCallback = new ActivityTransitionCallback() {
            @Override
            public void onTransitionIn(Activity activity) {
                notifyStart(activity);
            }

            @Override
            public void onTransitionOut(Activity activity) {
                notifyEnd(activity);
            }
        };

        // The browser fade starts from the style library animation's start callback, so both begin
        // together.
        AnimationEndAdapter listener = new AnimationEndAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                previousView.startAnimation(fadeOut);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animation.setAnimationListener(null);
            }
        };

        new StyleLibraryTransition(transitionCallback, listener).start(activity);
    }

    @Override
    protected final void notifyStart(Activity activity) {
        ConversationBrowserViewModel browserModel = (ConversationBrowserViewModel) getViewModelsFactory(activity).getViewModel(ConversationBrowserViewModel.class.getName());
        browserModel.setShowIndicators(false);
        getViewModelsFactory(activity).getViewModel(ConversationBrowserViewModel.class.getName())
                .setFiringPropertyChangeEnabled(false);
        super.notifyStart(activity);

    }

    @Override
    protected final void notifyEnd(Activity activity) {

        ViewFlipper mainFlipper = (ViewFlipper) activity.findViewById(R.id.main_layout);
        // The flipper's tags hold child indexes; the browser child is taken before the displayed
        // child switches to the style library index.
        View previousView = mainFlipper.getChildAt((Integer) mainFlipper.getTag(R.id.conversation_browser));
        mainFlipper.setDisplayedChild((Integer) mainFlipper.getTag(R.id.creation_mode_style_library));

        // Clearing the browser's animation drops its kept zero alpha; the newly current view is
        // also set to full alpha.
        previousView.clearAnimation();
        View currentView = mainFlipper.getCurrentView();
        currentView.clearAnimation();
        currentView.setAlpha(1f);

        ConversationBrowserViewModel model = (ConversationBrowserViewModel) getViewModelsFactory(activity).getViewModel(ConversationBrowserViewModel.class.getName());
        // Indicators come back only here, pairing with their hiding in notifyStart.
        model.setShowIndicators(true);

        super.notifyEnd(activity);

    }
}
