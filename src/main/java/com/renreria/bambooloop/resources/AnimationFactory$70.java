/*
 * Multiplies the height-to-width ratio by the header height fraction, divides by ten and scales by
 * screenHeight; 1.778 × 0.5 / 10 × 1920 gives 170.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$70 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$70(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) ((((((float) this.host.screenHeight) / ((float) this.host.screenWidth)) * this.host.readFraction(R.fraction.conv_stack_item_headerHeight_percent_sw)) / 10.0f) * ((float) this.host.screenHeight));
    }
}
