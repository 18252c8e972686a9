/*
 * Scales screenWidth, not screenHeight, by the global_content_vertical_padding_width_fraction
 * fraction and truncates; 1080 × 0.02 gives 21.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$43 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$43(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenWidth) * this.host.readFraction(R.fraction.global_content_vertical_padding_width_fraction));
    }
}
