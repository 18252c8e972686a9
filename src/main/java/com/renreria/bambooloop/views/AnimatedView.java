/*
 * Runs an animation taken from the animationResource attribute while the view is visible, and
 * defers starting it until the view has been laid out. setVisibility hides by alpha and clears the
 * animation, then calls onShown or onHidden. onShown either starts the animation or sets
 * animationPending and requests layout, and onLayout later starts the pending one. Hiding resets
 * hasLayouted, so each new show waits for a fresh layout pass.
 */
package com.renreria.bambooloop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.resources.AnimationFactory;

public class AnimatedView extends View {
    private static final boolean DEBUG = false;

    /**
     * Set from the required attribute; the constructor throws if it stays -1.
     */
    private int animResId;
    /**
     * Built once through AnimationFactory and reused on every later show.
     */
    private Animation constantAnimation;
    /**
     * Set when the view is shown before any layout; consumed and cleared in checkAnimationPending.
     */
    boolean animationPending;
    boolean hasLayouted;

    public AnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animResId = -1;

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.AnimatedView, 0, 0);

        int N = a.length();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                case StyleableIds.AnimatedView_animationResource:
                    animResId = a.getResourceId(attr, -1);
                    break;
            }
        }

        // Inflation fails with a RuntimeException when the layout gives no animation resource.
        if(animResId == -1) {
            throw new RuntimeException("I cannot work without animation");
        }

        a.recycle();

        hasLayouted = false;
    }

    @Override
    public void setVisibility(int visibility) {
        try{
            int lastVisibility = getVisibility();

            super_setVisibility(visibility);

            // onShown runs on every VISIBLE call, including when the view is already visible,
            // which restarts the animation.
            if(visibility == View.VISIBLE) {
                onShown();
            } else if(lastVisibility == View.VISIBLE) {
                onHidden();
            }

            if (getBackground() != null) {
                getBackground().setVisible(visibility == View.VISIBLE, false);
            }
        }catch(Exception e){
            throw new RuntimeException(e);
        }
    }

    private void onShown() {
        if(!hasLayouted) {
            //We have no layout, yet. Apply the animation later
            animationPending = true;
            requestLayout();
            invalidate();
        } else {
            //We have a layout! Lets roll!
            startAnimation(getConstantAnimation());
        }
    }

    private void onHidden() {
        // Clearing the flag makes the next onShown wait for onLayout instead of animating against
        // stale geometry.
        hasLayouted = false;
        clearAnimation();
    }

    private Animation getConstantAnimation() {
        if(constantAnimation == null) {
            // The factory comes from a custom system-service name, so the Context must serve
            // "loop_app_resources" or the cast fails.
            AnimationFactory resources = (AnimationFactory) getContext().getSystemService("loop_app_resources");

            constantAnimation = resources.createAnimation(animResId);
        }

        return constantAnimation;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Views inflated already visible never get setVisibility called, so the first show is
        // triggered here.
        if(getVisibility() == View.VISIBLE && getAnimation() == null) {
            onShown();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        hasLayouted = true;
        checkAnimationPending();
    }

    private void checkAnimationPending() {
        if(hasLayouted) {
            if(animationPending) {
                //We have a layout! Lets roll!
                startAnimation(getConstantAnimation());
            }
            // Cleared once a layout has happened, whether or not an animation was started, so
            // later layouts do not restart it.
            animationPending = false;
        }
    }

    /**
     * Great hack to override visibility without animation-start
     */
    private void super_setVisibility(int visibility) {
        if (getBackground() != null) {
            getBackground().setVisible(visibility == View.VISIBLE, false);
        }

        // Skipping onShown/onHidden here lets setVisibility decide afterwards whether to start the
        // animation.
        if(visibility != View.VISIBLE) {
            clearAnimation();
        }

        // Alpha mirrors visibility: 1 for VISIBLE, 0 for INVISIBLE or GONE.
        setAlpha(visibility == View.VISIBLE ? 1.0f : 0.0f);
        super.setVisibility(visibility);
    }
}
