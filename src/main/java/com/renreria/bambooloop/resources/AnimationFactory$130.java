/*
 * Subtracts transformed_card_padding from the cb card global top; the float padding is truncated
 * first, so 300 and 7.6 give 293.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$130 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$130(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getDimen(R.id.dimen_cb_cardGlobalTop) - ((int) this.host.context.getResources().getDimension(R.dimen.transformed_card_padding));
    }
}
