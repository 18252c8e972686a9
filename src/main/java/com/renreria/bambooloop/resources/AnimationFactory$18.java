/*
 * Returns host.getDimen for dimen_global_content_vertical_margin unchanged.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$18 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$18(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getDimen(R.id.dimen_global_content_vertical_margin);
    }
}
