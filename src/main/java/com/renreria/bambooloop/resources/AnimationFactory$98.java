/*
 * Scales the cb card width by the card_image_border_percent_width fraction and truncates toward
 * zero; 800 × 0.05 gives 40.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$98 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$98(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.getDimen(R.id.dimen_cb_card_width)) * this.host.readFraction(R.fraction.card_image_border_percent_width));
    }
}
