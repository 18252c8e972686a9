/*
 * Adds twice transformed_card_padding, truncated before doubling, to the cb card width; 800 and
 * 7.6 give 814.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$97 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$97(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getDimen(R.id.dimen_cb_card_width) + (((int) this.host.context.getResources().getDimension(R.dimen.transformed_card_padding)) * 2);
    }
}
