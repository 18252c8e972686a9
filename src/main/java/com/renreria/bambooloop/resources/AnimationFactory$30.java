/*
 * Adds twice the store item padding fraction of screenWidth to the store item image size and
 * truncates; 2 × 0.05 × 1080 + 200 gives 308.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$30 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$30(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((2.0f * this.host.readFraction(R.fraction.store_item_padding_width_fraction)) * ((float) this.host.screenWidth)) + ((float) this.host.getDimen(R.id.dimen_store_item_image_size)));
    }
}
