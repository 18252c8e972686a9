/*
 * Scales screenWidth by the global_heading_bottom_margin_width_fraction fraction and truncates
 * toward zero; 1080 × 0.04 gives 43.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$44 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$44(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenWidth) * this.host.readFraction(R.fraction.global_heading_bottom_margin_width_fraction));
    }
}
