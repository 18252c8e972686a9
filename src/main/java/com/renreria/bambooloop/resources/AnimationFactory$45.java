/*
 * Scales screenHeight by the global_heading_top_margin_height_fraction fraction and truncates
 * toward zero; 1920 × 0.05 gives 96.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$45 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$45(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenHeight) * this.host.readFraction(R.fraction.global_heading_top_margin_height_fraction));
    }
}
