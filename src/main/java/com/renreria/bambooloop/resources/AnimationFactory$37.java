/*
 * Derives a width from the sl card height by the sl_covered_card_width_percent_ch fraction and
 * truncates; 600 × 0.2 gives 120.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$37 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$37(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (this.host.readFraction(R.fraction.sl_covered_card_width_percent_ch) * ((float) this.host.getDimen(R.id.dimen_sl_card_height)));
    }
}
