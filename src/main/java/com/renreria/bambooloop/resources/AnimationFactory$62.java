/*
 * Reports the x component of host.getBitmapSize for cb_preloader, with no further arithmetic.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$62 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$62(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getBitmapSize(R.drawable.cb_preloader).x;
    }
}
