/*
 * Chooses a width fraction by the height-to-width ratio and scales screenWidth by it.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$75 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$75(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        // A ratio below 1.35 selects the non_decent fraction: 1024/800 = 1.28 does, 1280/800 = 1.6
        // does not.
        return (int) (((((float) this.host.screenHeight) / ((float) this.host.screenWidth)) < 1.35f ? this.host.readFraction(R.fraction.conv_stack_item_percent_sw_non_decent) : this.host.readFraction(R.fraction.conv_stack_item_percent_sw)) * ((float) this.host.screenWidth));
    }
}
