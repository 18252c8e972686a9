/*
 * Scales screenWidth by the card_image_border_percent_width fraction and truncates toward zero;
 * 1080 × 0.05 gives 54.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$92 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$92(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenWidth) * this.host.readFraction(R.fraction.card_image_border_percent_width));
    }
}
