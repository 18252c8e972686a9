/*
 * Reports the y component of host.getBitmapSize for icon_loop_selected, unchanged.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$80 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$80(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getBitmapSize(R.drawable.icon_loop_selected).y;
    }
}
