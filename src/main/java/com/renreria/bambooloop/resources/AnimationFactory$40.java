/*
 * Scales screenWidth by the global_content_horizontal_margin_width_fraction fraction and truncates
 * toward zero; 1080 × 0.05 gives 54.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$40 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$40(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenWidth) * this.host.readFraction(R.fraction.global_content_horizontal_margin_width_fraction));
    }
}
