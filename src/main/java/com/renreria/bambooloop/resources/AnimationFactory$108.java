/*
 * Adds twice transformed_card_padding to the cb card height; the float padding is truncated before
 * doubling, so 7.6 adds 14 rather than 15.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$108 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$108(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getDimen(R.id.dimen_cb_card_height) + (((int) this.host.context.getResources().getDimension(R.dimen.transformed_card_padding)) * 2);
    }
}
