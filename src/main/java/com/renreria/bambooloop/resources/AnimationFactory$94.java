/*
 * Halves the screen width left beside the cm image with integer division; (1080 − 721) / 2 gives
 * 179.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$94 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$94(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (this.host.screenWidth - this.host.getDimen(R.id.dimen_cm_image_width)) / 2;
    }
}
