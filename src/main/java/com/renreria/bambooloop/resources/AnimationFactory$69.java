/*
 * Returns host.getDimen for dimen_cb_card_width unchanged.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$69 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$69(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getDimen(R.id.dimen_cb_card_width);
    }
}
