package com.renreria.bambooloop.signup.animation;

import android.animation.ValueAnimator;
import android.widget.ImageView;

/**
 * Animator listener which applies the animated value as the alpha of a black color filter on the card
 */
final class CardColorFilterListener implements ValueAnimator.AnimatorUpdateListener{
    private ImageView mCardImageView;

    public CardColorFilterListener(ImageView imageView) {
        mCardImageView = imageView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation){
        final float filterTransparent = (Float) animation.getAnimatedValue();
        // The animated value is expected in 0..1. With 0.6 the alpha is 153; RGB stays zero, so
        // the filter is translucent black.
        final int alphaByte = (int) (filterTransparent*255f);
        final int colorFilter = alphaByte<<24;
        mCardImageView.setColorFilter(colorFilter);
    }
}
