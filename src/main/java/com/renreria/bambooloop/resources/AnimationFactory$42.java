/*
 * Scales screenWidth by the global_content_horizontal_padding_width_fraction fraction and
 * truncates toward zero; 1080 × 0.02 gives 21.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$42 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$42(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenWidth) * this.host.readFraction(R.fraction.global_content_horizontal_padding_width_fraction));
    }
}
