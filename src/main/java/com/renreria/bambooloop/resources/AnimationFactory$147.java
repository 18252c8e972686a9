/*
 * Adds the global content horizontal margin and horizontal padding; 40 + 24 gives 64.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$147 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$147(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getDimen(R.id.dimen_global_content_horizontal_margin) + this.host.getDimen(R.id.dimen_global_content_horizontal_padding);
    }
}
