/*
 * Ties a ViewModelTransition to the conversation browser's view model. On enter start it hides
 * indicators and stops property change firing, and on exit start it turns both back on. The
 * reversed flag decides which direction also toggles the view's visibility and the store overlay,
 * and that happens only while the conversation browser child is displayed.
 */
package com.renreria.bambooloop.animation.transition.fragment;

import android.app.Activity;
import android.view.View;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.animation.StoreOverlayAnimator;
import com.renreria.bambooloop.animation.transition.ActivityTransitionCallback;
import com.renreria.bambooloop.viewmodels.browser.ConversationBrowserViewModel;

public final class ConversationBrowserTransition extends ViewModelTransition {
    public ConversationBrowserTransition(
            ActivityTransitionCallback listener, boolean reversed, int animResId)
    {
        super(listener, reversed, animResId);
    }

    @Override
    protected final void onEnterStart(Activity activity)
    {
        ((ConversationBrowserViewModel) getViewModelsFactory(activity).
                getViewModel(ConversationBrowserViewModel.class.getName())).setShowIndicators(false);
        // Each call looks the view model up again by its class name through the factory service.
        getViewModelsFactory(activity).getViewModel(ConversationBrowserViewModel.class.getName()).
                setFiringPropertyChangeEnabled(false);

        // Only the forward direction shows the view here; in the reversed direction the exit hook
        // hides it instead.
        if (!isReversed() &&
            getDisplayedChildId(activity) == R.id.conversation_browser)
        {
            setViewVisibility(activity, View.VISIBLE);
            // The store button leaves with the more view, as the more view's other buttons do.
            new StoreOverlayAnimator(activity).stop();
        }
    }

    @Override
    protected final void onExitStart(Activity activity)
    {
        ((ConversationBrowserViewModel) getViewModelsFactory(activity).
                getViewModel(ConversationBrowserViewModel.class.getName())).setShowIndicators(true);
        getViewModelsFactory(activity).getViewModel(ConversationBrowserViewModel.class.getName()).
                setFiringPropertyChangeEnabled(true);

        // This mirrors onEnterStart: only the reversed direction hides the view and resets the
        // store overlay.
        if (isReversed() &&
            getDisplayedChildId(activity) == R.id.conversation_browser)
        {
            setViewVisibility(activity, View.GONE);
            // The store button slides in on the more view, as on every return to it.
            new StoreOverlayAnimator(activity).reset();
        }
    }
}
