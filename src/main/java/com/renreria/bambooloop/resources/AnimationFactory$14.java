/*
 * Scales screenHeight by the fraction readFraction yields for entry_cards_layout_weight_y and
 * truncates toward zero.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$14 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$14(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenHeight) * this.host.readFraction(R.dimen.entry_cards_layout_weight_y));
    }
}
