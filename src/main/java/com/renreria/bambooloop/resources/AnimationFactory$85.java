/*
 * Scales screenHeight by the conv_browser_bottom_card_percent_sh fraction and truncates toward
 * zero; 1920 × 0.7 gives 1344.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$85 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$85(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenHeight) * this.host.readFraction(R.fraction.conv_browser_bottom_card_percent_sh));
    }
}
