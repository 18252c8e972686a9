package com.renreria.bambooloop.animation.transition;

import android.view.animation.Animation;

/**
 * View animation listener whose callbacks do nothing; subclasses override the end (and sometimes
 * the start) they wait for.
 */
public class AnimationEndAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
