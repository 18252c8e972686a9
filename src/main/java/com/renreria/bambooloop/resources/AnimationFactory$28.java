/*
 * Subtracts the global content horizontal margin from screenWidth; 1080 − 40 gives 1040.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$28 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$28(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.screenWidth - this.host.getDimen(R.id.dimen_global_content_horizontal_margin);
    }
}
