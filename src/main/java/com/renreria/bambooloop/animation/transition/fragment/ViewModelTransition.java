/*
 * Maps the four fragment lifecycle calls onto two hooks, onEnterStart and onExitStart, with the
 * reversed flag choosing which calls trigger them. It also optionally animates the main layout.
 * Forward, returnTo runs onEnterStart and exit runs onExitStart; reversed, reenter runs
 * onEnterStart and enter runs onExitStart. Each hook runs before the inherited call, and the
 * overrides are final so subclasses change behaviour only through the hooks.
 */
package com.renreria.bambooloop.animation.transition.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.animation.transition.ActivityTransitionCallback;
import com.renreria.bambooloop.viewmodels.ViewModelsFactory;

public abstract class ViewModelTransition extends ActivityTransition {
    protected static ViewModelsFactory getViewModelsFactory(Context context)
    {
        return (ViewModelsFactory) context.getSystemService("loop_vmdls_factory");
    }

    /**
     * Animator resource played on the main layout in reenter and returnTo; -1 turns off both that
     * animation and the visibility changes of the main layout and fragment container.
     */
    private int animResId;

    public ViewModelTransition(
            ActivityTransitionCallback listener, boolean reversed, int animResId) {
        super(listener, reversed);

        this.animResId = animResId;
    }

    protected abstract void onEnterStart(Activity activity);
    protected abstract void onExitStart(Activity activity);

    @Override
    public final void enter(Activity activity, View dismissView) {
        if (isReversed()) {
            onExitStart(activity);
        }

        super.enter(activity, dismissView);

        if (animResId != -1) {
            // The main layout is hidden only after the inherited enter has run.
            activity.findViewById(R.id.main_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public final void reenter(Activity activity, View dismissView)
    {
        if (isReversed()) {
            onEnterStart(activity);
        }

        super.reenter(activity, dismissView);

        if (animResId != -1) {
            Animator animator;

            activity.findViewById(R.id.activity_fragment_container).setVisibility(View.VISIBLE);

            // A fresh animator is inflated on each call, so separate calls never share animator
            // state.
            animator = AnimatorInflater.loadAnimator(activity, animResId);
            animator.setTarget(activity.findViewById(R.id.main_layout));
            animator.start();
        }
    }

    @Override
    public final void returnTo(Activity activity, View dismissView) {
        if (!isReversed()) {
            onEnterStart(activity);
        }

        super.returnTo(activity, dismissView);

        if (animResId != -1) {
            Animator animator;

            // Made visible before its animator starts, so the animation is seen from its first
            // frame.
            activity.findViewById(R.id.main_layout).setVisibility(View.VISIBLE);

            animator = AnimatorInflater.loadAnimator(activity, animResId);
            animator.setTarget(activity.findViewById(R.id.main_layout));
            animator.start();
        }
    }

    @Override
    public final void exit(Activity activity, View dismissView) {
        if (!isReversed()) {
            onExitStart(activity);
        }

        super.exit(activity, dismissView);

        if (animResId != -1) {
            activity.findViewById(R.id.activity_fragment_container).setVisibility(View.GONE);
        }
    }
}
