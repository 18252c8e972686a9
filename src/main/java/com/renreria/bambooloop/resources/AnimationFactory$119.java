/*
 * Adds a tenth of the height-to-width ratio to a top fraction and scales the sum by screenHeight.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$119 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$119(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        // With 1920 × 1080 and a fraction of 0.1: 1.778 / 10 + 0.1 ≈ 0.278, and 0.278 × 1920 ≈
        // 533.
        return (int) ((((((float) this.host.screenHeight) / ((float) this.host.screenWidth)) / 10.0f) + this.host.readFraction(R.fraction.cb_card_top_percent_sh_non_decent)) * ((float) this.host.screenHeight));
    }
}
