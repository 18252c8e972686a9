/*
 * Halves the cm card height minus the cm image width with integer division; (1000 − 720) / 2 gives
 * 140.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$95 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$95(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (this.host.getDimen(R.id.dimen_cm_card_height) - this.host.getDimen(R.id.dimen_cm_image_width)) / 2;
    }
}
