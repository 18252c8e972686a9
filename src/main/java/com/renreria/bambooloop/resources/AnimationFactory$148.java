/*
 * Halves the sign-up container right margin with integer division, so 25 yields 12.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$148 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$148(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getDimen(R.id.dimen_sign_up_container_right_margin) / 2;
    }
}
