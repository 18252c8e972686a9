/*
 * Halves the sign-up header top margin with integer division, so 101 yields 50.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$8 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$8(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getDimen(R.id.dimen_sign_up_header_margin_top) / 2;
    }
}
