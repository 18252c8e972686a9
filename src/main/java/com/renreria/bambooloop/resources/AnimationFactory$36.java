/*
 * Returns host.getDimen for dimen_send_cardGlobalTop unchanged.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$36 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$36(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getDimen(R.id.dimen_send_cardGlobalTop);
    }
}
