/*
 * Reports the y component of the size host.getBitmapSize gives for icon_creation_mode_drawing,
 * with no further arithmetic.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$102 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$102(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getBitmapSize(R.drawable.icon_creation_mode_drawing).y;
    }
}
