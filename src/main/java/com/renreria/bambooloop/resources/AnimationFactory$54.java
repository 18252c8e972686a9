/*
 * Scales screenWidth by the image_card_gallery_width_fraction fraction and truncates toward zero;
 * 1080 × 0.9 gives 972.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$54 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$54(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenWidth) * this.host.readFraction(R.fraction.image_card_gallery_width_fraction));
    }
}
