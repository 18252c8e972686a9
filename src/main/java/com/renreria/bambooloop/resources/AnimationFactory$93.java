/*
 * Adds the border fraction of screenWidth, truncated, to the cm card global top; 200 + 54 gives
 * 254.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$93 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$93(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getDimen(R.id.dimen_cm_cardGlobalTop) + ((int) (((float) this.host.screenWidth) * this.host.readFraction(R.fraction.card_image_border_percent_width)));
    }
}
