/*
 * Subtracts two border thicknesses from the cm card height; the thickness comes from the card
 * width, not its height. 1000 − 2 × 800 × 0.05 gives 920.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$91 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$91(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.getDimen(R.id.dimen_cm_card_height)) - (((float) (this.host.getDimen(R.id.dimen_cm_card_width) * 2)) * this.host.readFraction(R.fraction.card_image_border_percent_width)));
    }
}
