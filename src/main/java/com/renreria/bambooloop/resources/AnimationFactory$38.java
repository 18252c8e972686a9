/*
 * Returns host.getDimen for dimen_sl_covered_card_width unchanged.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$38 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$38(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getDimen(R.id.dimen_sl_covered_card_width);
    }
}
