/*
 * Returns host.getDimen for dimen_global_content_horizontal_padding as is, with no further
 * arithmetic.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$109 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$109(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getDimen(R.id.dimen_global_content_horizontal_padding);
    }
}
