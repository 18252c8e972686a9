/*
 * Starts an animation from the animationResource attribute as soon as the view becomes visible,
 * and cancels it when the view is hidden. Unlike AnimatedView, it does not wait for layout.
 * setVisibility acts only on a real change of visibility.
 */
package com.renreria.bambooloop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.resources.AnimationFactory;

public class ConstantlyAnimatedView extends View {
    private int animResId;

    public ConstantlyAnimatedView(Context context, AttributeSet attrs) {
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

        // Inflation fails when the layout gives no animation resource.
        if (animResId == -1) {
            throw new RuntimeException("I cannot work without animation");
        }

        a.recycle();
    }

    @Override
    public void setVisibility(int visibility) {
        int lastVisibility = getVisibility();

        super.setVisibility(visibility);

        // Repeating the same visibility does nothing, so an animation that is running is not
        // restarted.
        if (lastVisibility != visibility) {
            if (visibility == View.VISIBLE) {
                onShown();
            } else if (lastVisibility == View.VISIBLE) {
                onHidden();
            }
        }
    }

    private void onShown() {
        startAnimation(getConstantAnimation());
    }

    private void onHidden() {
        // Cancels the running animation and detaches it so the view stops animating.
        Animation tween = getAnimation();
        tween.cancel();
        setAnimation(null);
    }

    private Animation getConstantAnimation() {
        AnimationFactory resources= (AnimationFactory) getContext().getSystemService("loop_app_resources");
        // Fetches the animation through the factory on every show rather than caching it here.
        return resources.getAnimation(animResId);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Views inflated already visible never see a visibility change, so their animation is
        // started here.
        if(getVisibility() == View.VISIBLE && getAnimation() == null) {
            onShown();
        }
    }
}
