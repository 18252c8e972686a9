/*
 * Returns host.getDimen for dimen_cm_card_height unchanged.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$48 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$48(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getDimen(R.id.dimen_cm_card_height);
    }
}
