/*
 * Scales screenWidth, not screenHeight, by the global_content_vertical_margin_width_fraction
 * fraction and truncates; 1080 × 0.03 gives 32.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$41 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$41(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenWidth) * this.host.readFraction(R.fraction.global_content_vertical_margin_width_fraction));
    }
}
