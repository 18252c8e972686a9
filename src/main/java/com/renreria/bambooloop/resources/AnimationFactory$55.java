/*
 * Halves the image card gallery width with integer division, so 973 yields 486.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$55 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$55(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getDimen(R.id.dimen_image_card_gallery_width) / 2;
    }
}
