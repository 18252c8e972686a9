/*
 * Scales screenWidth, not screenHeight, by the store_item_image_size_height_fraction fraction and
 * truncates; 1080 × 0.2 gives 216.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$29 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$29(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenWidth) * this.host.readFraction(R.fraction.store_item_image_size_height_fraction));
    }
}
